/*
 * Drives the app under Robolectric from SplashActivity to the game screen. It starts StubServer
 * and posts the sticky connectivity broadcast. Then, for up to 30 seconds, it advances the main
 * looper, builds each activity the app starts and prints a text dump of the current screen. The
 * loop stops once a MainActivity's game view has loaded a URL. print gathers the visible texts,
 * the loaded game URL, the showing dialog and the latest toast. Only when that text changes does
 * it save a PNG of the window under target/screens.
 */
package rendavik.cs.com.rendavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import stubserver.StubServer;

/**
 * The start: runs the app under Robolectric from SplashActivity against the stand-in server, doing
 * the host's part only: it runs the clock, starts each activity the app asks for, sends the system's
 * sticky connectivity broadcast, and prints each screen and saves a PNG of it under target/screens.
 * Run alone with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Counter for PNG file names. It is incremented before use, so the first file is
     * 01-<Activity>.png.
     */
    private int shot;
    /**
     * Text of the last printed screen. print skips any screen equal to it, so a still screen is
     * printed and saved only once.
     */
    private String lastScreen = "";

    @Test
    public void start() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Sent before the first activity, so a receiver registered later still gets it as a sticky
        // broadcast.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A wall-clock limit of 30 seconds. Each pass idles 100 ms of looper time and sleeps 10
        // ms, which gives background threads real time to answer.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            // An intent with a component names an activity, which is built in place of the current
            // one. An implicit intent, such as a view intent for a link, is only logged and not
            // started.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Prints the outgoing activity first, so its last screen is recorded before it is
                // replaced.
                print(activity);
                // The started intent is passed in, so the new activity sees the extras and data it
                // was sent.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else if (next != null) {
                System.out.println("[start] the app asks the system to open: " + next);
            }
            print(activity);
            GameWebView game = activity.findViewById(R.id.webview);
            // End condition: a MainActivity whose game view exists and has loaded a URL.
            if (activity instanceof MainActivity && game != null && shadowOf(game).getLastLoadedUrl() != null) {
                break;
            }
        }
    }

    private void print(Activity activity) throws Exception {
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n");
        texts(activity.getWindow().getDecorView(), screen);
        GameWebView game = activity.findViewById(R.id.webview);
        // Only the URL is printed. texts does not walk into the game view.
        if (game != null && shadowOf(game).getLastLoadedUrl() != null) {
            screen.append("game view: ").append(shadowOf(game).getLastLoadedUrl()).append('\n');
        }
        // Only the most recently created dialog is checked. An older dialog that is still showing
        // is not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append("dialog ").append(dialog.getClass().getSimpleName()).append(":\n");
            if (dialog instanceof AlertDialog) {
                screen.append("  ").append(shadowOf((AlertDialog) dialog).getTitle()).append(" / ")
                        .append(shadowOf((AlertDialog) dialog).getMessage()).append('\n');
            }
            texts(dialog.getWindow().getDecorView(), screen);
        }
        if (ShadowToast.getLatestToast() != null) {
            screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // The comparison runs before the saved line is appended, so an unchanged screen is neither
        // printed nor saved again.
        if (screen.toString().equals(lastScreen)) {
            return;
        }
        lastScreen = screen.toString();
        // When a dialog is showing, its own window is drawn instead of the activity, because the
        // dialog has a separate decor view.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        // For example, the third changed screen, shown in MainActivity, is written to
        // target/screens/03-MainActivity.png.
        File png = new File("target/screens", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        png.getParentFile().mkdirs();
        // A window not yet laid out has zero size, and createBitmap would throw for it. Such a
        // screen is printed without a PNG, but the counter has already advanced.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            screen.append("saved: ").append(png).append('\n');
        }
        System.out.print(screen);
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(((TextView) view).getText()).append("]\n");
        }
        // GameWebView is a ViewGroup, but its children are not walked, so the dump lists only
        // native views.
        if (view instanceof ViewGroup && !(view instanceof GameWebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
