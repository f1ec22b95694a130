/*
 * Immutable value holder for one track's metadata, tied to a radio. Only the radio id is
 * mandatory; artist, title, cover id and idArtiste may each be null and are returned unchanged by
 * their getters.
 */
package beltetia.mobile.android.lib.player.impl;

import beltetia.mobile.android.lib.player.IPlayerMetadatas;

public class PlayerMetadatasImpl implements IPlayerMetadatas {

	private String artist;

	private String title;
	private String coverId;
	private String idArtiste;
	private String radioId;

	public PlayerMetadatasImpl(String radioId, String artist, String title, String coverId, String idArtiste) {
		super();
		// Rejected here so every instance has a radio id to look up; PlayerNotifier passes it to
		// getRadioOrWebRadio.
		if (radioId == null)
			throw new IllegalArgumentException("radioId: null");
		this.radioId = radioId;
		this.artist = artist;
		this.title = title;
		this.coverId = coverId;
		this.idArtiste = idArtiste;
	}

	@Override
	public String getArtist() {
		return artist;
	}

	@Override
	public String getCoverId() {
		return coverId;
	}

	@Override
	public String getIdArtiste() {
		return idArtiste;
	}

	@Override
	public String getRadioId() {
		return radioId;
	}

	@Override
	public String getTitle() {
		return title;
	}

}
