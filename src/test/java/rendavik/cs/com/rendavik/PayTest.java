/*
 * Tests the payment paths that the game page's script drives through the "QQPay" object the
 * logged-in MainActivity's game view exposes. getPayUrl opens a WebViewActivity and showPayDialog
 * opens a CSPayDialog. The tests call each page's WebViewClient directly to check which links the
 * page loads itself, which it hands to another app as an intent's data, and when the page or
 * dialog closes. The last test counts log lines from the ad SDK stubs to check that each paid
 * order is reported only once across order queries.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.app.CSPay;
import rendavik.cs.com.rendavik.app.CSPayDialog;
import rendavik.cs.com.rendavik.app.CSQQPay;
import rendavik.cs.com.rendavik.app.WXWebViewActivity;
import rendavik.cs.com.rendavik.app.WebViewActivity;
import rendavik.cs.com.rendavik.common.Constants;

/** Paying, started as the game page starts it. */
public class PayTest extends AppTest {

    /**
     * The order page handed to getPayUrl and showPayDialog; loaded pages are compared against it,
     * and its host is one that StubServer answers for.
     */
    private static final String PAY_URL = "https://api.sdk.example/pay/order.php?id=1";

    private MainActivity activity;

    @Before
    public void startGame() throws Exception {
        // Granted on the application before loggedIn builds the activity, so permission checks
        // made while the game starts already see it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = loggedIn();
    }

    /**
     * The object registered on the game view for JavaScript under "QQPay", so tests call it as the
     * page script would; the cast fails if another type sits there.
     */
    private CSQQPay qqPay() {
        return (CSQQPay) shadowOf(game(activity)).getJavascriptInterface("QQPay");
    }

    /**
     * Requires getPayUrl to start WebViewActivity next, then runs that activity through setup with
     * the same intent so its view has loaded the URL.
     */
    private WebViewActivity openPayPage() {
        qqPay().getPayUrl(PAY_URL);
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /**
     * Calling this client's shouldOverrideUrlLoading stands in for the page navigating to a link.
     */
    private static WebViewClient client(GameWebView view) {
        return shadowOf(view).getWebViewClient();
    }

    @Test
    public void payPageHandlesThePayLinks() throws Exception {
        WebViewActivity page = openPayPage();
        assertEquals(PAY_URL, loaded(page));
        String qr = "https://myun.tenpay.com/mqq/pay/qrcode.html?t=1";
        client(game(page)).shouldOverrideUrlLoading(game(page), qr);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_cancel).getVisibility());
        assertEquals(qr, loaded(page));
        // The QR page gets no "Pay" bridge; reloading PAY_URL in the next step is what registers
        // it.
        assertNull(shadowOf(game(page)).getJavascriptInterface("Pay"));
        client(game(page)).shouldOverrideUrlLoading(game(page), PAY_URL);
        assertNotNull(shadowOf(game(page)).getJavascriptInterface("Pay"));
        client(game(page)).shouldOverrideUrlLoading(game(page), "weixin://wap/pay?prepay=1");
        assertEquals("weixin://wap/pay?prepay=1", nextStarted().getDataString());
        assertTrue(page.isFinishing());

        page = openPayPage();
        client(game(page)).shouldOverrideUrlLoading(game(page), "alipays://platformapi/startapp?x=1");
        assertEquals("alipays://platformapi/startapp?x=1", nextStarted().getDataString());
        assertTrue(page.isFinishing());

        page = openPayPage();
        // Request code 1 with a "SUCCESS" resultCode extra gives the success toast and closes the
        // page.
        shadowOf(page).callOnActivityResult(1, 0, new Intent().putExtra("resultCode", "SUCCESS"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        page = openPayPage();
        shadowOf(page).callOnActivityResult(1, 0, new Intent());
        // With no extra, after the pay page and then MainActivity get the result, the latest toast
        // is the cancel text.
        shadowOf(activity).callOnActivityResult(1, 0, new Intent());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payBridgeOpensWeChatPayAndClosesThePayPage() throws Exception {
        WebViewActivity page = openPayPage();
        CSPay pay = (CSPay) shadowOf(game(page)).getJavascriptInterface("Pay");
        String wxUrl = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        // The second argument comes back as the WeChat page's referer header, and that page hides
        // the cancel bar.
        pay.wxPay(wxUrl, "https://login.example/");
        Intent intent = nextStarted();
        assertEquals(WXWebViewActivity.class.getName(), intent.getComponent().getClassName());
        WXWebViewActivity wxPage = Robolectric.buildActivity(WXWebViewActivity.class, intent).setup().get();
        assertEquals(wxUrl, loaded(wxPage));
        assertEquals("https://login.example/", shadowOf(game(wxPage)).getLastAdditionalHttpHeaders().get("referer"));
        assertEquals(View.GONE, wxPage.findViewById(R.id.rl_cancel).getVisibility());

        // Other wx.tenpay.com pages return false, so the WebView loads them itself.
        assertFalse(client(game(wxPage)).shouldOverrideUrlLoading(game(wxPage), "https://wx.tenpay.com/next"));
        client(game(wxPage)).shouldOverrideUrlLoading(game(wxPage), "weixin://wap/pay?prepay=1");
        assertEquals("weixin://wap/pay?prepay=1", nextStarted().getDataString());
        assertTrue(wxPage.isFinishing());
        // Reaching last_server.php on the login host in the WeChat page also finishes the pay page
        // that opened it.
        client(game(wxPage)).shouldOverrideUrlLoading(game(wxPage), "https://login.example/last_server.php");
        assertTrue(page.isFinishing());

        page = openPayPage();
        ((CSPay) shadowOf(game(page)).getJavascriptInterface("Pay")).closePay();
        // The looper is idled so that any work closePay posted to the main thread runs before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void payDialogShowsThePayUrlOverTheGame() throws Exception {
        // The dialog's wv_pay view follows the same link rules as the pay page; an alipays link
        // also dismisses the dialog.
        qqPay().showPayDialog(PAY_URL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CSPayDialog && dialog.isShowing());
        GameWebView view = dialog.findViewById(R.id.wv_pay);
        assertEquals(PAY_URL, shadowOf(view).getLastLoadedUrl());
        client(view).shouldOverrideUrlLoading(view, "https://myun.tenpay.com/mqq/pay/qrcode.html?t=1");
        assertNull(shadowOf(view).getJavascriptInterface("Pay"));
        client(view).shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?x=1");
        assertEquals("alipays://platformapi/startapp?x=1", nextStarted().getDataString());
        assertFalse(dialog.isShowing());

        qqPay().showPayDialog(PAY_URL);
        dialog = ShadowDialog.getLatestDialog();
        ((CSPay) shadowOf((GameWebView) dialog.findViewById(R.id.wv_pay)).getJavascriptInterface("Pay")).closePay();
        // No looper idle is needed here: the dialog is already dismissed when closePay returns.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void orderQueryReportsEachPaidOrderOnce() throws Exception {
        // Set before startMain so the activity it starts runs the order query.
        Constants.ISH5PAGESDK = true;
        startMain();
        // The first answered query reports order A1001 with money 6 to the Toutiao and Kuaishou
        // stubs, but A1002 is never reported.
        waitFor(() -> queriesAnswered() == 1);
        assertTrue(request("a=queryOrder").contains("game_id=1001"));
        assertTrue(logged("ToutiaoSDK", "purchase orderId=A1001 money=6"));
        assertTrue(logged("KuaishouSDK", "purchase money=6"));
        assertFalse(logged("ToutiaoSDK", "A1002"));

        openPayPage();
        // Opening the pay page leads to a second answered query, yet Toutiao still has one
        // purchase line, so an order already reported is skipped.
        waitFor(() -> queriesAnswered() == 2);
        assertEquals(1, ShadowLog.getLogsForTag("ToutiaoSDK").stream().filter(i -> i.msg.contains("purchase")).count());
    }

    /**
     * Answered queries are counted from OrderUtils log lines that start with "订单查询：".
     */
    private static long queriesAnswered() {
        return ShadowLog.getLogsForTag("OrderUtils").stream().filter(i -> i.msg.startsWith("订单查询：")).count();
    }
}
