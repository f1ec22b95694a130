/*
 * share stores the subject, message, store link and image URL in fields and opens the app chooser.
 * fillForType and the Facebook getters read those fields later for the chosen app, so they reflect
 * the latest share call. Each public share method only builds the texts and the optional image id.
 */
package beltetia.mobile.android.lib.ui.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Partage de l'application, d'une radio ou d'un titre via le sélecteur de
 * com.daldalor.cardidroid.utils.ShareUtils ; l'entrée Facebook publie sur le mur.
 */
public class ShareUtils extends com.daldalor.cardidroid.utils.ShareUtils implements FacebookFeedable {

	private Activity activity;
	private String sujet;
	private String message;
	private String lien;
	private String image;

	public ShareUtils(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void shareApp() {
		String appli = activity.getString(R.string.app_name);
		share(null, activity.getString(R.string.share_app_sujet, appli), activity.getString(R.string.share_app_message, appli), null);
	}

	public void shareRadio(Radio radio) {
		share(null, radio.getNom(), activity.getString(R.string.share_radio_message, radio.getNom(), activity.getString(R.string.app_name)), radio.getLogoId());
	}

	public void shareAjoutAuxFavoris(Radio radio) {
		share(activity.getString(R.string.share_favori_titre), radio.getNom(), activity.getString(R.string.share_favori_message, radio.getNom(), activity.getString(R.string.app_name)), radio.getLogoId());
	}

	public void shareSong(Radio radio, String artiste, String titre, String coverId) {
		share(null, artiste + " - " + titre, activity.getString(R.string.share_song_message, titre, artiste, radio.getNom()), coverId);
	}

	private void share(String titreChoix, String sujet, String message, String imageId) {
		this.sujet = sujet;
		this.message = message;
		// The link is always the app's store page for this package, whatever is being shared.
		this.lien = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
		// No image id means no picture; otherwise the image URL is built on the configured host.
		this.image = imageId == null ? null : "http://" + Utils.config.getHost() + "/services/image?version=3&source=android&iid=" + imageId;
		chooseApp(titreChoix);
	}

	@Override
	public Intent fillForType(Type type, Intent intent) {
		// Twitter gets the message and link separately, mail joins them with an html break, and
		// every other type joins them with a space. Facebook reads this object as the
		// FacebookFeedable.
		switch (type) {
		case Twitter:
			fillTwitter(intent, message, lien);
			break;
		case Facebook:
			fillFacebook(intent, this);
			break;
		case Mail:
			fillMail(intent, sujet, message + "<br/>" + lien);
			break;
		default:
			fillOther(intent, message + " " + lien);
		}
		return intent;
	}

	@Override
	public void shareOnFacebook(Intent intent) {
		// Posts the chooser intent's extras to the wall through Utils.fbUtils.
		Utils.fbUtils.postMessageOnWall(activity, intent.getExtras());
	}

	public String getMessage() {
		return message;
	}

	public String getPicture() {
		return image;
	}

	public String getLink() {
		return lien;
	}

	public String getName() {
		return sujet;
	}

	/**
	 * Only message, picture, link and name are filled; the other feed fields stay null.
	 */
	public String getCaption() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public String getSource() {
		return null;
	}

	public String getPlace() {
		return null;
	}

	public String getTags() {
		return null;
	}

	public Map<String, String> getActions() {
		return null;
	}
}
