/*
 * Horizontal bar with a play/pause button and a one-line title, built in code. While it is
 * attached to a window it subscribes to the event bus. Status events, metadata events and
 * setLoadingPub all post the refresh runnable, so update runs on the view's thread and reads the
 * current player state. Clicks go to the callback as play or pause, depending on whether the
 * player is stopped.
 */
package beltetia.mobile.android.lib.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.IPlayerMetadatas;
import beltetia.mobile.android.lib.player.PlayerMetadataChangedEvent;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Barre du player : bouton lecture/pause et titre en cours (ou nom de la radio). Suit le player
 * par le bus tant qu'elle est attachée à la fenêtre.
 */
public class PlayerView extends LinearLayout implements View.OnClickListener {

	public interface PlayerViewCallback {
		void onPlay();

		void onPause();
	}

	private final ImageButton bouton;
	private final TextView titre;
	private PlayerViewCallback callback;
	private boolean loadingPub;

	/**
	 * One shared runnable, so bus events and setLoadingPub can all schedule update through post.
	 */
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			update();
		}
	};

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		bouton = new ImageButton(context);
		bouton.setOnClickListener(this);
		addView(bouton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titre = new TextView(context);
		titre.setSingleLine(true);
		titre.setPadding(16, 0, 16, 0);
		titre.setTextColor(getResources().getColor(R.color.titre_inverse));
		// Zero width with weight 1 makes the title take all the width the button leaves.
		addView(titre, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setCallback(PlayerViewCallback callback) {
		this.callback = callback;
	}

	/** Peut venir de n'importe quel thread. */
	public void setLoadingPub(boolean loadingPub) {
		this.loadingPub = loadingPub;
		post(refresh);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored when there is no callback or while an ad is loading.
		if (callback == null || loadingPub) {
			return;
		}
		if (Utils.player.getStatus() == IPlayer.STATUS_STOPPED) {
			callback.onPlay();
		} else {
			callback.onPause();
		}
	}

	private void update() {
		boolean stopped = Utils.player.getStatus() == IPlayer.STATUS_STOPPED;
		// Loading takes priority over the player state; otherwise a stopped player shows the play
		// icon and any other status shows pause.
		bouton.setImageResource(loadingPub ? R.drawable.player_picto_load : (stopped ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause));
		IPlayerMetadatas metas = Utils.player.getMetadatas();
		Radio radio = Utils.player.getRadioId() == null ? null : Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
		if (loadingPub) {
			titre.setText(R.string.player_chargement);
		} else if (!stopped && metas != null && metas.getArtist() != null && metas.getTitle() != null) {
			titre.setText(metas.getArtist() + " - " + metas.getTitle());
		} else {
			titre.setText(radio == null ? "" : radio.getNom());
		}
	}

	@Subscribe
	public void onPlayerStatusChanged(PlayerStatusChangedEvent e) {
		post(refresh);
	}

	@Subscribe
	public void onPlayerMetadataChanged(PlayerMetadataChangedEvent e) {
		post(refresh);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Utils.events.register(this);
		// Refreshes at once so the bar shows the state reached while it was detached and received
		// no events.
		update();
	}

	@Override
	protected void onDetachedFromWindow() {
		Utils.events.unregister(this);
		super.onDetachedFromWindow();
	}
}
