/*
 * Hosts a full-screen game WebView and runs its start-up sequence. onCreate sets up the window: no
 * title, screen kept on, immersive flags, and an optional cutout mode driven by the cs_fullScreen
 * metadata. It then inflates the layout, configures the WebView and checks connectivity. Only when
 * a connection exists does reallInit run; otherwise a dialog that cannot be dismissed loops back
 * through the same check. reallInit loads the game and channel ids, may request phone-state
 * permission, and reports activation either at once or from onRequestPermissionsResult. A network
 * observer starts the login page once, and lifecycle callbacks forward resume, pause and destroy
 * to the WebView and the SDK helper classes.
 */
package rendavik.cs.com.rendavik;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import rendavik.cs.com.rendavik.GameWebView.GameWebView;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSExitCallback;
import rendavik.cs.com.rendavik.http.NetworkChange;
import rendavik.cs.com.rendavik.impl.ImageDowload;
import rendavik.cs.com.rendavik.util.BaiduDataUtils;
import rendavik.cs.com.rendavik.util.CSDataUtils;
import rendavik.cs.com.rendavik.util.CSExitDialog;
import rendavik.cs.com.rendavik.util.CSOAIDCallBack;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.ConfigUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.GDTSDKUtil;
import rendavik.cs.com.rendavik.util.GismSDKUtil;
import rendavik.cs.com.rendavik.util.KeyBoardListener;
import rendavik.cs.com.rendavik.util.KuaishouSDKUtil;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.LoginUtils;
import rendavik.cs.com.rendavik.util.NetworkUtil;
import rendavik.cs.com.rendavik.util.OaIdUtils;
import rendavik.cs.com.rendavik.util.OrderUtils;
import rendavik.cs.com.rendavik.util.ScrnFitUtil;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.TTChannelUtils;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtils;
import rendavik.cs.com.rendavik.util.WebViewUpload;
import rendavik.cs.com.rendavik.util.WebViewUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class MainActivity extends Activity {


    /**
     * Cached after super.onCreate and used only to apply the sticky immersive flags.
     */
    private Window _window;

    public static String Tag = "MainActivity";

    /**
     * Set in onCreate before setContentView to this same activity. The WebView settings helper and
     * the order query receive it.
     */
    protected Activity mContext;

    private AudioManager audioManager;

    private AudioManager.OnAudioFocusChangeListener listener;

    private String channel;

    /**
     * Kept so that onActivityResult can hand image-picker results back to the chrome client
     * installed on the WebView.
     */
    private WebViewUpload chromeClient;

    /**
     * Stays null until onCreate finds it in the layout. The resume, pause and destroy callbacks
     * all act on it.
     */
    private GameWebView contentWebView = null;

    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 means
     * the first press always exceeds the 2000 ms window and only shows the hint.
     */
    private long exitTime = 0;

    /**
     * Loaded by ChannelUtil.loadConfig in reallInit. An empty value makes reallInit stop early, so
     * there is no permission request, activation report, SDK setup or network observer.
     */
    private String gameId;

    /**
     * Channel id from TTChannelUtils, also copied into Constants.CHANNID. It is passed to login,
     * activation and SDK initialisation.
     */
    private String referer;

    /**
     * Device id used for activation and login. reallInit assigns it when no permission request is
     * pending; otherwise onRequestPermissionsResult assigns it.
     */
    private String  device_imei;

    private LinearLayout am_ll;

    private FrameLayout frameLayout;

    private ImageView iv_welcome;

    private TextView tv_fit;

    /**
     * Becomes true after the first connect callback, so later Wi-Fi or mobile reconnections do not
     * start the login page a second time.
     */
    private boolean isOpenLogin = false;

    /**
     * Acts only when the cs_fullScreen metadata flag is true and both the activity and its window
     * exist. It sets the fullscreen window flag plus layout flags that let content extend under
     * the status bar.
     */
    public void hideStatusBar(Activity activity) {
        boolean isStatusBar = ConfigUtil.getMetaDateKV(this, "cs_fullScreen");
        Log.e(MainActivity.Tag,"cs_fullScreen:"+isStatusBar);
        if (isStatusBar) {
            if (activity == null) return;
            Window window = activity.getWindow();
            if (window == null) return;
            // 去掉刘海状态栏显示顶部黑块
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // layoutInDisplayCutoutMode exists only from API 28, where short-edge mode lets the
            // window draw into the cutout. setAttributes then applies the changed attributes to
            // the window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(attributes);
        }
    }

    /**
     * 判断是否有导航栏
     */
    public boolean isNavigationBarShow() {
        // From API 17, compares the real display height with the usable height; any difference
        // counts as a bar. For example, real 2340 and usable 2210 gives true. Older devices count
        // as having a bar only when they have neither a permanent menu key nor a hardware back
        // key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            Point realPoint = new Point();
            display.getSize(point);
            display.getRealSize(realPoint);
            return realPoint.y != point.y;
        } else {
            boolean menu = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !(menu || back);
        }
    }
    /**
     * 获取导航栏的高度
     */
    public int getNavigationBarHeight() {
        //判断是否存在导航栏
        if (!isNavigationBarShow()) {
            // The result is 0 whenever isNavigationBarShow is false, instead of the framework
            // dimension.
            return 0;
        }
        // Looks up the dimension by name in the framework's android package.
        Resources resources = getResources();
        //获取NavigationBar的高度
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }
    /*
     * 判断是否存在NavigationBar 并做计算处理
     * */
    public boolean checkDeviceHasNavigationBar(Context context) {
        //先读取系统配置 config_showNavigationBar
        Resources resources = context.getResources();
        // Starts from the framework's config_showNavigationBar boolean. An id of 0 means the
        // resource is missing, and the default stays false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id);
        }
        //系统属性 qemu.hw.mainkeys 可以覆盖上面的配置
        String name="qemu.hw.mainkeys";
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Its
            // static get(String) is invoked with the class object as receiver, which reflection
            // ignores for a static method.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class);
            String isHasNavigationBar = (String) getMethod.invoke(systemPropertiesClass, name);
            // A property value of "1" means hardware keys and forces false. "0" forces true and,
            // when a notch is reported, sets a bottom margin on am_ll equal to the notch height
            // minus 10 pixels (a notch of 80 gives 70). Any other value falls through to the
            // config result.
            if ("1".equals(isHasNavigationBar)) {
                Log.d("tag","不存在虚拟按键");
                return false;
            } else if("0".equals(isHasNavigationBar)){
                Log.d("tag","存在虚拟按键,其高度:" + getNavigationBarHeight(this));
                LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) findViewById(R.id.am_ll).getLayoutParams();
                boolean isFullScreen = ConfigUtil.getMetaDateKV(this, "cs_fullScreen");
                Log.e(MainActivity.Tag,"cs_fullScreen:"+isFullScreen);
                if(hasNotchInScreen(this)){
                    mainLayoutParams.setMargins(0,0,0, getNotchSize(this)[1]-10);
                }
                return true;
            }
        } catch (Exception e) {
            // Reflection failures are only printed, and the config-based value is returned.
            e.printStackTrace();
        }
        return hasNavigationBar;
    }
    /**
     * 获取导航栏的高度
     */
    private int getNavigationBarHeight(Activity activity) {
        // Unlike the no-argument version, this does not first check whether a bar is shown; it
        // always returns the framework dimension.
        Resources resources = activity.getResources();
        //获取NavigationBar的高度
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }


    /**
     * 判断是否有刘海屏，这里用的是华为的API
     */
    public static boolean hasNotchInScreen(Context context) {
        // Defaults to false. The vendor notch utility is loaded through the app's class loader, so
        // devices without it just log and keep the default. Because the return sits in finally,
        // ret is returned on every path, even if something else is thrown inside the try.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    public static int[] getNotchSize(Context context) {
        // Defaults to {0, 0}, and this class reads index 1 as the notch height. Without the vendor
        // class, the height therefore reads as 0 and the two-element array keeps notchSize[1] in
        // range.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 隐藏标题栏并保持屏幕常亮
        setTranslucentStatus();

        // 隐藏刘海瀛洲状态栏黑色块展示的控制方法
        hideStatusBar(this);
        // Window features must be requested before content is added, which is why this comes
        // before setContentView and super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Both vendor queries here are only logged; their results drive nothing in onCreate.
        boolean hasNotchInScreen = hasNotchInScreen(this);
        L.e("tag","当前华为设备是否有刘海屏:"+ hasNotchInScreen);
        int[] notchSize = getNotchSize(this);
        L.e("tag","当前华为设备刘海屏高度:"+notchSize[1]);
        _window = getWindow();
        WindowManager.LayoutParams params = _window.getAttributes();
        // Replaces the window's systemUiVisibility with sticky immersive mode, so bars the user
        // swipes in hide again on their own.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        _window.setAttributes(params);
        // The boolean result is discarded. The call matters only for the margin it may set on
        // am_ll.
        checkDeviceHasNavigationBar(this);
        Log.d("tag","nviBarHeight:"+getNavigationBarHeight());
        mContext = this;
        setContentView(R.layout.activity_main);
        KeyBoardListener.getInstance(this).init();

        am_ll = findViewById(R.id.am_ll);
        frameLayout = findViewById(R.id.frameLayout);
        contentWebView = this.findViewById(R.id.webview);
        iv_welcome = this.findViewById(R.id.iv_welcome);
        tv_fit = this.findViewById(R.id.tv_fit);
        boolean isFullScreen = ConfigUtil.getMetaDateKV(this, "cs_fullScreen");
        Log.e(MainActivity.Tag,"cs_fullScreen:"+isFullScreen);
        hasNotchInScreen(this);

        // 设置跨域cookie问题解决
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Lets the WebView accept cookies set by third-party origins. The API exists from 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(contentWebView, true);
        }
        Log.e(MainActivity.Tag,"------------------------------onCreate");

        // 自定义webview设置
        WebViewUtils.getIntance().webviewSetting(contentWebView,mContext);

        // 初始化WebViewUpload
        chromeClient = new WebViewUpload(this);
        // 设置webview
        contentWebView.setWebChromeClient(chromeClient);

        // 检测网络的连接状况
        checkNetWorkConnected();

        // 判断当前是原生还是Chromium
        String webViewPackageName = contentWebView.getClass().getPackage().getName();
        // The three checks below only write log lines; no state depends on them.
        if (webViewPackageName.startsWith("com.android.webview")) {
            Log.e(MainActivity.Tag,"1----------------------------Chromium WebView");
        } else {
            Log.e(MainActivity.Tag,"1----------------------------当前是原生 WebView");
        }

        if (webViewPackageName.startsWith("com.android.webview")) {
            Log.e(MainActivity.Tag,"当前是原生 WebView");
        } else {
            Log.e(MainActivity.Tag,"当前是 Chromium WebView");
        }

        // 另一种方式
        String userAgentString = contentWebView.getSettings().getUserAgentString();
        if (userAgentString.contains("Chrome") || userAgentString.contains("WebView")) {
            Log.e(MainActivity.Tag,"----------------------------当前是 Chromium WebView");
        } else {
            Log.e(MainActivity.Tag,"----------------------------当前是原生 WebView");
        }
    }

    private void checkNetWorkConnected() {
        // When offline, one lazily created builder is reused for a dialog that back and outside
        // touches cannot cancel. Retry re-runs this method, so reallInit is reached only after a
        // connection is detected; exit kills the current process.
        if (!NetworkUtil.isNetworkConnected(this)) {
            if (builder == null) {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle("网络异常提示");
            builder.setMessage("检测到当前网络异常或已断开，请您确保手机处于良好的网络状态,连接至可靠的Wi-Fi或移动数据网络。 ");
            builder.setPositiveButton("重试一下", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    checkNetWorkConnected();
                }
            });
            builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                    killAllProcess(MainActivity.this);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }else {
            // With a connection, reallInit runs synchronously inside onCreate or inside the retry
            // click.
            reallInit();
        }
    }

    private void killAllProcess(Context ctx) {
        // Kills each listed process other than the current one, then the current process last so
        // the loop can finish.
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            Log.e("killAllProcess", "AppProcess name==" + procInfo.processName);
            if (procInfo.pid != android.os.Process.myPid()) {
                android.os.Process.killProcess(procInfo.pid);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Created anew on each back press when the page-SDK flag is off. It is held so onDestroy can
     * dismiss it.
     */
    private CSExitDialog exitDialog; //退出dlg

    /**
     * Runs the start-up steps that need the network. referer must be set before Constants.CHANNID
     * and the SDK helpers read it. An empty gameId returns after a toast, so the observer is never
     * registered and the login page never starts.
     */
    void reallInit(){
        ThirdPartyLoginUtils.initSDK(this);

        referer = TTChannelUtils.getChannelId(this);

        BaiduDataUtils.setPrivacyStatus();
        Constants.CHANNID = referer;
        gameId = ChannelUtil.loadConfig(this);

        L.e("tag","gameid:"+gameId);
        if(TextUtils.isEmpty(gameId)){
            Toast.makeText(this,"游戏id不能为空,请在配置中填写", Toast.LENGTH_LONG).show();
            return ;
        }
        L.e("tag","渠道id:"+referer);



        //设备号
        boolean phoneAsked = false;
        // Phone-state permission is requested only when the app targets API 23 or later, the
        // permission is not granted, and the stored yd_first_permission switch (default true)
        // allows it. The first request happens if the player has not refused before; after a
        // refusal it repeats only when yd_pop_permission is true. For example, refused true and
        // pop false means no request, and activation is reported below.
        if( getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M  && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ){

            boolean  yd_first_permission = (boolean)SharedPreferenceUtil.getPreference(this,"yd_first_permission",true);
            Log.e("9377","首次打开应用，服务器控制 权限申请开关---"+(yd_first_permission?"开启 向玩家申请权限":"已关闭 不向玩家申请权限"));
            if (yd_first_permission) {
                boolean refuse_read_phone_permission = (boolean) SharedPreferenceUtil.getPreference(this, "h5_refuse_read_phone_permission", false);
                boolean yd_pop_permission = (boolean) SharedPreferenceUtil.getPreference(this, "yd_pop_permission", false);
                //尚未拒绝过权限申请
                if (!refuse_read_phone_permission) {
                    phoneAsked = true;
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_STATE}, READ_PHONE_REQUEST_CODE);
                } else if (refuse_read_phone_permission && yd_pop_permission) {
                    //第一次申请权限被拒绝过了 ，但是提醒弹框允许弹出。
                    phoneAsked = true;
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.READ_PHONE_STATE}, READ_PHONE_REQUEST_CODE);
                }
            }
        }
        // Without a pending request the device id is read and the activation reported here. This
        // path uses the IMEI as returned and does not substitute the stored randomIMEI value that
        // the permission-result path uses.
        if (!phoneAsked) {
            device_imei = DevicesUtil.getIMEI(this);
            Log.e("tag","设备号："+device_imei);
            //OAID
            OaIdUtils.initOAID(this, new CSOAIDCallBack() {
                @Override
                public void getOAIDSuccess(String oaid) {
                    // Activation is sent from the OAID callback, so it happens asynchronously and
                    // only if that callback reports success.
                    CSDataUtils.active(MainActivity.this,gameId,device_imei,referer,oaid);
                }
            });
        }

        //初始化头条sdk数据上报
        ToutiaoSDKUtils.initToutiao(this, referer);
        //初始化快手sdk数据上报
        KuaishouSDKUtil.init(this, referer);
        //快手激活
        KuaishouSDKUtil.logAppActive();


        // A long press on the page goes to ImageDowload, which is given the same WebView.
        contentWebView.setOnLongClickListener(new ImageDowload(this,contentWebView));
        //网络监听
        NetworkChange.registerReceiver(this, new NetworkChange.NetStateChangeObserver() {

            @Override
            public void onWifiConnect() {
                // Wi-Fi and mobile connects share one once-only guard. Login uses device_imei as
                // it stands at that moment, and on the permission path that value is assigned only
                // in onRequestPermissionsResult.
                if (isOpenLogin) return;
                LoginUtils.getIntance().startLogin(MainActivity.this,iv_welcome,contentWebView,device_imei,referer);
                isOpenLogin = true;
            }

            @Override
            public void onMobileConnect() {
                if (isOpenLogin) return;
                LoginUtils.getIntance().startLogin(MainActivity.this,iv_welcome,contentWebView,device_imei,referer);
                isOpenLogin = true;
            }

            @Override
            public void onDisconnect() {
                // A disconnect only shows a toast. isOpenLogin is not reset, so a reconnect does
                // not start login again.
                Toast.makeText(MainActivity.this,"当前网络不可用，请重新连接网络!", Toast.LENGTH_LONG).show();
            }
        });

        // In page-SDK mode an order query is set up, with the channel id read again from
        // TTChannelUtils.
        if(Constants.ISH5PAGESDK){
            OrderUtils.initOrderQuery(mContext,gameId, TTChannelUtils.getChannelId(mContext));
        }

    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    protected void onResume() {
        // Each resume re-sends start events to the SDK helpers, resumes the WebView, and resumes
        // WebView JavaScript timers, which apply to all WebViews in the process.
        super.onResume();
        Log.e("tag","onResume");

        //激活app
        ToutiaoSDKUtils.toutiaoResume(this);
        GDTSDKUtil.logStartApp(this);
        //访问了该Activity激活
        KuaishouSDKUtil.kuaishouOnResume(this);
        GismSDKUtil.onLaunchApp();

       //恢复webview
        contentWebView.onResume();
        if (contentWebView!=null) {
            contentWebView.resumeTimers();
        }
    }

    @Override
    public void onStop() {
        Log.e("tag","stop");
        super.onStop();

    }

    /**
     * 隐藏标题栏并保持屏幕常亮
     * */
    private void setTranslucentStatus() {
        // Must run before content is set, because requestWindowFeature is rejected after that.
        // FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Shared by every offline retry, so the dialog is always built on the same instance.
     */
    private AlertDialog.Builder builder;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both modes. In page-SDK mode, a second press within 2000 ms finishes
        // the activity: presses at 10000 and 11500 exit, while presses at 10000 and 12500 show the
        // hint again and reset exitTime. Otherwise a fresh exit dialog appears and finishes the
        // activity only through its callback.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (Constants.ISH5PAGESDK) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    this.finish();
                }
            } else {
                //交易退出框
                exitDialog = new CSExitDialog(this);
                exitDialog.setExiCallback(new CSExitCallback() {
                    @Override
                    public void onExit() {
                        MainActivity.this.finish();
                    }
                });
                exitDialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    final int REQUEST_PHONE_STATE = 1; //阅读电话状态的权限请求代码
    /**
     * Routes the phone-state answer to the handler below, which chains the storage request and the
     * activation report.
     */
    private final int READ_PHONE_REQUEST_CODE = 42000; //阅读电话状态的权限请求代码
    /**
     * Code for the storage request; its result only records a refusal flag.
     */
    private final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 42001; //读写存储的权限请求代码

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The reporting helper receives every result, whatever the request code, before the
        // handling here.
        BaiduDataUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        // Request code 0 sets Constants.WRITE_PERMISSION to 1 without looking at the grant
        // results.
        if (requestCode == 0) {
            Constants.WRITE_PERMISSION = 1;
        }

        if (requestCode == READ_PHONE_REQUEST_CODE){
            // An interrupted request delivers empty results: a cancellation, not a refusal.
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已允许
            }
            else{ //不允许
                Log.e("9377","拒绝读取手机权限");
                // Only an explicit denial is stored. On later launches reallInit then skips the
                // request unless yd_pop_permission is true.
                SharedPreferenceUtil.savePreference(this,"h5_refuse_read_phone_permission",true);
            }
            // After the phone-state answer, storage permissions are requested if either one is
            // missing. The switch and pop rules are the same as for the phone request, but the
            // refusal key is separate.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){

                boolean yd_first_permission  = (boolean)SharedPreferenceUtil.getPreference(this,"yd_first_permission",true);
                Log.e("9377","首次打开应用，服务器控制 权限申请开关---"+(yd_first_permission?"开启 向玩家申请权限":"已关闭 不向玩家申请权限"));
                if(yd_first_permission){
                    boolean refuse_read_write_storage_permission = (boolean)SharedPreferenceUtil.getPreference(this,"h5_refuse_read_write_storage_permission",false);
                    boolean yd_pop_permission = (boolean)SharedPreferenceUtil.getPreference(this,"yd_pop_permission",false);
                    //尚未拒绝过权限申请
                    if(!refuse_read_write_storage_permission){
                        ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE }, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                    }else if(refuse_read_write_storage_permission && yd_pop_permission){
                        //第一次申请权限被拒绝过了 ，但是提醒弹框允许弹出。
                        ActivityCompat.requestPermissions(this,new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE , Manifest.permission.READ_EXTERNAL_STORAGE }, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                    }
                    }
            }




            try {
                // A stored randomIMEI takes precedence over the real id, so once saved the same id
                // is reused on later launches. If none is stored, an empty device id is replaced
                // by a prefixed random UUID that is then saved; a non-empty real id is used as is
                // and nothing is saved. Any exception sets a fixed literal.
                device_imei = DevicesUtil.getIMEI(this);
                Object randomIMEI = SharedPreferenceUtil.getPreference(MainActivity.this, "randomIMEI", "");
                if(TextUtils.isEmpty(String.valueOf(randomIMEI))){

                    if(TextUtils.isEmpty(device_imei)) { //保证用同一个设备号获取OAID
                        device_imei = "9377-" + UUID.randomUUID().toString();
                        SharedPreferenceUtil.savePreference(MainActivity.this,"randomIMEI",device_imei);
                    }
                }else{
                    device_imei = String.valueOf(SharedPreferenceUtil.getPreference(MainActivity.this, "randomIMEI", ""));
                }
            }catch (Exception e){
                device_imei ="XXXX";
            }


            //OAID
            OaIdUtils.initOAID(this, new CSOAIDCallBack() {
                @Override
                public void getOAIDSuccess(String oaid) {
                    CSDataUtils.active(MainActivity.this,gameId,device_imei,referer,oaid);
                }
            });
        }

        // A storage result only records a denial. A grant, or an interrupted request with empty
        // results, needs no further action here.
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE){
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //已允许
            }
            else{ //不允许
                Log.e("9377","拒绝读取手机权限");
                SharedPreferenceUtil.savePreference(this,"h5_refuse_read_write_storage_permission",true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //网络监听取消
        NetworkChange.unRegisterReceiver(this);
        GismSDKUtil.onExitApp();
        if (contentWebView!=null) {
            contentWebView.destroy();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("tag","微信支付activity回调");
        // WebViewUpload.REQUEST_CODE (10001) is the image-picker result handed to the upload chrome
        // client. Every other code is treated as a payment result carrying a "resultCode" extra.
        if (requestCode == WebViewUpload.REQUEST_CODE) {
            if (chromeClient != null) {
                chromeClient.uploadImgFromSysPhotos(resultCode, data);
            }
        } else {
            // A payment result with no intent returns here and so skips the third-party login
            // forwarding at the end.
            if(data==null) {
                return ;
            }
            // Success requires the resultCode extra to equal "success", ignoring case. Anything
            // else shows the cancel toast, but only when Constants.LOGIN_TYPE is 0.
            String resultCodeStr = data.getStringExtra("resultCode");
            if (!TextUtils.isEmpty(resultCodeStr) && resultCodeStr.equalsIgnoreCase("success")) {
                Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            } else {
                if (Constants.LOGIN_TYPE == 0) {
                    Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show();
                }

            }
        }

        // Reached for every result except a payment result that has null data, including
        // image-picker results.
        ThirdPartyLoginUtils.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onPause() {
        Log.e("tag","onPause");
        super.onPause();
        ToutiaoSDKUtils.toutiaoPause(this);
        KuaishouSDKUtil.kuaishouOnPause(this);
        // Pause mirrors onResume for the two SDK helpers and the WebView.
        contentWebView.onPause();
    }

    private void scrnFitConf() {
        // Sizes the tv_fit spacer to the notch height from ScrnFitUtil and shows it. A height of 0
        // or less hides it, and when no notch is detected its visibility is left as it was.
        if (ScrnFitUtil.isExistBang(this)) {
            int bang_high = ScrnFitUtil.gainBangHeight(this);
            if (bang_high > 0) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_fit.getLayoutParams();
                layoutParams.height = bang_high;
                tv_fit.setLayoutParams(layoutParams);
                tv_fit.setVisibility(View.VISIBLE);
                Log.e("tag","height:"+bang_high);
            } else {
                tv_fit.setVisibility(View.GONE);
            }
        }

    }
}
