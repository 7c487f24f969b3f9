/*
 * Shows a full-screen splash image, waits two seconds, then posts the configured game id to a
 * remote config endpoint before moving on to MainActivity. The JSON reply sets switches in shared
 * preferences for first-run permission requests and the storage-permission pop-up, and may store
 * three protocol URLs. When the protocol pop-up is on and the user has not agreed before, a
 * PrivateDialog is shown, and dismissing it records agreement and continues. Every other outcome,
 * including a non-1 status, a parse error or a cancelled request, goes straight to MainActivity
 * and finishes this activity.
 */
package rendavik.cs.com.rendavik;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;
import rendavik.cs.com.rendavik.privateui.PrivateDialog;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends Activity {

    private ImageView imageView;
    private Window window;
    private String TAG = "Splash_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView or Android throws, so it sits at the
        // very start of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideStatusBar(SplashActivity.this);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ChannelUtil.setScreenDirection(this);
        window = getWindow();
        //隐藏状态栏和导航栏
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Immersive sticky keeps the bars hidden: a swipe from the edge shows them briefly and
        // they hide again without clearing these flags.
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
        window.setAttributes(attributes);
        setContentView(R.layout.splash_9377);
        imageView = findViewById(R.id.iv_splash);
        // The splash drawable is looked up by name at runtime through getIdentifier instead of a
        // compiled R reference.
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("splash", "drawable", getPackageName())));
        // The 2000 ms delay is the minimum time the splash shows; the network request then adds
        // its own time before MainActivity opens.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 等待期间已按返回键离开，不再继续
                if (isFinishing()) {
                    return;
                }
                final Map<String, Object> params = new HashMap<>();
                // An empty id still triggers a request, with "0" after the toast, so the flow
                // never stalls on missing configuration.
                String game_id = ChannelUtil.loadConfig(SplashActivity.this);
                L.e(TAG, "gameid:" + game_id);
                if (TextUtils.isEmpty(game_id)) {
                    Toast.makeText(SplashActivity.this, "游戏id不能为空,请在配置中填写", Toast.LENGTH_LONG).show();
                    game_id = "0";
                }
                params.put("game_id", game_id);
                params.put("postfix", "SdkInitDataConfig");
                CSHttpRequestAsyTask.newInstance().doPost("https://api.sdk.example/h5/api.php?m=Sdk&c=Customapi&a=getDataByGid", params, new CSMasterHttpCallBack() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e(TAG, "协议框信息返回：" + response);
                            // Any JSON error, a missing "data" object or a missing key throws and
                            // lands in the catch, which still opens MainActivity, so a malformed
                            // reply does not block the app.
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("status") == 1) {
                                // The first-permission flag is false only when the key is present
                                // and not "1"; for example {"cs_first_permission":"0"} saves
                                // false, while a data object without the key saves true.
                                if (obj.getJSONObject("data").has("cs_first_permission") && !obj.getJSONObject("data").getString("cs_first_permission").equals("1")) {
                                    Log.e(TAG, "首次打开应用，权限申请开关 false：" + response);
                                    SharedPreferenceUtil.savePreference(SplashActivity.this, "yd_first_permission", false);
                                } else {
                                    Log.e(TAG, "首次打开应用，权限申请开关 true：" + response);
                                    SharedPreferenceUtil.savePreference(SplashActivity.this, "yd_first_permission", true);
                                }
                                //保存存储权限弹出开关
                                if (obj.getJSONObject("data").getString("storage_permission").equals("1")) {
                                    SharedPreferenceUtil.savePreference(SplashActivity.this, "yd_pop_permission", true);
                                } else {
                                    SharedPreferenceUtil.savePreference(SplashActivity.this, "yd_pop_permission", false);
                                }
                                if (obj.getJSONObject("data").getString("protocol_pop").equals("1")) {
                                    // The URLs are saved only when the protocol pop-up is on; when
                                    // it is off, any values saved on an earlier run stay as they
                                    // were.
                                    SharedPreferenceUtil.savePreference(SplashActivity.this, "yd_ysxy", obj.getJSONObject("data").getString("privacy_protocol_url"));
                                    SharedPreferenceUtil.savePreference(SplashActivity.this, "yd_yhxy", obj.getJSONObject("data").getString("user_protocol_url"));
                                    SharedPreferenceUtil.savePreference(SplashActivity.this, "yd_etxy", obj.getJSONObject("data").getString("protect_protocol_url"));

                                    // The default of false means the first run shows the dialog;
                                    // once agreement is saved, later launches skip it.
                                    Boolean agreed = (Boolean) SharedPreferenceUtil.getPreference(SplashActivity.this, "cs_is_game_argree", false);
                                    if (agreed) {
                                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                        finish();
                                    } else {
                                        PrivateDialog privateDialog = new PrivateDialog(SplashActivity.this);
                                        privateDialog.show();
                                        // Any dismissal counts as agreement here: whichever way
                                        // the dialog closes, the flag is saved and MainActivity
                                        // starts.
                                        privateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                SharedPreferenceUtil.savePreference(SplashActivity.this, "cs_is_game_argree", true);
                                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                                finish();
                                            }

                                        });
                                    }
                                } else {
                                    //不弹协议，正常进入主页
                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                    finish();
                                }
                            } else {
                                // A status other than 1 skips all preference updates, leaving
                                // values from earlier runs in place.
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled request is handled like a failure, so the user always
                        // reaches MainActivity.
                        Log.e(TAG, "SplashActivity onCancel");
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Called before super.onCreate, so the full-screen flag and layout flags that let content draw
     * under the status bar are set before any content exists; returns early when the activity or
     * its window is null.
     */
    public void hideStatusBar(Activity context) {
        if (context == null) {
            return;
        }
        Window window = context.getWindow();
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The display-cutout field exists from Android P onward; there, content extends into the
        // short-edge cutout area, while older versions leave the attributes unchanged apart from
        // being reapplied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(lp);
    }
}
