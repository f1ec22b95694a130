/*
 * Holds the application-wide service instances in public static fields and offers static helpers
 * built on them. The helpers share an artist photo as a PNG, open a URL in an external app with an
 * optional Referer and an optional click event, and read size values from the application's
 * resources. The helpers that use application or events need those fields to be set first.
 */
package beltetia.mobile.android.lib.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import beltetia.mobile.android.lib.BelteTiaApplication;
import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.artiste.Artiste;
import beltetia.mobile.android.lib.events.EstatClickEvent;
import beltetia.mobile.android.lib.net.Http;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.IPlayerFactory;
import beltetia.mobile.android.lib.player.lockscreen.LockScreenHelper;
import beltetia.mobile.android.lib.player.notifier.PlayerNotifier;
import beltetia.mobile.android.lib.ui.murduson.MdsLoader;
import beltetia.mobile.android.lib.ui.utils.FacebookUtils;
import beltetia.mobile.android.lib.ui.utils.FontUtils;
import beltetia.mobile.android.lib.ui.utils.GotoUtils;
import beltetia.mobile.android.lib.utils.chromecast.CastUtils;

/**
 * Singletons de l'application, remplis par BelteTiaApplication.onCreate.
 */
public class Utils {

	private static final String TAG = LogUtils.getLogTag(Utils.class);

	public static BelteTiaApplication application;
	public static FontUtils fonts;
	public static EventUtils events;
	public static Http http;
	public static Cache cache;
	public static Config config;
	public static Datas datas;
	public static ImageLoader imageLoader;
	public static FacebookUtils fbUtils;
	public static PlayerNotifier notifier;
	public static LockScreenHelper lockscreenHelper;
	public static TF1PubUtils tf1PubUtils;
	public static IPlayerFactory playerFactory;
	public static IPlayer player;
	public static CastUtils cast;
	public static OrientationUtils orientationUtils;
	public static GotoUtils gotoUtils;
	public static TrackingUtils tracking;
	public static MdsLoader mdsLoader;

	/**
	 * Partage la photo affichée de l'artiste, avec son nom. La photo est écrite dans le cache et
	 * l'application choisie la lit par le FileProvider (content://).
	 */
	public static void sharePochetteArtiste(Activity activity, View v, ImageView photo, Artiste artiste) {
		Drawable drawable = photo.getDrawable();
		// The bitmap takes the drawable's intrinsic size, and setBounds below matches that size
		// because a drawable draws only inside its bounds.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		// One fixed file under the cache directory, overwritten by each share; mkdirs creates the
		// folder on first use.
		File file = new File(activity.getCacheDir(), "partage/artiste.png");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "Echec d'ecriture de la photo de " + artiste.getNomArtiste(), e);
			// Nothing is shared when the write fails.
			return;
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("image/png");
		// The authority must match the FileProvider declared in the manifest, and the
		// read-permission flag lets the chosen app open the content URI.
		i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
		i.putExtra(Intent.EXTRA_TEXT, artiste.getNomArtiste());
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(Intent.createChooser(i, artiste.getNomArtiste()));
	}

	/**
	 * Ouvre url dans le navigateur, avec urlActuelle en Referer.
	 */
	public static void ouvreUrlExterne(String urlActuelle, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Required because the activity is started from the application context, not from an
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (urlActuelle != null) {
			Bundle headers = new Bundle();
			headers.putString("Referer", urlActuelle);
			// The Referer header is added only when a current URL is given.
			i.putExtra(Browser.EXTRA_HEADERS, headers);
		}
		try {
			application.startActivity(i);
		} catch (Exception e) {
			// Failures, such as no app being able to open the URL, are logged and not thrown.
			Log.e(TAG, "Echec ouverture de " + url, e);
		}
	}

	public static void ouvreUrlExterneWithEvent(String urlActuelle, String url, String event) {
		// The event is posted before the URL is opened, so it is sent even when opening fails.
		events.post(new EstatClickEvent("Liens externes", event, url));
		ouvreUrlExterne(urlActuelle, url);
	}

	/**
	 * Width and height read the same dimension, so the arrow is square.
	 */
	public static int getArrowWidth() {
		return application.getResources().getDimensionPixelSize(R.dimen.carroussel_logo);
	}

	public static int getArrowHeight() {
		return application.getResources().getDimensionPixelSize(R.dimen.carroussel_logo);
	}

	public static boolean isWideTablet() {
		// Uses the smallest width, so the answer is the same in both orientations: 800 dp gives
		// true and 600 dp gives false.
		return application.getResources().getConfiguration().smallestScreenWidthDp >= 720;
	}
}
