/*
 * Runs the app end to end: serves a copy of stubs/data, makes three stream URLs playable, and
 * launches MainActivity until the wall pager exists. It then lays out and draws the window into
 * target/start.png and prints each visible text.
 */
package beltetia.mobile.android.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import beltetia.mobile.android.lib.ui.MainActivity;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonPagerFragment;

/**
 * Starts the program as its users would, with Robolectric as the device and the host stand-in serving
 * stubs/data: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestHost host = new TestHost(new File("stubs/data"));
		try {
			for (String id : new String[] {"1", "2", "3"}) {
				TestHost.playable("http://localhost:8080/stream/" + id + ".mp3");
			}
			final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			TestHost.idleUntil(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MurDuSonPagerFragment));
			// A condition already true still runs one 16 ms looper round, flushing work posted
			// when the wall appeared.
			TestHost.idleUntil(() -> true);
			View root = a.getWindow().getDecorView();
			int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
			// Exact measure and layout at display size give views real sizes and positions before
			// drawing and before print checks their locations.
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			print(root, w);
			System.out.println("Screenshot: target/start.png");
		} finally {
			host.stop();
		}
	}

	private static void print(View v, int w) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Skips hidden views and views wholly outside the window horizontally, and with them all
		// their children. With w=480, a view at x=480, or at x=-480 with width 480, is skipped.
		if (v.getVisibility() != View.VISIBLE || at[0] >= w || at[0] + v.getWidth() <= 0) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), w);
			}
		}
	}
}
