/*
 * Builds and drives a left-hand slide-out menu on top of the host activity, using the SlidingMenu
 * library. The constructor sets up the menu layout, applies one typeface to every text view in it,
 * and sends clicks on the five recent-radio thumbnails and the three option toggles to
 * onMenuItemClick, which also handles the other menu item ids. fill() copies the current settings
 * and listening history into those widgets. onMenuItemClick either navigates through the host
 * activity, changes a setting, shares, or expands a submenu, and then may refill and close the
 * menu.
 */
package beltetia.mobile.android.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.daldalor.cardidroid.ui.utils.CardiHandler;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.EstatClickEvent;
import beltetia.mobile.android.lib.player.IPlayerMetadatas;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonPagerFragment;
import beltetia.mobile.android.lib.ui.utils.IFacebookListener;
import beltetia.mobile.android.lib.ui.utils.InAppNotif;
import beltetia.mobile.android.lib.ui.utils.ShareUtils;
import beltetia.mobile.android.lib.ui.webview.WebviewFragment;
import beltetia.mobile.android.lib.ui.widgets.ToggleGenerator;
import beltetia.mobile.android.lib.ui.widgets.ToggleGeneratorOnOff;
import beltetia.mobile.android.lib.utils.Config;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

public class MenuSlide implements SlidingMenu.OnOpenedListener{

	private static final String TAG = LogUtils.getLogTag(MenuSlide.class);
	/**
	 * Message code that the handler turns into a call to fill(); the Facebook login success
	 * callback sends it.
	 */
	private static final int MSG_FILL_SLIDING = 2;
	private SlidingMenu slidingMenu=null;
	/**
	 * Toggle labels, also compared by value when mapping back to stream quality constants, so fill
	 * and onMenuItemClick must keep using these same strings.
	 */
	private static final String TG_SQ_AUTO = "AUTO";
	private static final String TG_SQ_HAUTE = "HAUTE";
	private static final String TG_SQ_BASSE = "BASSE";

	private ToggleGeneratorOnOff toggleAutostart;
	private ToggleGenerator toggleQualite;
	/**
	 * On/off labels shared by the autostart and Facebook toggles; onMenuItemClick tests only for
	 * TG_ON.
	 */
	private static final String TG_ON = "OUI";
	private static final String TG_OFF = "NON";
	private ToggleGeneratorOnOff toggleFB;
	/**
	 * Five thumbnails whose index matches the position in the radio history id list, most recent
	 * first as returned by the data layer.
	 */
	private ImageView[] history;
	private MainActivity main;
	/**
	 * Only MSG_FILL_SLIDING is acted on; any other message code is ignored.
	 */
	private CardiHandler<MenuSlide> handler = new CardiHandler<MenuSlide>(this) {
		public void handleMessage(android.os.Message msg, MenuSlide ref) {
			switch (msg.what) {
			case MSG_FILL_SLIDING:
				fill();
				break;
			}
		};
	};

	public MenuSlide(MainActivity host){
		main=host;
		slidingMenu = new SlidingMenu(main, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// With margin touch mode, only a swipe starting near the screen edge drags the menu open.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setMenu(R.layout.menu);
		slidingMenu.setOnOpenedListener(this);
		// Runs after setMenu because on tablets the width is computed from the menu view's display
		// metrics.
		updateSlidingMenuWidth();
		

		View menu = slidingMenu.getMenu();

		// Applied once at construction, so text views added to the menu later keep their default
		// typeface.
		initFont(menu);
		
		View.OnClickListener oclMenu = new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				onMenuItemClick(clickedView);
			}
		};
		// The array size must match the five thumbnail ids handled in onMenuItemClick; fill hides
		// any slot without a history entry.
		history = new ImageView[5];
		history[0] = (ImageView) menu.findViewById(R.id.menu_history_radio_1);
		history[1] = (ImageView) menu.findViewById(R.id.menu_history_radio_2);
		history[2] = (ImageView) menu.findViewById(R.id.menu_history_radio_3);
		history[3] = (ImageView) menu.findViewById(R.id.menu_history_radio_4);
		history[4] = (ImageView) menu.findViewById(R.id.menu_history_radio_5);
		for (ImageView imageView : history) {
			imageView.setOnClickListener(oclMenu);
		}


		toggleQualite = new ToggleGenerator((ViewGroup) menu.findViewById(R.id.menu_toggleQualite), new String[]{TG_SQ_AUTO, TG_SQ_HAUTE, TG_SQ_BASSE});
		toggleQualite.setOnclickListener(oclMenu);

		toggleAutostart = new ToggleGeneratorOnOff((ViewGroup) menu.findViewById(R.id.menu_toggleAutostart), new String[]{TG_ON, TG_OFF});
		toggleAutostart.setOnclickListener(oclMenu);
		
		toggleFB = new ToggleGeneratorOnOff((ViewGroup) menu.findViewById(R.id.menu_toggleFBConnect), new String[]{TG_ON, TG_OFF});
		toggleFB.setOnclickListener(oclMenu);
	}
	
	/**
	 * Looks up the radio for the player's current id; elsewhere in this class a null lookup result
	 * is treated as an unknown radio.
	 */
	private Radio getCurrentRadio() {
		return Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
	}

	private TrackingUtils getTrackingUtils() {
		return Utils.tracking;
	}

	/**
	 * Toggles are refreshed only when the player metadata names a radio found in the data;
	 * otherwise they keep their previous values. The history slots are refreshed in every case.
	 */
	public void fill(){
		// Update Sliding menus datas (autostart, qualité)
		
		IPlayerMetadatas metadatas = Utils.player.getMetadatas();
		Radio r = null;
		String radioId = metadatas == null ? null : metadatas.getRadioId();
		if(radioId != null){
			r=Utils.datas.getRadioOrWebRadio(radioId);
		}
		if(r!=null){
			toggleAutostart.setValue(Utils.config.isAutoStart() ? TG_ON : TG_OFF);
			int streamQuality = Utils.config.getStreamQuality();
			// Maps the stored quality to a label: AUTO gives "AUTO", BD gives "BASSE", and any
			// other value gives "HAUTE". This is the inverse of the mapping in onMenuItemClick.
			toggleQualite.setValue(streamQuality == Config.STREAM_QUALITY_AUTO ? TG_SQ_AUTO : (streamQuality == Config.STREAM_QUALITY_BD ? TG_SQ_BASSE : TG_SQ_HAUTE));
			toggleFB.setValue(Utils.fbUtils.isLiveEnabled() ? TG_ON : TG_OFF);
			Utils.datas.getStreamingDiffere(radioId, true);
		}
		
		List<String> radiosHistoryIds = Utils.datas.getRadiosHistoryIds();
		for (int i = 0; i < history.length; i++) {
			// With three ids in the history, slots 0 to 2 are shown and slots 3 and 4 become
			// INVISIBLE, which keeps their space so the row does not shift.
			if(radiosHistoryIds.size() > i){
				Radio r2 = Utils.datas.getRadioOrWebRadio(radiosHistoryIds.get(i));
				history[i].setVisibility(View.VISIBLE);
				// An id with no matching radio leaves the slot visible with whatever image it
				// already had, and logs an error.
				if(r2 != null){
					Utils.imageLoader.loadRadioLogo(history[i], r2.getId(), r2.getLogoId());
				}else{
					Log.e(TAG, "Pas de radio "+radiosHistoryIds.get(i)+" ???");
				}
			}else{
				history[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Returns true only when the menu was showing and was asked to close. toggle() is safe here
	 * because the open state was just checked.
	 */
	public boolean hide() {
		if(slidingMenu.isMenuShowing()){
			slidingMenu.toggle();
			return true;
		}else{
			return false;
		}
	}


	public void onMenuItemClick(View clickedView) {
		// Navigation items keep hideMenu true, so the menu closes after opening the screen.
		// Settings, share and submenu items set it false so the user stays in the menu. Only the
		// Facebook toggle requests a refill.
		boolean hideMenu = true, refillMenu=false;

		if(clickedView.getId() == R.id.menu_murduson){
			LesIndesFragment mds = new MurDuSonPagerFragment();
			Bundle bundle  = new Bundle();
			// Both wall items open the same pager fragment; this argument selects page 0 here and
			// page 1 below.
			bundle.putInt(MurDuSonPagerFragment.KEY_MDS_TO_OPEN, 0);
			mds.setArguments(bundle);
			goTo(mds);
		}else if(clickedView.getId() == R.id.menu_murdusonperso){
			LesIndesFragment mds = new MurDuSonPagerFragment();
			Bundle bundle  = new Bundle();
			bundle.putInt(MurDuSonPagerFragment.KEY_MDS_TO_OPEN, 1);
			mds.setArguments(bundle);
			goTo(mds);
		}else if(clickedView.getId() == R.id.menu_radios){
			goTo(MainActivity.ROOT_SCREENS.Radios);
		}else if(clickedView.getId() == R.id.menu_beltetia){
			Utils.events.post(new EstatClickEvent("menu", "les indes radios", null));
			goTo(MainActivity.ROOT_SCREENS.BelteTia);
		}else if(clickedView.getId() == R.id.menu_toggleAutostart){
			Utils.config.setAutostart(TG_ON.equals(toggleAutostart.getValue()));
			hideMenu = false;
		}else if(clickedView.getId() == R.id.menu_toggleQualite){
			String val=toggleQualite.getValue();
			// "AUTO" maps to AUTO and "HAUTE" to HD; any other label, including "BASSE", maps to
			// BD.
			Utils.config.setStreamQuality(TG_SQ_AUTO.equals(val)?Config.STREAM_QUALITY_AUTO:(TG_SQ_HAUTE.equals(val)?Config.STREAM_QUALITY_HD:Config.STREAM_QUALITY_BD));
			hideMenu = false;
		}else if(clickedView.getId() == R.id.menu_toggleFBConnect){
			Utils.events.post(new EstatClickEvent("menu", "options", "facebook"));
			// Three cases: live already on is switched off; a valid session is switched on
			// directly; otherwise a login starts, and only its success enables live.
			if(Utils.fbUtils.isLiveEnabled()){
				Utils.fbUtils.disableLive();
			}else if(Utils.fbUtils.isSessionValid()){
				Utils.fbUtils.enableLive();
			}else{
				AppsFlyerLib.trackEvent(clickedView.getContext().getApplicationContext(), "facebook_connect_menu", new HashMap());
				Utils.fbUtils.login(main, new IFacebookListener() {
					
					@Override
					public void onSuccess() {
						Utils.fbUtils.enableLive();
						// The login finishes after the immediate refill below has already run, so
						// this second refill makes the toggle show the newly enabled state.
						handler.sendEmptyMessage(MSG_FILL_SLIDING);
					}
					
					@Override
					public void onError(String error) {
						InAppNotif.doError(main, getString(R.string.facebook_errorConnexion));
					}
					
					@Override
					public void onCancel() {						
					}
				});
			}
			// Refreshes the toggle at once for the enable and disable cases, whose new state is
			// already known.
			refillMenu = true;
			hideMenu = false;
		}else if(clickedView.getId() == R.id.menu_btPartage){
			//Seek and open group
			toggleSection(R.id.menu_btPartageGroupe);
			hideSection(R.id.menu_btServiceGroupe);
			hideSection(R.id.menu_btAutresGroupe);
			hideMenu = false;
		}else if(clickedView.getId() == R.id.menu_btPartageAppli){
			Utils.events.post(new EstatClickEvent("menu", "partage", "appli"));
			ShareUtils shareManager = new ShareUtils(main);
			shareManager.shareApp();
			hideMenu = false;
		}else if(clickedView.getId() == R.id.menu_btPartageRadio){
			Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
			if(radio != null){
				Utils.events.post(new EstatClickEvent("menu", "partage", radio.isWebRadio() ? "webradio" : "radio"));
				ShareUtils shareManager = new ShareUtils(main);
				shareManager.shareRadio(radio);
			}
			hideMenu = false;
		}else if(clickedView.getId() == R.id.menu_btPartageTitre){
			Utils.events.post(new EstatClickEvent("menu", "partage", "titre"));
			IPlayerMetadatas metas = Utils.player.getMetadatas();
			// Song sharing needs both artist and title, and is refused while an ad plays. A
			// bulletin gets its own error, while missing metadata or an ad gets the generic one.
			if(metas != null && metas.getArtist() != null && metas.getTitle() != null && !Utils.player.isPlayingPub()){
				if(Utils.player.isPlayingBulletin()){
					InAppNotif.doError(main, main.getString(R.string.share_song_podcast_error));
				}else{
					Radio radio = Utils.datas.getRadioOrWebRadio(Utils.player.getRadioId());
					ShareUtils shareManager = new ShareUtils(main);
					shareManager.shareSong(radio, metas.getArtist(), metas.getTitle(), metas.getCoverId());
				}
			}else{
				InAppNotif.doError(main, main.getString(R.string.share_song_error));
			}
			hideMenu = false;
		}else if(clickedView.getId() == R.id.menu_btCG){
			Utils.events.post(new EstatClickEvent("menu", "options", "mentions"));
			// The page URL is built from the configured host, and on tablets the fragment is shown
			// with the extra layout flag.
			LesIndesFragment mds = WebviewFragment.newInstance(TrackingUtils.STREAMING_ECRAN.Autre, "http://"+Utils.config.getHost()+"/mentionslegales", main.getString(R.string.menu_autre_cg));
			((WebviewFragment)mds).setCenterLayoutOnTablette(true);
			goTo(mds, Utils.orientationUtils.isTablette());
		}else if(clickedView.getId() == R.id.menu_btFAQ){
			Utils.events.post(new EstatClickEvent("menu", "options", "faq"));
			LesIndesFragment faq = WebviewFragment.newInstance(TrackingUtils.STREAMING_ECRAN.Autre, "http://"+Utils.config.getHost()+"/faq_android.html" , "FAQ");
			((WebviewFragment)faq).setCenterLayoutOnTablette(true);
			goTo(faq, Utils.orientationUtils.isTablette());
		}else if(clickedView.getId() == R.id.menu_btAutres){
			//Seek and open "autres" HL
			hideSection(R.id.menu_btPartageGroupe);
			hideSection(R.id.menu_btServiceGroupe);
			toggleSection(R.id.menu_btAutresGroupe);
			hideMenu = false;
		}else if(clickedView.getId() == R.id.menu_btService){
			//Seek and open "service" HL
			hideSection(R.id.menu_btPartageGroupe);
			toggleSection(R.id.menu_btServiceGroupe);
			hideSection(R.id.menu_btAutresGroupe);
			hideMenu = false;
		}else if(clickedView.getId() == R.id.menu_btReveil){
			goTo(MainActivity.ROOT_SCREENS.Reveil);
		}else if(clickedView.getId() == R.id.menu_btVeille){
			goTo(MainActivity.ROOT_SCREENS.Timer);
		}else if(clickedView.getId() == R.id.menu_btALaUne){
			goTo(WebviewFragment.newInstanceWithData(TrackingUtils.STREAMING_ECRAN.ALaUne,Utils.config.getALaUneHtml(), Utils.config.getALaUneTitle(), "\u00e0 la Une"));
		}else if(clickedView.getId() == R.id.menu_video){
			Utils.events.post(new EstatClickEvent("menu", "youtube", ""));
			goTo(MainActivity.ROOT_SCREENS.Youtube);
		}else if(clickedView.getId() == R.id.menu_btSuggestion){
			Utils.events.post(new EstatClickEvent("menu", "options", "suggestion"));
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL,new String[]{ getString(R.string.suggestion_email) });
			intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.suggestion_subject));
			intent.setType("message/rfc822");
			main.startActivity(Intent.createChooser(intent,getString(R.string.suggestion_howto)));
		}else if(clickedView.getId() == R.id.menu_btArtistes){
			goTo(MainActivity.ROOT_SCREENS.Artistes);
		}else if(clickedView.getId() == R.id.menu_history_radio_1 || clickedView.getId() == R.id.menu_history_radio_2 || clickedView.getId() == R.id.menu_history_radio_3 ||
				clickedView.getId() == R.id.menu_history_radio_4 ||clickedView.getId() == R.id.menu_history_radio_5){
			// Converts the thumbnail id to a 1-based position. For example, the third thumbnail
			// gives 3, which reads history entry 2, the same entry fill() loaded into history[2].
			int id = clickedView.getId() == R.id.menu_history_radio_1 ? 1: (clickedView.getId() == R.id.menu_history_radio_2 ? 2 :
				(clickedView.getId() == R.id.menu_history_radio_3 ? 3 : (clickedView.getId() == R.id.menu_history_radio_4 ? 4 : 5)));
			if(id > 0){
				Utils.events.post(new EstatClickEvent("menu", "dernieres ecoutes", ""));
				String idRadio = Utils.datas.getRadiosHistoryIds().get(id-1);
				Radio r = Utils.datas.getRadioOrWebRadio(idRadio);
				// Playback starts only when the id still resolves to a radio; otherwise nothing
				// happens apart from the event already posted.
				if(r != null){
					TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Historique);
					main.play(idRadio);
				}
			}
		}

		// The refill runs before the menu may close, so a reopened menu already shows current
		// values.
		if(refillMenu){
			fill();
		}
		if(hideMenu) { slidingMenu.toggle(); }
		
	}
	
	/**
	 * Searches the whole activity hierarchy rather than only the menu view; a missing id is
	 * silently ignored.
	 */
	private void hideSection(int sectionId){
		View v = main.findViewById(sectionId);
		if(v != null) v.setVisibility(View.GONE);
	}

	/**
	 * Methode qui affiche/cache les sous menus
	 * @param sectionId : id de la vue correspondant au sous menu
	 */
	private void toggleSection(int sectionId){
		View v = main.findViewById(sectionId);
		// VISIBLE becomes GONE; both GONE and INVISIBLE become VISIBLE.
		if(v != null) v.setVisibility(v.getVisibility()  == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void onOpened() {
		// Posts a menu event each time the library reports the menu fully opened, with empty
		// labels.
		Utils.events.post(new EstatClickEvent("menu", "", ""));
	}
	
    private String getString(int rscId){
    	return main.getString(rscId);
    }
	
	/**
	 * Walks the tree depth-first. Containers are recursed into and text views get the typeface;
	 * since buttons extend TextView, they are included.
	 */
	private void initFont(View childAt) {
		if(childAt instanceof ViewGroup){
			for (int i = 0; i < ((ViewGroup) childAt).getChildCount(); i++) {
				initFont( ((ViewGroup) childAt).getChildAt(i));
			}
		}else if(childAt instanceof TextView){
			((TextView)childAt).setTypeface(Utils.fonts.VAGRoundedStdLight);
		}
		
	}
	
	/**
	 * Clears first, so at most one view is ignored by swipe gestures at a time; passing null
	 * leaves none.
	 */
	public void setIgnoredView(View view){
		slidingMenu.clearIgnoredViews();
		if(view != null){
			slidingMenu.addIgnoredView(view);
		}
	}
	
	public void setSlidingEnabled(boolean enabled){
		slidingMenu.setSlidingEnabled(enabled);
	}
	
	private void goTo(LesIndesFragment f, boolean withLayout) {
		main.goTo(f, withLayout);		
	}
	
	private void goTo(LesIndesFragment f) {
		main.goTo(f);		
	}
	
	private void goTo(MainActivity.ROOT_SCREENS screen) {
		main.goTo(screen);		
	}
	
	public void updateSlidingMenuWidth() {
		if(Utils.orientationUtils.isTablette()){
			// On a tablet the menu is 400dp wide. For example, at density 2.0 that is 800px, so on
			// a 1600px-wide screen the behind offset is 800px and the menu covers the left half.
			int menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, slidingMenu.getMenu().getResources().getDisplayMetrics());
			slidingMenu.setBehindOffset(Utils.orientationUtils.getScreenWidth()-menuWidth);
		}else{
			// Phones take a fixed offset from a dimension resource instead of computing a menu
			// width.
			slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		}
	}
	
	/**
	 * Opens the menu if it is closed, or closes it if it is open. Unlike hide(), it does not
	 * report which happened.
	 */
	public void toggle(){
		slidingMenu.toggle();
	}

}
