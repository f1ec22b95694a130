/*
 * Shows a chooser dialog of apps that accept plain-text sends, then prepares the send for the app
 * that is picked. chooseApp() puts a hand-made entry for Type.Facebook first, then every installed
 * sender except the real package for that type. A click maps the package to a Type, lets the
 * subclass fill the shared intent through fillForType() and the fill helpers, and then either
 * starts the intent or passes it to shareOnFacebook(). The apps list and the intent are shared by
 * the adapter and the click listener.
 */
package com.daldalor.cardidroid.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.ui.utils.FacebookFeedable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareUtils {

	private Context context;
	private static final String REAL_FACEBOOK_PACKAGE = "com.facebook.katana";
	/**
	 * This is not an installed package; it only tags the hand-added entry so the click handler
	 * resolves it to Type.Facebook, whose intent is never started as an activity.
	 */
	private static final String FAKE_FACEBOOK_PACKAGE = "fake.fake.facebook.fake";
	
	public ShareUtils(Context context) {
		this.context = context;
	}

	/**
	 * This only builds the list and shows the dialog; the share itself happens later, when a row
	 * is clicked.
	 */
	@SuppressWarnings("serial")
	public void chooseApp(String titre) {
		
		// L'entree Facebook est ajoutee a la main, l'appli Facebook reelle est exclue de la liste
		final List<SHARE_APP> apps = new ArrayList<SHARE_APP>();
		apps.add(new SHARE_APP(context.getResources(), R.drawable.cardidroid_share_facebook, "Facebook", FAKE_FACEBOOK_PACKAGE));
		
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		final PackageManager pckManager = context.getPackageManager();
		// This same intent is later narrowed with setPackage() and sent, so the query and the send
		// share the action and the text/plain type.
		final List<ResolveInfo> resolvedInfoList = pckManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
		if(resolvedInfoList != null && resolvedInfoList.size() > 0) {
			for(ResolveInfo resolveInfo : resolvedInfoList) {
				PackageInfo packageInfo;
				try {
					// A package that cannot be looked up is skipped. The real Facebook package is
					// left out because the fixed entry above stands for it.
					packageInfo = pckManager.getPackageInfo(resolveInfo.activityInfo.packageName, 0);
					if(packageInfo != null && !REAL_FACEBOOK_PACKAGE.equals(packageInfo.packageName)) {
						apps.add(new SHARE_APP(packageInfo, pckManager));
					}
				} catch (NameNotFoundException e) {

				}
			}
		}
	    
		final LayoutInflater inflater = LayoutInflater.from(this.context);
		final AlertDialog.Builder alert = new AlertDialog.Builder(this.context);
		View dialogueView = inflater.inflate(R.layout.cardidroid_share,null);
		// A null title falls back to the default label.
		if(titre == null) {
			titre = "Partager";
		}
		((TextView) dialogueView.findViewById(R.id.shareDroid_titre)).setText(titre);
		final ListView listeApp = (ListView) dialogueView.findViewById(R.id.shareDroid_list);
		final BaseAdapter adapter = new BaseAdapter() {
		    
		    @Override
		    public int getCount() {
			    return apps.size();
		    }
		    
		    @Override
		    public Object getItem(int position) {
			    return apps.get(position);
		    }
		    
		    @Override
		    public long getItemId(int position) {
			    return position;
		    }
		    
		    @Override
		    public View getView(int position, View convertView,ViewGroup parent) {
		    	ITEM_SHAREDROID item;
				// Rows are recycled: the holder is created once per row view and kept in its tag,
				// so the findViewById calls run only for new rows.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.cardidroid_share_item, null);
					item = new ITEM_SHAREDROID();
					convertView.setTag(item);
					
					item.nomAppli = (TextView) convertView.findViewById(R.id.shareDroidItem_titre);       
					item.logoAppli = (ImageView) convertView.findViewById(R.id.shareDroidItem_logo);       
				}
				else {
					item = (ITEM_SHAREDROID) convertView.getTag();
				}
				
				final SHARE_APP currentApp = apps.get(position);
				item.nomAppli.setText(currentApp.name);
				item.logoAppli.setImageDrawable(currentApp.icon);
				return convertView;
		    }
		};
		listeApp.setAdapter(adapter);
		
		alert.setView(dialogueView);
		// The dialog reference returned by show() is kept so the click listener can dismiss it.
		final Dialog dialog = alert.show();
		listeApp.setOnItemClickListener(new OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
		    	dialog.dismiss();
		    	final SHARE_APP app = apps.get(arg2);
		    	// Types are tried in declaration order and the first match wins. Other accepts any
		    	// package, so each entry reaches a branch, and Other is used only when no named
		    	// type lists the package.
		    	TYPE_LOOP : for(Type type : Type.values()) {
					if(type.containsPackage(app.packageName)) {
						// This limits the send to the chosen app. For the hand-added entry the
						// package is only a tag, since that branch does not start the intent.
						shareIntent.setPackage(app.packageName);
						fillForType(type, shareIntent);
						if(type != Type.Facebook) {
			    			context.startActivity(shareIntent);
						}
						else {
							shareOnFacebook(shareIntent);
						}
						break TYPE_LOOP;
					}
				}
		    }
		});	
	}

	/**
	 * Subclasses put the extras for the given type here, usually through the fill helpers below.
	 */
	public abstract Intent fillForType(Type type, Intent intent);
	
	protected void fillMail(Intent intent, String subject, String html) {
		this.fillMail(intent, subject, html, null);
	}
	
	protected void fillMail(Intent intent, String subject, String html, String pathImage) {
	    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html));
	    if(pathImage != null) {
	    	intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
	    	intent.putExtra (android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + pathImage));
	    }
	}
	
	/**
	 * Copies each non-null feed field under its own extra key and leaves out null fields.
	 */
	protected void fillFacebook(Intent intent, FacebookFeedable feedable) {
		if(feedable.getMessage() != null) { 
			intent.putExtra("message", feedable.getMessage());
		}
		if(feedable.getPicture() != null) {
			intent.putExtra("picture", feedable.getPicture());
		}
		if(feedable.getLink() != null) {
			intent.putExtra("link", feedable.getLink());
		}
		if(feedable.getName() != null) {
			intent.putExtra("name", feedable.getName());
		}
		if(feedable.getCaption() != null) {
			intent.putExtra("caption", feedable.getCaption());
		}
		if(feedable.getDescription() != null) {
			intent.putExtra("description", feedable.getDescription());
		}
		if(feedable.getSource() != null) {
			intent.putExtra("source", feedable.getSource());
		}
		if(feedable.getPlace() != null) {
			intent.putExtra("place", feedable.getPlace());
		}
		if(feedable.getTags() != null) {
			intent.putExtra("tags", feedable.getTags());
		}
		// Each action entry becomes key -> {name: value, link: key}, so the key serves both as
		// JSON key and as link; for example, "k" mapped to "Open" gives
		// {"k":{"name":"Open","link":"k"}}. Any JSON error drops the whole actions extra.
		if(feedable.getActions() != null) {
			try {
				final JSONObject json = new JSONObject();
				for(String key : feedable.getActions().keySet()) {
					final JSONObject action = new JSONObject();
					action.put("name", feedable.getActions().get(key));
					action.put("link", key);
					json.put(key, action);
				}
				intent.putExtra("actions", json.toString());
			} catch (JSONException e) {
			}
		}
	}
	
	protected void fillSms(Intent intent, String message) {
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
	}
	
	protected void fillOther(Intent intent, String message) {
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
	}
	
	protected void fillTwitter(Intent intent, String message, String linkUrl) {
		if(linkUrl != null) {
			// This is the room left for the message within 140 characters after the link and the "
			// : " separator. A 23-character link leaves 140-23-3 = 114, so a 200-character message
			// is cut to 114 and the result is exactly 140. With a link of 137 characters or more,
			// the message is sent unchanged and without the link.
			int sizeLinkUrl = 140 - linkUrl.length() - " : ".length();
			if(sizeLinkUrl > 0) {
				if(message.length() > sizeLinkUrl) {
					message = message.substring(0, sizeLinkUrl);
				}
				message += " : "+linkUrl;
			}
		}
	    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
	}
	
	/**
	 * Maps a target package to the kind of content that fillForType() should add.
	 */
	public static enum Type {
		Twitter("com.twitter.android", "com.htc.htctwitter", "com.thedeck.android.app", "com.jv.falcon.pro"), Facebook(REAL_FACEBOOK_PACKAGE, FAKE_FACEBOOK_PACKAGE), Sms("com.android.mms", "com.jb.gosms", "com.handcent.nextsms"), Mail("com.google.android.gm", "com.android.email", "com.htc.android.mail", "com.fsck.k9", "com.google.android.email", "com.hotmail.Z7", "com.yahoo.mobile.client.android.mail"), Other;
		private String[] packages;
		Type(String... packages) {
			this.packages = packages;
		}
		public boolean containsPackage(String packageName) {
			// Other is declared with no packages, which gives an empty array, so it always reaches
			// the fallback below and accepts any package.
			if(this.packages != null) {
				for(String _package : this.packages) {
					if(_package.equals(packageName)) {
						return true;
					}
				}
			}
			if(this == Other) {
				return true;
			}
			return false;
		}
	};
	
	/**
	 * One chooser row, read either from an installed package or, for the hand-added entry, from a
	 * drawable resource.
	 */
	private static class SHARE_APP {
		
		Drawable icon;
		String name;
		String packageName;
		
		public SHARE_APP(PackageInfo packageInfo, PackageManager pckManager) {
			this.icon = packageInfo.applicationInfo.loadIcon(pckManager);
			this.name = packageInfo.applicationInfo.loadLabel(pckManager).toString();
			this.packageName = packageInfo.packageName;
		}

		public SHARE_APP(Resources resources, int icon, String name, String packageName) {
			this.icon = resources.getDrawable(icon);
			this.name = name;
			this.packageName = packageName;
		}
		
	}
	
	/**
	 * View holder kept in each row's tag.
	 */
	private static class ITEM_SHAREDROID {
        TextView nomAppli;
        ImageView logoAppli;
    }
	
	/**
	 * Hook for the Type.Facebook entry. It does nothing unless a subclass overrides it, so by
	 * default picking that entry only closes the dialog.
	 */
	public void shareOnFacebook(Intent intent) {
		
	}
	
}
