package beltetia.mobile.android.lib.ui.utils;

import java.io.IOException;
import java.net.MalformedURLException;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.utils.Config;
import beltetia.mobile.android.lib.utils.EventUtils;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Wraps a Facebook client that is created on first use. The token, expiry and live flag are kept
 * in Utils.config, while the "already suggested" flags go through the config given to the
 * constructor.
 */
public class FacebookUtils {

	public static final String	message				= "FB_MESSAGE";				// (POST - optional) - The message of the post. Note that the length of the message is limited to 420 characters.
	public static final String	picture				= "FB_PICTURE";				// (POST - optional) - The URL of a picture attached to this post.
	public static final String	link				= "FB_LINK";				// (POST - optional) - The URL of a link attached to this post.
	public static final String	source				= "FB_SOURCE";				// (POST - optional) - The URL of a media file (either SWF or MP3) attached to this post. If SWF, you must also specify picture and name to provide a thumbnail for the video. Valid source file types are SWF and MP3.
	public static final String	name				= "FB_NAME";					// (POST - optional) - The name of the link. It will be ignored if the link parameter is not specified.
	public static final String	caption				= "FB_CAPTION";				// (POST - optional) - The caption of the link (appears beneath the link name). If not specified, it will be derived from the URL of the link.
	public static final String	description			= "FB_DESCRIPTION";			// (POST - optional) - A description of the link (appears beneath the link caption). If not specified, it will be derived from the page behind the URL of the link.
	public static final String	actionLibelle		= "FB_ACTION_LIBELLE";		// Exemple : "Audio Blog", "Watch Videos"
	public static final String	actionUrl			= "FB_ACTION_URL";			// Exemple : http://example.com/audio  ou http://example.com/video
	public static final String	place				= "FB_PLACE";				// (POST - optional) - An object representing a Place associated with this post. As an alternative to specifying this parameter, you can set target when creating a post.
	public static final String	tags				= "FB_TAGS";				// (POST - optional) - A comma-separated list of Facebook IDs of people tagged in this post. You cannot specify this field without also specifying a place.

	public static final String	TAG					= LogUtils.getLogTag(FacebookUtils.class);
	/**
	 * Request code handed to authorize. The activity result for this code must be passed to
	 * loginCallback so the login can complete.
	 */
	public static final int		LOGIN_ACTIVITY_CODE	= 32665;



	private EventUtils			bus;
	private Config				config;
	private String				appId;
	private String[]			permissions;
	private Facebook			_fb;

	
	
	public FacebookUtils(EventUtils bus, Config config, String appId, String[] permissions) {
		this.permissions = permissions;
		this.appId = appId;
		this.bus = bus;
		this.config = config;
	}

	/**
	 * The client is rebuilt from the stored token and expiry, so a session saved earlier is
	 * reused. logout clears _fb, which makes the next call build a fresh client.
	 */
	private Facebook getFB() {
		if (_fb == null) {
			_fb = new Facebook(appId);
			// on récupère si besoin le token et la date d'expiration
			_fb.setAccessToken(Utils.config.getFBToken());
			_fb.setAccessExpires(Utils.config.getFBExpires());
		}
		return _fb;
	}

	/**
	 * Live posting needs both the stored preference and a session that is still valid.
	 */
	public boolean isLiveEnabled() {
		return Utils.config.isFBLiveEnabled() && isSessionValid();
	}

	public void disableLive() {
		Utils.config.setFBLiveEnabled(false);
	}

	public void enableLive() {
		Utils.config.setFBLiveEnabled(true);
	}

	public String getAppId() {
		return this.appId;
	}

	public boolean isSessionValid() {
		return getFB().isSessionValid();
	}

	public String[] getPermissions() {
		return permissions;
	}

	/**
	 * On success, the token and expiry are saved before the event and listener fire, so they see
	 * the stored values. listener may be null.
	 */
	public void login(final Activity activity, final IFacebookListener listener) {
		final Facebook facebook = getFB();
		facebook.authorize(activity, permissions, LOGIN_ACTIVITY_CODE, new DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				Log.v(TAG, "Facebook Login Success");

				// sauvegarde du token et de la date d'expiration
				Utils.config.setFBToken(facebook.getAccessToken());
				Utils.config.setFBExpires(facebook.getAccessExpires());

				bus.post(new FacebookLoginSuccessEvent());
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onFacebookError(FacebookError e) {
				if (listener != null) {
					listener.onError(activity.getString(R.string.share_fb_login_error) + " : " + e.getMessage());
				}
			}

			@Override
			public void onError(DialogError e) {
				if (listener != null) {
					listener.onError(activity.getString(R.string.share_fb_login_error) + " : " + e.getMessage());
				}
			}

			@Override
			public void onCancel() {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	/**
	 * Any error here is only logged, so a failure in the result callback never escapes to the
	 * calling activity.
	 */
	public void loginCallback(int requestCode, int resultCode, Intent data) {
		try {
			getFB().authorizeCallback(requestCode, resultCode, data);
		} catch (Throwable t) {
			Log.e(TAG, "", t);
		}
	}

	/**
	 * The expiry is set to -1 before _fb is cleared, so the client rebuilt next starts from an
	 * expired session. The old instance logs out on a background thread because that call does
	 * network I/O.
	 */
	public void logout(final Context context) {
		final Facebook facebook = getFB();
		Utils.config.setFBExpires(-1L);
		_fb = null;
		new Thread() {
			public void run() {
				try {
					facebook.logout(context);
				} catch (MalformedURLException e) {
					Log.e(TAG, "", e);
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
			};
		}.start();
	}

	/**
	 * When the session is not valid, this logs in first and calls itself again once the login
	 * succeeds. Cancelling the dialog or the login shows nothing.
	 */
	public void postMessageOnWall(final Activity activity, final Bundle message) {
		if (isSessionValid()) {
			getFB().dialog(activity, "stream.publish", message, new DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					// the values object contains 'post_id'
					String id = null;
					if (values != null) {
						id = values.getString("post_id");
					}
					// Only a non-empty post_id counts as success. A null bundle is reported as an
					// error.
					if (!TextUtils.isEmpty(id)) {
						// ok
						InAppNotif.doNotif(activity, activity.getString(R.string.share_fb_success));
					} else {
						// ko
						InAppNotif.doError(activity, activity.getString(R.string.share_fb_error));
					}
				}

				public void onFacebookError(FacebookError e) {
					InAppNotif.doError(activity, activity.getString(R.string.share_fb_error));
				}

				@Override
				public void onError(DialogError e) {
					InAppNotif.doError(activity, activity.getString(R.string.share_fb_error));
				}

				@Override
				public void onCancel() {
				}

			});

		} else {

			// we need to login first
			login(activity, new IFacebookListener() {

				@Override
				public void onSuccess() {
					postMessageOnWall(activity, message);
				}

				@Override
				public void onError(String message) {
					InAppNotif.doError(activity, message);
				}

				@Override
				public void onCancel() {
				}

			});
		}
	}

	/**
	 * Posts without any dialog on a background thread. With no valid session nothing is posted,
	 * and failures are only logged.
	 */
	public void hiddenPostMessageOnWall(final Bundle message) {
		if (isSessionValid()) {
			new Thread() {
				public void run() {
					try {
						getFB().request("me/feed", message, "POST");
					} catch (Throwable e) {
						Log.e(TAG, "Erreur lors de la publication", e);
					}
				};
			}.start();

		}
	}

	public void suggestIfNeeded(final Activity activity) {
		// check if preference is checked
		if (!isLiveEnabled() && !config.isFBSuggested()) {
			new CheckBoxInAppNotif(activity, R.layout.share_fb_suggest, true) {

				@Override
				public void whenCancelled() {
				}

				@Override
				public void whenLearned(boolean checked) {
					// Only a ticked box stops future suggestions. Live is enabled in both cases.
					if (checked) {
						config.setFBSuggested(true);
					}
					enableLive();

					config.setFBConnectWithExplanationDone(true);					
				}
			};
		}
	}

	public static class FacebookLoginSuccessEvent {
	}

}
