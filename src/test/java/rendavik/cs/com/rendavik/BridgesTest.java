/*
 * Tests the JavaScript interfaces that the game view registers. Each interface is called directly
 * on a signed-in MainActivity. The effects are checked through Robolectric shadows, the StubServer
 * request log and the SDK log tags. Before each test, the phone-state permission is granted, the
 * activity is brought to a loaded login page, and the AndroidUtils interface is kept in js. bridge
 * fetches any other interface by name. Effects that wait on a server answer are awaited with
 * waitFor or awaitStarted, since those answers arrive on the main looper.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import rendavik.cs.com.rendavik.app.CSContact;
import rendavik.cs.com.rendavik.app.CSDownloadGame;
import rendavik.cs.com.rendavik.app.CopyCard;
import rendavik.cs.com.rendavik.app.JSUtils;
import rendavik.cs.com.rendavik.app.WXWebViewActivity;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.DeviceUuidUtil;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;

/** The game page's bridges, called as the page calls them on a running MainActivity. */
public class BridgesTest extends AppTest {

    private MainActivity activity;
    private JSUtils js;

    @Before
    public void startGame() throws Exception {
        // Granted before start, so the activity makes no permission request and the device-id
        // lookup in getAndroidInfo is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // loggedIn returns only after the game view has loaded the login answer, so every bridge
        // is registered by then.
        activity = loggedIn();
        js = (JSUtils) bridge("AndroidUtils");
    }

    /**
     * Returns the object registered on the game view under this JavaScript name, as the page would
     * see it.
     */
    private Object bridge(String name) {
        return shadowOf(game(activity)).getJavascriptInterface(name);
    }

    @Test
    public void trackingEventsReachTheAdSdks() throws Exception {
        // A single register call must reach every one of the five log tags checked below.
        js.todayCollectRegister();
        for (String tag : new String[]{"ToutiaoSDK", "BaiduSDK", "GDTSDK", "KuaishouSDK", "GismSDK"}) {
            assertTrue(tag, logged(tag, "register"));
        }
        // submitUserInfo reads the event field to choose the SDK call and passes the matching
        // field along, for example name=Hero for create_role and level=12 for level_role.
        js.submitUserInfo("{\"event\":\"create_role\",\"name\":\"Hero\"}");
        assertTrue(logged("KuaishouSDK", "createRole name=Hero"));
        js.submitUserInfo("{\"event\":\"level_role\",\"level\":\"12\"}");
        assertTrue(logged("GismSDK", "levelUp level=12"));
        // Text that is not JSON must not throw. The test passes only if this call returns
        // normally.
        js.submitUserInfo("not json");
        js.CollectUserRoleInfo("Hero");
        // CollectUserRoleInfo both stores the name under tt_username and sets it as the unique
        // user id in the SDK log.
        assertEquals("Hero", SharedPreferenceUtil.getPreference(activity, "tt_username", ""));
        assertTrue(logged("ToutiaoSDK", "setUserUniqueID Hero"));
    }

    @Test
    public void qqAndWeChatSignInLoadTheirLoginUrls() throws Exception {
        // Built before sign-in. The current page URL, URL-encoded, is expected as the forward
        // parameter at the end of both login URLs.
        String forward = "&_9377_forward=" + URLEncoder.encode(loaded(activity), "utf-8");
        js.QQLogin();
        // Idling runs any page load posted to the main looper before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded(activity).startsWith("http://login.example/api/qq.php?_qq_action=login&access_token="));
        assertTrue(loaded(activity).endsWith("&appid=1100000001" + forward));
        // The chosen sign-in is recorded in Constants.LOGIN_TYPE. resetAppState sets it back to 0
        // before each test.
        assertEquals(1, Constants.LOGIN_TYPE);
        // switchAccount after this sign-in must log the matching logout.
        js.switchAccount();
        assertTrue(logged("ThirdPartyLogin", "qqLogout"));

        js.WXLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded(activity).startsWith("http://login.example/api/wx_login.php?_wx_action=login&access_token="));
        assertTrue(loaded(activity).endsWith("&appid=wx1000000000000001&scope=snsapi_userinfo&mini=0" + forward));
    }

    @Test
    public void androidInfoAnswersTheDeviceAsJson() throws Exception {
        // The shadow telephony manager answers this id, and getAndroidInfo must return it as IMEI.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        JSONObject info = new JSONObject(js.getAndroidInfo());
        assertEquals("860000000000001", info.getString("IMEI"));
        assertEquals(DeviceUuidUtil.getInstance(activity).getDeviceUuid(), info.getString("uuid"));
        // The device model reported under Robolectric.
        assertEquals("robolectric", info.getString("model"));
        // Only the presence of these keys is checked, since their values depend on the host.
        assertTrue(info.has("macAdress") && info.has("brand") && info.has("os"));
    }

    @Test
    public void jumpsOpenAnAppTheLinkOrTheDownload() throws Exception {
        // A plain link is started at once, so nextStarted reads it without waiting.
        js.jumpBrowser("https://login.example/news");
        assertEquals("https://login.example/news", nextStarted().getDataString());
        js.jumpQQ("12345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345&version=1", nextStarted().getDataString());

        // No activity resolves the rdgame scheme yet. The bridge therefore asks the server for a
        // download URL, and opens it only when the answer arrives.
        js.jumpBrowser("rdgame://open", "com.example.game");
        assertEquals("https://login.example/download/rendavik.apk", awaitStarted().getDataString());
        // request returns the first logged request holding the text. The package name must travel
        // with that request.
        assertTrue(request("a=getDownloadUrl").contains("package_name=com.example.game"));

        // Registering an app for the scheme intent makes it resolvable, so the same call now opens
        // the scheme link directly.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.game";
        app.activityInfo.name = "Main";
        Intent scheme = new Intent(Intent.ACTION_VIEW, Uri.parse("rdgame://open"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(scheme, app);
        js.jumpBrowser("rdgame://open", "com.example.game");
        assertEquals("rdgame://open", nextStarted().getDataString());
    }

    @Test
    public void qqGroupOpensTheServersGroupKey() throws Exception {
        // With an empty argument, the group key comes from the server's qq_group answer. The
        // opened link ends with it, URL-encoded, since %26k%3D is the encoded form of &k=.
        js.jumpQQGroup("");
        assertTrue(awaitStarted().getDataString().endsWith("%26k%3Dgroup1001key"));
        assertTrue(request("/api/qq_group.php?game=rendavik").endsWith("game=rendavik"));

        // An empty server answer makes the bridge show its no-group toast instead of opening a
        // link.
        serve("/api/qq_group.php", "");
        js.jumpQQGroup("");
        waitFor(() -> "游戏暂未创建QQ群".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadCopyAndContactBridges() throws Exception {
        // Removing the getDownloadUrl answer makes the server reply 404, so the bridge shows its
        // download failure toast.
        serve("getDownloadUrl", null);
        ((CSDownloadGame) bridge("DownloadGame")).getGameUrl("com.example.game");
        waitFor(() -> "获取下载地址失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        ((CopyCard) bridge("PrtScFun")).copyCard("GIFT-123");
        // The copied text must be the first clip item, and the confirmation toast follows at once
        // without waiting.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        String link = "https://admin.qidian.qq.com/template/blue/wpa/link.html?k=1";
        ((CSContact) bridge("Contact")).openContact(link);
        // The contact bridge starts WXWebViewActivity with the link rather than a browser.
        // Building that activity from the same intent shows that it loads the link and shows its
        // rl_cancel view.
        Intent contact = nextStarted();
        assertEquals(WXWebViewActivity.class.getName(), contact.getComponent().getClassName());
        WXWebViewActivity page = Robolectric.buildActivity(WXWebViewActivity.class, contact).setup().get();
        assertEquals(link, loaded(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_cancel).getVisibility());
    }
}
