/*
 * Handles a tap on a wall cover. It reads the MurItem tag set by MdsAdapter, starts that radio
 * unless it is already playing, and shows the cover large above the wall.
 */
package beltetia.mobile.android.lib.ui.murduson;

import android.view.View;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonBuilder.MurItem;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Clic sur une pochette : lance sa radio et ouvre la super pochette.
 */
public class MdsPochetteClickListener implements View.OnClickListener {

	private final AbstractMurDuSonFragment fragment;

	public MdsPochetteClickListener(AbstractMurDuSonFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		MurItem item = (MurItem) v.getTag();
		// Cells without a radio, such as the blank cells of an empty feed, ignore the tap.
		if (item == null || item.radioId == null) {
			return;
		}
		Utils.config.incrementNotationClicsCovers();
		// Playback restarts only when the tapped radio differs from the player's or no radio is
		// playing, so tapping the current radio does not interrupt it.
		if (!item.radioId.equals(Utils.player.getRadioId()) || !Utils.player.isPlayingRadio()) {
			Utils.player.setRadioId(item.radioId);
			TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.MurDuSon);
			Utils.player.playStart();
		}
		Radio radio = Utils.datas.getRadioOrWebRadio(item.radioId);
		// A new SuperCoverUtils replaces the fragment's previous one; MdsHandler later reuses it
		// to refresh the cover.
		fragment.scu = new SuperCoverUtils(fragment.getActivity().findViewById(R.id.main), fragment.root, radio);
		if (item.coverId != null) {
			fragment.scu.displayCover(item.coverId, "clic");
		}
	}
}
