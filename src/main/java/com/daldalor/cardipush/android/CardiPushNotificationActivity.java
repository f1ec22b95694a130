/*
 * Shows a push campaign message in a short or long form and handles its close and more buttons.
 * The message and the form come from intent extras. display() picks a layout, transition and icon
 * for the template name, falls back to the defaults, and fills whichever optional views the layout
 * has. More either expands the short form or runs the message action through the agent, while
 * close finishes the activity. Close, and more when it runs the action, resume the delivery the
 * agent suspended when it launched the activity.
 */
package com.daldalor.cardipush.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldalor.cardipush.client.CardiPushCampaignMessage;
import com.squareup.picasso.Picasso;

public class CardiPushNotificationActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "CardiPushNotificationActivity";
	
	private CardiPushCampaignMessage message;
	/**
	 * Current form, also written into the intent's "long" extra, which parseIntent reads.
	 */
	private boolean isFull = false;

	private void display(boolean longNotif) {
		// The enter transition uses the form being left, because isFull is not yet updated:
		// expanding from short plays the short "_in" animation.
		overrideTransition(message.getTemplateShortcut(), isFull, true);
		getIntent().putExtra("long", longNotif);
		isFull = longNotif;
		int templateId = getTemplateId(message.getTemplateShortcut(), isFull);
		String title;
		String text;
		if (isFull) {
			title = message.getLongTitle();
			text = message.getLongText();
		} else {
			title = message.getShortTitle();
			text = message.getShortText();
		}
		// A long form with neither title nor text has nothing to show, so any action runs directly
		// and the activity closes without a layout.
		if (isFull && title == null && text == null) {
			if (message.getActionUrl() != null) {
				executeAction(message);
			}
			finish();
		} else {
			setContentView(templateId);

			TextView titleView = (TextView) findViewById(R.id.cardipush_title);
			TextView textView = (TextView) findViewById(R.id.cardipush_text);

			// Layouts may leave out any of these views; each is filled only when found.
			if (titleView != null) {
				titleView.setText(title);
			}
			if (textView != null) {
				textView.setText(text);
				textView.setMovementMethod(isFull ? new ScrollingMovementMethod()
						: null);
			}

			View closeView = findViewById(R.id.cardipush_action_close);
			if (closeView != null) {
				closeView.setOnClickListener(this);
			}

			ImageView img = (ImageView) findViewById(R.id.cardipush_img);
			if (img != null) {
				if (message.getImageUrl() != null) {
					// The image URL is appended to the configured base URL, e.g. base "B" plus
					// "/img/a.png" gives "B/img/a.png".
					Picasso.with(this)
							.load(CardiPushAndroidAgent.get().getAgent()
									.getConfig().getBaseUrl()
									+ message.getImageUrl()).into(img);
				} else {
					// Without an image URL, a template-specific drawable is used, and failing that
					// the application icon.
					int id = getIconId(message.getTemplateShortcut());
					if (id == -1) {
						id = getApplicationInfo().icon;
					}
					img.setImageResource(id);
				}
			}

			View moreView = findViewById(R.id.cardipush_action_more);
			if (moreView != null) {
				// More is active in the long form only if an action URL exists, and in the short
				// form if there is long text to expand or an action to run. When inactive it is
				// hidden in the long form but stays visible, with no click listener, in the short
				// form.
				boolean b;
				if (isFull) {
					b = message.getActionUrl() != null;
				} else {
					b = !(message.getLongText() == null && message
							.getActionUrl() == null);
				}
				if (b) {
					moreView.setOnClickListener(this);
					moreView.setVisibility(View.VISIBLE);
				} else {
					moreView.setVisibility(isFull ? View.INVISIBLE
							: View.VISIBLE);
				}
			}
		}
	}

	/**
	 * The agent's onAction reports the activation and lets the app listener or an intent handle
	 * the URL. Failures are logged, and the activity finishes either way.
	 */
	private void executeAction(CardiPushCampaignMessage message) {
		if (message.getActionUrl() != null) {
			try {
				CardiPushAndroidAgent
						.get()
						.getAgent()
						.onAction(CardiPushAndroidAgent.get().getAgent(),
								message, message.getActionUrl());
			} catch (Throwable e) {
				Log.e(TAG, "", e);
			}
		}
		finish();
	}

	private boolean isFull() {
		return isFull;
	}

	/**
	 * onCreate and onNewIntent both use this, so a new message replaces the one being shown.
	 */
	private void parseIntent(Intent intent) {
		message = (CardiPushCampaignMessage) intent
				.getSerializableExtra("message");
		isFull = intent.getBooleanExtra("long", false);
		display(isFull());
	}

	@Override
	public void finish() {
		// overridePendingTransition must follow finish(), so the exit animation for the current
		// form is set afterwards.
		super.finish();
		if (message != null)
			overrideTransition(message.getTemplateShortcut(), isFull, false);
	}

	/**
	 * Retourne l'icon spécifique à ce template. Il est possible de définir des
	 * icônes différentes en fonction du template. Pour utiliser cette fonction,
	 * créer un drawable nommé cardipush_notification_icon_{id} ou {id} est le
	 * nom du template.
	 */
	protected int getIconId(String template) {
		try {
			// getIdentifier returns 0 when no such drawable exists; this then returns -1 and
			// display() uses the application icon.
			int result = getResources().getIdentifier(
					"cardipush_notification_icon_" + template, "drawable",
					getPackageName());
			if (result > 0) {
				return result;
			}
		} catch (Throwable t) {
			Log.e(TAG,
					"Error while trying to resolve a custom icon for template "
							+ template, t);
		}

		return -1;
	}

	/**
	 * Retourne l'id spécifique à ce template. Il est possible de définir une
	 * présentation différente en fonction du template. Pour ça, au lieu de
	 * cardipush_default_short et cardipush_default_long, l'id à retourner
	 * correspond à un layout nommé cardipush_{value}_[short|long] ou value est
	 * le nom du template.
	 */
	protected int getTemplateId(String template, boolean longVersion) {
		// null and "templateNormal" map straight to the default layouts. Any other name, e.g.
		// "promo" in the long form, looks up layout cardipush_promo_long. If that is missing, a
		// call with null returns the default.
		boolean defaultTemplate = false;
		defaultTemplate |= template == null;
		defaultTemplate |= "templateNormal".equals(template);
		if (defaultTemplate) {
			return longVersion ? R.layout.cardipush_default_long
					: R.layout.cardipush_default_short;
		}

		int result = 0;
		try {
			result = getResources().getIdentifier(
					"cardipush_" + template + (longVersion ? "_long" : "_short"),
					"layout", getPackageName());
			if (result > 0) {
				return result;
			}
		} catch (Throwable t) {
			Log.e(TAG,
					"Error while trying to resolve a custom id for template "
							+ template, t);
			return getTemplateId(null, longVersion);
		}

		return getTemplateId(null, longVersion);
	}

	@Override
	public void onClick(View v) {
		// More in the long form, or in a short form without long text, runs the action and resumes
		// delivery; otherwise it expands in place without resuming.
		if (v.getId() == R.id.cardipush_action_close) {
			finish();
			CardiPushAndroidAgent.get().getAgent().resumeDelivering();
		} else if (v.getId() == R.id.cardipush_action_more) {
			if (isFull()) {
				executeAction(message);
				CardiPushAndroidAgent.get().getAgent().resumeDelivering();
			} else {
				if (message.getLongText() == null) {
					executeAction(message);
					CardiPushAndroidAgent.get().getAgent().resumeDelivering();
				} else {
					display(true);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		parseIntent(intent);
		setIntent(intent);
	}

	/**
	 * Looks up anim cardipush_{template}_{short|long}_{in|out}, e.g. "promo", short, in gives
	 * cardipush_promo_short_in. A missing custom anim retries with the defaults. The result
	 * becomes the enter animation when in is true and the exit animation otherwise, with 0 on the
	 * other side.
	 */
	protected void overrideTransition(String template, boolean longVersion, boolean in) {
		boolean defaultTemplate = false;
		defaultTemplate |= template == null;
		defaultTemplate |= "templateNormal".equals(template);

		int result = 0;
		if (!defaultTemplate) {
			// Try to find a custom transition for this template
			try {
				result = getResources().getIdentifier(
						"cardipush_" + template + (longVersion ? "_long" : "_short")
								+ (in ? "_in" : "_out"), "anim",
						getPackageName());
				if (result <= 0) {
					overrideTransition(null, longVersion, in);
					return;
				}
			} catch (Throwable t) {
				// If the lookup throws, result stays 0 and no transition is set.
				Log.e(TAG,
						"Error while trying to resolve a custom id for anim "
								+ template, t);
			}
		} else {
			// Use standard transition
			if (longVersion) {
				result = in ? R.anim.cardipush_default_long_in
						: R.anim.cardipush_default_long_out;
			} else {
				result = in ? R.anim.cardipush_default_short_in
						: R.anim.cardipush_default_short_out;
			}
		}
		if (result > 0) {
			overridePendingTransition(in ? result : 0, in ? 0 : result);
		}
	}
}
