/*
 * Shows a large cover in a layer above the wall and shows or hides the four action buttons of the
 * main view along with it. displayCover loads the image, shows the layer and registers with the
 * event bus; hide reverses both. Hiding is triggered by a tap on the layer or by a
 * SuperCoverHideEvent.
 */
package beltetia.mobile.android.lib.ui.murduson;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.SuperCoverHideEvent;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Super pochette : la grande pochette du titre par-dessus le mur (vue murduson_supercover du
 * fragment) et ses quatre actions (boutons murduson_pochette* de l'activité). Un clic dessus la ferme.
 */
public class SuperCoverUtils {

	private static final String TAG = LogUtils.getLogTag(SuperCoverUtils.class);

	/**
	 * Views looked up in the main view passed to the constructor and shown or hidden with the
	 * layer in setVisible.
	 */
	private static final int[] ACTIONS = { R.id.murduson_pochetteShare, R.id.murduson_pochetteAchat, R.id.murduson_pochetteArtiste, R.id.murduson_pochetteFavori };

	private final View main;
	private final View layer;
	private final ImageView image;
	private final Radio radio;

	public SuperCoverUtils(View main, View root, Radio radio) {
		this.main = main;
		this.radio = radio;
		layer = root.findViewById(R.id.murduson_supercover);
		image = (ImageView) root.findViewById(R.id.murduson_supercover_image);
		layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide("clic");
			}
		});
	}

	public void displayCover(String coverId, String from) {
		Log.d(TAG, "displayCover " + coverId + " (" + from + ")");
		// The bulletin marker shows the radio's logo instead of a title cover; with no radio
		// given, no new image is loaded.
		if ("COVER_ID_BULLETIN".equals(coverId)) {
			if (radio != null) {
				Utils.imageLoader.loadRadioLogo(image, radio.getId(), radio.getLogoId());
			}
		} else {
			// Loaded at full screen width.
			Utils.imageLoader.loadMurDuson(image, coverId, Utils.orientationUtils.getScreenWidth(), false);
		}
		setVisible(true);
		// Registering makes onSuperCoverHideEvent receive events; hide unregisters.
		Utils.events.register(this);
	}

	public boolean isShown() {
		return layer.getVisibility() == View.VISIBLE;
	}

	public void hide(String from) {
		Log.d(TAG, "hide (" + from + ")");
		setVisible(false);
		Utils.events.unregister(this);
	}

	public void hideAndCancel(String from) {
		// Cancels a pending Picasso load so that a late image does not land in the hidden view.
		Picasso.with(image.getContext()).cancelRequest(image);
		hide(from);
	}

	private void setVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		layer.setVisibility(visibility);
		for (int id : ACTIONS) {
			main.findViewById(id).setVisibility(visibility);
		}
	}

	@Subscribe
	public void onSuperCoverHideEvent(SuperCoverHideEvent event) {
		// Posting through the layer runs hide on the UI thread, whatever thread posted the event.
		layer.post(new Runnable() {
			@Override
			public void run() {
				hide("event");
			}
		});
	}
}
