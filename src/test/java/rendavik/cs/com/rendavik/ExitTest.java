/*
 * Tests the back key on MainActivity. By default, back opens CSExitDialog, whose wv_exit view
 * shows a quit ad fetched from the server. In H5 page SDK mode, back instead asks for a second
 * press. back calls onKeyDown directly and returns its handled flag.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.CSExitDialog;

/** Leaving the game with the back key. */
public class ExitTest extends AppTest {

    private static boolean back(MainActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backOpensTheExitDialogWithTheQuitAd() throws Exception {
        MainActivity activity = startMain();
        // onKeyDown must report the key as handled, so that back does not fall through to
        // finishing the activity.
        assertTrue(back(activity));
        CSExitDialog dialog = (CSExitDialog) ShadowDialog.getLatestDialog();
        GameWebView ad = dialog.findViewById(R.id.wv_exit);
        // A single ACTION_DOWN is enough here, because the touch listener is called directly
        // rather than through event dispatch.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        shadowOf(ad).getOnTouchListener().onTouch(ad, down);
        // Touching the ad view before the ad answer has arrived opens this page.
        assertEquals("https://m.game-portal.example/", nextStarted().getDataString());
        // Once the ad answer is in, the view holds HTML built around the ad image, and a touch
        // opens the ad's own link.
        waitFor(() -> shadowOf(ad).getLastLoadData() != null);
        assertTrue(shadowOf(ad).getLastLoadData().data.contains("https://login.example/ad/quit.png"));
        // The quit-ad request carries the game id from the config, 1001, as map[title].
        assertTrue(request("postfix=sdk_game_quit").contains("map[title]=1001"));

        shadowOf(ad).getOnTouchListener().onTouch(ad, down);
        assertEquals("https://login.example/ad/quit.html", nextStarted().getDataString());
        // Closing with iv_exit_close only hides the dialog and keeps the game running.
        dialog.findViewById(R.id.iv_exit_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        back(activity);
        // The latest dialog is the one opened by this second back press. Its btn_exit finishes the
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void h5PageSdkModeAsksForASecondBack() throws Exception {
        // A static flag that resetAppState turns off again before the next test.
        Constants.ISH5PAGESDK = true;
        MainActivity activity = startMain();
        back(activity);
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press finishes the activity instead of toasting again.
        back(activity);
        assertTrue(activity.isFinishing());
    }
}
