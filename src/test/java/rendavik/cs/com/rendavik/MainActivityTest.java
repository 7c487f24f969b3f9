/*
 * Tests MainActivity start-up under Robolectric. It covers the network check with its retry
 * dialog, the runtime permission requests and the refusals saved for them, and the login URL built
 * from device values. It also covers the activation request, the fallbacks when the server's
 * aclick4 list is empty or missing, and the game view's asset serving, image long-press and file
 * chooser. Each test builds a fresh activity. startOffline clears the active network first, and
 * save writes to the app's preferences before start. asked and answer read and reply to the last
 * permission request as the system would.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Arrays;
import java.util.Scanner;

import rendavik.cs.com.rendavik.app.GameWebviewClient;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.OaIdUtils;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;

public class MainActivityTest extends AppTest {

    /**
     * The toast the activity shows when the login list yields no URL.
     */
    private static final String FAILED = "请求失败，请检查网络重试!";

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static MainActivity startOffline() {
        // With no active network, the activity shows its retry dialog instead of asking for
        // permissions.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void save(String key, Object value) {
        SharedPreferenceUtil.savePreference(RuntimeEnvironment.getApplication(), key, value);
    }

    private static ShadowActivity.PermissionsRequest asked(Activity activity) {
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** The player's answer, delivered as the system delivers it. */
    private static void answer(Activity activity, ShadowActivity.PermissionsRequest request, int result) {
        // One result per requested name, all with the same answer. For example, the storage
        // request gets two DENIED values.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The answer goes through the activity-result path that Activity uses for permission
        // requests, so the activity's own onRequestPermissionsResult runs as it would on a device.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void noNetworkShowsRetryDialogAndRetryChecksAgain() throws Exception {
        // The default network is kept so it can be restored before retry is pressed.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        MainActivity activity = startOffline();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络异常提示", shadowOf(dialog).getTitle());
        // No permission prompt appears while the network dialog is up.
        assertNull(asked(activity));

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Retry checks the network again. With the network back, the dialog closes and the
        // phone-state request follows once the looper idles.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked(activity).requestedPermissions);
    }

    @Test
    public void gameViewServesAssetFiles() throws Exception {
        MainActivity activity = startOffline();
        GameWebviewClient client = (GameWebviewClient) shadowOf(game(activity)).getWebViewClient();
        // Asked for by a page URL, cs_config.properties is answered from the bundled file, and the
        // offline start shows that this needs no network.
        WebResourceResponse response = client.shouldInterceptRequest(game(activity), "https://login.example/cs_config.properties");
        // The \A delimiter makes Scanner return the whole stream as one token.
        assertTrue(new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next().contains("game_id=1001"));
    }

    @Test
    public void loginUrlAndActivationCarryDeviceValues() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("860000000000001");
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        // The permission is already granted, so no request is made, and the device id and carrier
        // set above go into the login URL.
        MainActivity activity = loggedIn();

        assertNull(asked(activity));
        // The URL is compared as a whole, so parameter order and every value matter.
        // device_network reads mobile under Robolectric's default network.
        assertEquals("https://login.example/h5/login.php?gid=1001&device_imei=860000000000001&referer=rendavik_01"
                + "&lm=rendavik_01&device_carrier=Carrier&device_model=robolectric&device_network=mobile"
                + "&device_os=android&game=1001&platform=3&devices_oaid=" + OaIdUtils.getOAID(), loaded(activity));
        // The aclick4 request names the package as map[title].
        assertTrue(request("postfix=aclick4").contains("map[title]=rendavik.cs.com.rendavik"));
        // The welcome image is hidden once the login page loads.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_welcome).getVisibility());
        for (String bridge : new String[]{"AndroidUtils", "MasterSDK", "DownloadGame", "PrtScFun", "QQPay", "Contact"}) {
            assertNotNull(bridge, shadowOf(game(activity)).getJavascriptInterface(bridge));
        }
        // Calling the SSL error hook with a null error must not throw, and mixed content stays at
        // NEVER_ALLOW.
        shadowOf(game(activity)).getWebViewClient().onReceivedSslError(game(activity), new SslErrorHandler(), null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, game(activity).getSettings().getMixedContentMode());
        // Activation is sent in the background, so the test waits for it before reading the
        // request.
        waitFor(() -> request("a=active") != null);
        String active = request("a=active");
        assertTrue(active, active.contains("game_id=1001") && active.contains("device_imei=860000000000001")
                && active.contains("devices_oaid=" + OaIdUtils.getOAID()) && active.contains("referer=rendavik_01"));
    }

    @Test
    public void permissionAnswersLeadToStorageRequestAndActivation() throws Exception {
        MainActivity activity = startMain();
        ShadowActivity.PermissionsRequest phone = asked(activity);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, phone.requestedPermissions);
        // An empty result, as from a cancelled prompt, must not store a refusal.
        activity.onRequestPermissionsResult(phone.requestCode, new String[0], new int[0]);
        assertEquals(false, SharedPreferenceUtil.getPreference(activity, "h5_refuse_read_phone_permission", false));

        // A real denial stores the refusal and moves on to the two storage permissions. It also
        // saves an id under randomIMEI, starting with 9377-, which activation sends as
        // device_imei.
        answer(activity, phone, PackageManager.PERMISSION_DENIED);
        assertEquals(true, SharedPreferenceUtil.getPreference(activity, "h5_refuse_read_phone_permission", false));
        ShadowActivity.PermissionsRequest storage = asked(activity);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                storage.requestedPermissions);
        String imei = (String) SharedPreferenceUtil.getPreference(activity, "randomIMEI", "");
        assertTrue(imei, imei.startsWith("9377-"));
        waitFor(() -> request("a=active") != null);
        assertTrue(request("a=active").contains("device_imei=" + imei));

        // Denying storage stores its own refusal flag, separate from the phone one.
        answer(activity, storage, PackageManager.PERMISSION_DENIED);
        assertEquals(true, SharedPreferenceUtil.getPreference(activity, "h5_refuse_read_write_storage_permission", false));
    }

    @Test
    public void storedSwitchesAndRefusalsRuleThePermissionRequest() throws Exception {
        // Order matters here, since each start reads the values saved so far. A past refusal alone
        // suppresses the request. yd_pop_permission true brings it back, and yd_first_permission
        // false turns it off again.
        save("h5_refuse_read_phone_permission", true);
        assertNull("refused before, no reminder", asked(startMain()));
        // Lets the first start's activation request finish before the next activity starts.
        waitFor(() -> request("a=active") != null);
        save("yd_pop_permission", true);
        assertNotNull("refused before, reminder allowed", asked(startMain()));
        save("yd_first_permission", false);
        assertNull("server switched requests off", asked(startMain()));
    }

    @Test
    public void emptyListLoadsSavedUrlElseFailedAnswersShowWelcome() throws Exception {
        // "[]" is an empty list, and no login URL is saved. The failure toast therefore shows, and
        // the welcome image stays over a hidden game view.
        serve("aclick4", "[]");
        MainActivity activity = startMain();
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_welcome).getVisibility());
        assertEquals(View.GONE, game(activity).getVisibility());

        // A URL saved under loginUrl is used when the list gives none, and the bridges are still
        // added.
        save("loginUrl", "https://login.example/h5/login.php?saved=1");
        activity = loggedIn();
        assertEquals("https://login.example/h5/login.php?saved=1", loaded(activity));
        assertNotNull(shadowOf(game(activity)).getJavascriptInterface("AndroidUtils"));

        // With no aclick4 answer at all, a 404, the same failure path runs. The toast is reset so
        // the wait sees a new one and not the earlier toast.
        serve("aclick4", null);
        ShadowToast.reset();
        activity = startMain();
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_welcome).getVisibility());
    }

    @Test
    public void olderVersionLoadsTheUpdate() throws Exception {
        // With ext1 of 2 and ext8 set, the game view loads the ext8 package instead of the ext4
        // page and adds no bridges.
        serve("aclick4", new JSONArray("[{\"ext1\":\"2\",\"ext3\":\"x\",\"ext4\":\"https://login.example/h5/?a=1\","
                + "\"ext8\":\"https://login.example/download/new.apk\"}]"));
        MainActivity activity = loggedIn();
        assertEquals("https://login.example/download/new.apk", loaded(activity));
        assertNull(shadowOf(game(activity)).getJavascriptInterface("AndroidUtils"));
    }

    @Test
    public void h5PageSdkModeAsksForItsOwnLoginUrl() throws Exception {
        Constants.ISH5PAGESDK = true;
        MainActivity activity = loggedIn();
        // In H5 page SDK mode the aclick2 request is sent with this encoded name value.
        assertTrue(request("postfix=aclick2").contains("name=%E6%B8%B8%E6%88%8F%E5%90%AF%E5%8A%A8HA2"));
        // The login URL gains sdk=h5 and drops platform=3. The Contact bridge is left out, while
        // AndroidUtils is still added.
        assertTrue(loaded(activity).startsWith("https://login.example/h5/login.php?gid=1001&sdk=h5&device_imei="));
        assertFalse(loaded(activity).contains("platform=3"));
        assertNull(shadowOf(game(activity)).getJavascriptInterface("Contact"));
        assertNotNull(shadowOf(game(activity)).getJavascriptInterface("AndroidUtils"));
    }

    @Test
    public void longPressOnAnImageSavesIt() throws Exception {
        MainActivity activity = startMain();
        // An unknown hit type is not handled, so the long press returns false and no menu opens.
        shadowOf(game(activity)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        View.OnLongClickListener longPress = shadowOf(game(activity)).getOnLongClickListener();
        assertFalse(longPress.onLongClick(game(activity)));

        // For an image data URL, choosing the first menu item saves the image. The toast text
        // after its prefix is the saved file's path.
        shadowOf(game(activity)).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,iVBORw0KGgo="));
        assertTrue(longPress.onLongClick(game(activity)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至"));
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存至".length()));
        assertTrue(saved.getName().endsWith(".png"));
        // The length confirms that the decoded image bytes were written, not the URL text.
        assertEquals(8, saved.length());
    }

    @Test
    public void fileChooserPicksAnImageForThePage() throws Exception {
        MainActivity activity = startMain();
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> picked[0] = value;
        // The chrome client is called with null params and must still start the image picker with
        // request code 10001.
        shadowOf(game(activity)).getWebChromeClient().onShowFileChooser(game(activity), callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, chooser.requestCode);
        assertEquals("image/*", chooser.intent.getType());

        Uri image = Uri.parse("content://media/external/images/1");
        // receiveResult routes the picked image through the activity's onActivityResult. That
        // result must reach the page callback as a one-element array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked[0]);
    }
}
