/*
 * Tests SplashActivity: after its two-second wait it posts a SdkInitDataConfig request with
 * game_id 1001 and saves the permission switches from the answer. It then either opens
 * MainActivity at once or first shows a PrivateDialog whose agree button opens MainActivity and
 * saves the agreement. serveSettings sets what the stub server answers, and pref reads what the
 * newest splash saved. Failed or status-0 answers still open MainActivity.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import rendavik.cs.com.rendavik.privateui.PrivateDialog;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;

public class SplashActivityTest extends AppTest {

    /**
     * Replaced on every startSplash call, so pref reads through the newest activity.
     */
    private SplashActivity splash;

    /** Starts the splash and runs its 2 s wait. */
    private void startSplash() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper clock on by 2000 ms so the work the splash delays has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    private Object pref(String key, Object def) {
        return SharedPreferenceUtil.getPreference(splash, key, def);
    }

    /**
     * Builds a status-1 answer with the given protocol_pop and cs_first_permission,
     * storage_permission "0" and three protocol page URLs, keyed by the postfix that StubServer
     * matches first.
     */
    private static void serveSettings(String protocolPop, String firstPermission) throws Exception {
        serve("SdkInitDataConfig", new JSONObject().put("status", 1).put("data", new JSONObject()
                .put("cs_first_permission", firstPermission).put("storage_permission", "0")
                .put("protocol_pop", protocolPop)
                .put("privacy_protocol_url", "https://login.example/p.html")
                .put("user_protocol_url", "https://login.example/u.html")
                .put("protect_protocol_url", "https://login.example/c.html")));
    }

    @Test
    public void postsSettingsRequestStoresSwitchesAndOpensMain() throws Exception {
        startSplash();
        ImageView image = splash.findViewById(R.id.iv_splash);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        String request = request("postfix=SdkInitDataConfig");
        assertTrue(request, request.contains("/h5/api.php?m=Sdk&c=Customapi&a=getDataByGid"));
        assertTrue(request, request.contains("game_id=1001"));
        // The defaults are false, so true here shows the splash saved true for both switches.
        assertEquals(true, pref("yd_first_permission", false));
        assertEquals(true, pref("yd_pop_permission", false));
        assertTrue(splash.isFinishing());
        // With the default server data, no dialog is ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyDialogLinksAndAgreement() throws Exception {
        serveSettings("1", "0");
        startSplash();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivateDialog);
        // The defaults are true here, so false shows the splash saved false.
        assertEquals(false, pref("yd_first_permission", true));
        assertEquals(false, pref("yd_pop_permission", true));

        dialog.findViewById(R.id.tv_yhxy).performClick();
        Intent link = nextStarted();
        // The user-protocol link opens u.html from the answer as the started intent's data.
        assertEquals("https://login.example/u.html", link.getDataString());

        dialog.findViewById(R.id.btn_agree).performClick();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(true, pref("cs_is_game_argree", false));

        // A second start goes straight on.
        startSplash();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The latest dialog is still the first one, so the second start showed no new one once the
        // agreement was saved.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeClosesTheAppWithoutAgreeing() throws Exception {
        serveSettings("1", "1");
        startSplash();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(splash.isFinishing());
        // The dialog stays showing even though the activity is finishing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(false, pref("cs_is_game_argree", false));
        // Nothing was started, so no MainActivity follows a refusal.
        assertNull(nextStarted());
    }

    @Test
    public void failedRequestOpensMainAtOnce() throws Exception {
        // Even with a null answer, MainActivity opens, and the request is still recorded.
        serve("SdkInitDataConfig", null);
        startSplash();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertNotNull(request("postfix=SdkInitDataConfig"));

        // A status-0 answer is treated the same way and also opens MainActivity.
        serve("SdkInitDataConfig", new JSONObject().put("status", 0));
        startSplash();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }
}
