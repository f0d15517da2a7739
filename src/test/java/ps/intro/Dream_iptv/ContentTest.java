package ps.intro.Dream_iptv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import server.ContentServer;

/**
 * Runs the content server stand-in with stubs/catalog.json and points the app at it, on a TV-sized
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public abstract class ContentTest {
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server. Its url is stored before any screen makes a request.
        server = ContentServer.start("stubs/catalog.json", 0);
        // commit writes synchronously, so the url is in place before the first request.
        AppHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("SP_VAR_SERVER_URL", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, as the answers of ContentApi arrive.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Sleeping gives worker threads time, and
        // idle runs the answers they posted, which wait until the main looper is idled.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }
}
