package beltetia.mobile.android.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.HostServer;

/**
 * The host's side of a test: the web service stand-in on the port that R.string.host names, fed with
 * the files a test writes, streams made playable, and the main looper run while the app's threads work.
 */
public final class TestHost {

	public static final int PORT = 8080;

	public final File dir;
	private final FileLock lock;
	public final HostServer server;

	public TestHost() throws IOException {
		// one host at a time on this machine (the port is fixed by R.string.host)
		lock = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "beltetia-host.lock"), "rw").getChannel().lock();
		dir = Files.createTempDirectory("host").toFile();
		server = new HostServer(PORT, dir);
	}

	/** A host serving a copy of the given data set (e.g. stubs/data), which put() may change. */
	public TestHost(File data) throws IOException {
		this();
		for (File f : data.listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		}
	}

	public TestHost put(String name, String content) throws IOException {
		Files.write(new File(dir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public void stop() throws IOException {
		server.stop();
		lock.release();
		lock.channel().close();
	}

	/** The host registers a stream URL as a playable data source (the device's part). */
	public static void playable(String url) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	/**
	 * Runs the main looper until the condition holds, while background threads work; each round moves its clock
	 * one frame, so that layout passes (a ViewPager's pages) run.
	 */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
