package cn.lorvaria.thunderfighterassist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portalstub.PortalServer;

/**
 * Base of the tests: each test runs the app against a fresh portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
	/**
	 * Tests that restart the portal replace this, so stopPortal stops whichever one is current.
	 */
	protected PortalServer portal;

	@Rule
	public TemporaryFolder imageFolder = new TemporaryFolder();

	@Before
	public void startPortal() throws Exception {
		portal = PortalServer.start();
		// Each test caches images in its own folder, so cached files never carry over between
		// tests.
		MainApplication.IMAGE_CACHE.setCacheFolder(imageFolder.getRoot().getPath());
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/**
	 * Runs the main looper, where the app's network answers arrive, until the condition holds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten seconds at most, then the test fails.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The pause lets background network threads post their answers before the next idle.
			Thread.sleep(10);
		}
	}
}
