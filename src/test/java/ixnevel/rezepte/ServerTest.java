package ixnevel.rezepte;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import recipeserver.RecipeServer;

/**
 * Runs the app in Robolectric against the recipe-server stand-in (stubs/server), which the JVM's
 * proxy settings (pom.xml) send every HTTP request of the app to.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        RecipeServer.start(Integer.getInteger("http.proxyPort"));
    }

    /** Runs the main looper until the answers of the app's background requests have arrived. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
