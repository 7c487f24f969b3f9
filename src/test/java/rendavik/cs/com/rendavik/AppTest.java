package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.common.Constants;
import stubserver.StubServer;

/** Base of the tests: the stand-in server with its own data, the clock, and a running MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String DEFAULT_DATA = System.getProperty("stub.data");

    @Before
    public void resetAppState() throws Exception {
        StubServer.start();
        StubServer.REQUESTS.clear();
        System.setProperty("stub.data", DEFAULT_DATA);
        Constants.ISH5PAGESDK = false;
        Constants.LOGIN_TYPE = 0;
    }

    /** The server answers key with answer from now on (null: it has no answer, 404). */
    static void serve(String key, Object answer) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"))),
                StandardCharsets.UTF_8));
        data.remove(key);
        if (answer != null) {
            data.put(key, answer);
        }
        File file = File.createTempFile("stub-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.data", file.getPath());
    }

    /** Runs the main looper until done, as the app's AsyncTasks answer on it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The first request the server got that holds part, or null. */
    static String request(String part) {
        synchronized (StubServer.REQUESTS) {
            for (String request : StubServer.REQUESTS) {
                if (request.contains(part)) {
                    return request;
                }
            }
        }
        return null;
    }

    /** Whether the stand-in SDK with this log tag logged an event holding part. */
    static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the app starts an activity. */
    static Intent awaitStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    static MainActivity startMain() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A MainActivity whose game view has loaded the login answer. */
    static MainActivity loggedIn() throws InterruptedException {
        final MainActivity activity = startMain();
        waitFor(() -> loaded(activity) != null);
        return activity;
    }

    static GameWebView game(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    static String loaded(Activity activity) {
        return shadowOf(game(activity)).getLastLoadedUrl();
    }
}
