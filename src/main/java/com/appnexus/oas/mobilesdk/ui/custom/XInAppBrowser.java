/*
 * An activity that shows a landing page in a full-screen WebView and offers back, forward,
 * refresh, open-in-browser and exit through the options menu. onCreate reads the page address from
 * the launching Intent, loads it, enables JavaScript and installs a client that keeps followed
 * links in the same view. onCreateOptionsMenu asks the XBrowserConfiguration singleton which
 * entries to show, and onOptionsItemSelected maps the chosen item id back to a WebView call. Both
 * menu callbacks rely on mWebView, which onCreate sets and the framework runs first.
 */
package com.appnexus.oas.mobilesdk.ui.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.appnexus.oas.mobilesdk.configuration.XBrowserConfiguration;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

public class XInAppBrowser extends Activity {

	private WebView mWebView;
	private WebSettings webSettings;
	/**
	 * These ids are only compared with each other in onOptionsItemSelected, so each must stay
	 * distinct.
	 */
	private static final int MENU_ITEM_BACK = 100;
	private static final int MENU_ITEM_FORWARD = 101;
	private static final int MENU_ITEM_REFRESH = 102;
	private static final int MENU_ITEM_OPEN = 103;
	private static final int MENU_ITEM_EXIT = 104;
	/**
	 * Holds this activity itself; the open-in-browser action starts the external viewer through
	 * it.
	 */
	private Context mContext = null;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// Setting the window feature as per build version. For more than
		// Honeycomb set ActionBar else hide the window title.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A window feature must be requested before setContentView below, otherwise the
			// framework throws, which is why this comes first in onCreate.
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			if (getActionBar() != null) {
				getActionBar().setDisplayShowTitleEnabled(false);
				getActionBar().setDisplayUseLogoEnabled(true);
			}
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// Setting the content view to Webview in the Relative layout.
		mWebView = new WebView(this);
		RelativeLayout layout = new RelativeLayout(this);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.addView(mWebView);
		setContentView(layout);

		// The launching Intent must carry the page address under this key.
		String landingPageUrl = getIntent().getStringExtra(
				"landingPageUrl");

		mWebView.loadUrl(landingPageUrl);
		
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// From here on, every link the page follows is routed through XWebViewClient.
		mWebView.setWebViewClient(new XWebViewClient());

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// setShowAsAction exists only from Honeycomb on, so only this branch marks entries as
		// overflow items; the Exit entry is added only here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			XLogUtil.d("", "XBrowserConfiguration.getInstance() -- "+XBrowserConfiguration.getInstance());
			// Each entry is added unless the configuration reports its button hidden; the second
			// argument is false for back, forward and refresh but true for open-in-browser.
			if (!XBrowserConfiguration.getInstance().isToolbarButtonHidden(
					XBrowserConfiguration.TOOLBAR_BUTTON.BACK, false)) {
				MenuItem item = menu.add(Menu.NONE, MENU_ITEM_BACK, Menu.NONE,
						"Back");
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}

			if (!XBrowserConfiguration.getInstance().isToolbarButtonHidden(
					XBrowserConfiguration.TOOLBAR_BUTTON.FORWARD, false)) {
				MenuItem item1 = menu.add(Menu.NONE, MENU_ITEM_FORWARD,
						Menu.NONE, "Forward");
				item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}

			if (!XBrowserConfiguration.getInstance().isToolbarButtonHidden(
					XBrowserConfiguration.TOOLBAR_BUTTON.REFRESH, false)) {
				MenuItem item2 = menu.add(Menu.NONE, MENU_ITEM_REFRESH,
						Menu.NONE, "Refresh");
				item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			
			
			if (!XBrowserConfiguration.getInstance().isToolbarButtonHidden(
					XBrowserConfiguration.TOOLBAR_BUTTON.OPEN_IN_BROWSER, true)) {
				MenuItem item3 = menu.add(Menu.NONE, MENU_ITEM_OPEN,
						Menu.NONE, "Open in browser");
				item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			}
			
			// Exit is added without consulting the configuration, so it always appears on
			// Honeycomb and later.
			MenuItem item4 = menu.add(Menu.NONE, MENU_ITEM_EXIT,
					Menu.NONE, "Exit");
			item4.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		} else {
			if (!XBrowserConfiguration.getInstance().isToolbarButtonHidden(
					XBrowserConfiguration.TOOLBAR_BUTTON.BACK, false)) {
				menu.add(Menu.NONE, MENU_ITEM_BACK, Menu.NONE, "Back");
			}

			if (!XBrowserConfiguration.getInstance().isToolbarButtonHidden(
					XBrowserConfiguration.TOOLBAR_BUTTON.FORWARD, false)) {
				menu.add(Menu.NONE, MENU_ITEM_FORWARD, Menu.NONE, "Forward");
			}

			if (!XBrowserConfiguration.getInstance().isToolbarButtonHidden(
					XBrowserConfiguration.TOOLBAR_BUTTON.REFRESH, false)) {
				menu.add(Menu.NONE, MENU_ITEM_REFRESH, Menu.NONE, "Refresh");
			}
			
			if (!XBrowserConfiguration.getInstance().isToolbarButtonHidden(
					XBrowserConfiguration.TOOLBAR_BUTTON.OPEN_IN_BROWSER, true)) {
				menu.add(Menu.NONE, MENU_ITEM_OPEN, Menu.NONE, "Open in browser");
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The id given in onCreateOptionsMenu selects the WebView action; any other id reaches
		// default and does nothing here.
		switch (item.getItemId()) {

		case MENU_ITEM_BACK:
			mWebView.goBack();
			break;

		case MENU_ITEM_FORWARD:
			mWebView.goForward();
			break;

		case MENU_ITEM_REFRESH:
			mWebView.reload();
			break;
			
		case MENU_ITEM_OPEN:
			if (mWebView != null && mWebView.getUrl() != null)  {
				// Hands the current page to whichever app handles ACTION_VIEW for that URI.
				Intent  i = new Intent(Intent.ACTION_VIEW, Uri.parse(mWebView.getUrl()));
				mContext.startActivity(i);
				break;
			}
			// Without a URL to open, the browser is closed instead.

		case MENU_ITEM_EXIT:
			finish();
			break;
		

		default:
			break;

		}
		// The superclass result is returned for every item, whether handled above or not.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returning true after loading the URL into the same view keeps every followed link inside
	 * this activity rather than letting the system choose another app.
	 */
	private class XWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
