/*
 * Shows a ForumView web page in a separate Android activity launched from Unity. The static entry
 * points OpenDYGameBoard and OpenCustomizeDYGameBoard store the url, the callback and the style
 * flags in static fields, then start this activity. onCreate reads those fields to build either a
 * full-screen black layout or a fixed-size one, and then calls _OpenDYGameBoard to attach the
 * ForumView. Messages from the page's JavaScript are buffered in callbackData and passed to the
 * IBtnClickCallback only when the web view closes, which also finishes the activity. Activity
 * results, permission results and the back key are forwarded to the current ForumView.
 */
package com.selvetra.gameboard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.renletra.mgr.PermissionConfigMgr;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.view.ForumView;
import com.unity3d.player.UnityPlayer;

public class GBEntryActivity extends Activity {

    /**
     * Holds the running instance so the static methods can hand it to ForumView.onShow and the
     * close callback can finish it; it is assigned in onCreate before _OpenDYGameBoard runs.
     */
    private static GBEntryActivity mGBEntryActivity;
    /**
     * Used as is if the activity starts without either open method having set a url first.
     */
    private static String targetUrl = "http://www.baidu.com";
    private static RelativeLayout mRelativeLayout;
    private static RelativeLayout mFRelativeLayout;
    private static ForumView mForumView;
    
    private static IBtnClickCallback onJsCallback;
    /**
     * Holds the last JS payload until the page closes; after delivery it goes back to the literal
     * string "null", so a session with no JS message delivers "null".
     */
    private static String callbackData = "null";
    private static boolean isUseNewStyleTopBar = false;
    /**
     * Selects the custom-size branch in onCreate; it is set by OpenCustomizeDYGameBoard and
     * cleared in the web-view close callback.
     */
    private static boolean isCustomizeSize = false;
    /**
     * Filled by truncating Unity's float arguments, e.g. 812.7 becomes 812.
     */
    private static int layoutX = 0;
    private static int layoutY = 0;
    private static int layoutWidth = 0;
    private static int layoutHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~on create");
        Window window = getWindow();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);

        // 使用系统选图组件
        ForumView.setDefaultUseSysImagePicker(true);

        // P版本及以上允许内容延伸到刘海区
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; //延伸到刘海区
            window.setAttributes(lp);
        }

        mFRelativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mFRelativeLayout.setLayoutParams(fParams);
        // Must be set before _OpenDYGameBoard, which passes mGBEntryActivity to ForumView.onShow.
        this.mGBEntryActivity = this;
        
        // A full-screen open uses black match-parent layouts, and a custom open uses a transparent
        // parent with a child sized to layoutWidth x layoutHeight.
        if(!isCustomizeSize)
        {
            //背景设置为黑色
            mFRelativeLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));

            mRelativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mRelativeLayout.setLayoutParams(rParams);

            //拦截触摸事件
            mRelativeLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
            // Returning true consumes every touch that reaches this layout, so touches the forum
            // content does not handle stop here.
            mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            mFRelativeLayout.addView(mRelativeLayout);
            mFRelativeLayout.setFitsSystemWindows(true);
            // The content view must be in place before the forum opens, because onShow attaches
            // into mRelativeLayout.
            setContentView(mFRelativeLayout);

            // 打开论坛
            _OpenDYGameBoard(targetUrl);
        }
        else
        {
            //开屏时设置背景透明
            mFRelativeLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));

            mRelativeLayout = new RelativeLayout(this);
            // The child is placed at layoutX, layoutY from the parent's top-left corner.
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            rParams.setMargins(layoutX, layoutY, 0, 0);
            mRelativeLayout.setLayoutParams(rParams);

            //拦截触摸事件
            mRelativeLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
            mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            
            //横屏
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            
            //创建子布局
            mFRelativeLayout.addView(mRelativeLayout);
            mFRelativeLayout.setFitsSystemWindows(true);
            setContentView(mFRelativeLayout);

            // 打开论坛
            _OpenDYGameBoard(targetUrl, layoutWidth, layoutHeight);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Logs each key event and then dispatches it normally, which leads on to onKeyDown for the
        // back key.
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~this is on Start" + event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~this is on Start");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~ is OnPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~ is onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~ is onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~this is OnStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~this is onDestroy");
    }

    /**
     * 打开论坛（全屏）
     *
     * @param url unity传来的论坛地址
     * @param JsCallback JS回调
     * @param cameraPermissionTip 拍照权限提示，不需要可传null
     * @param readPermissionTip 读写文件权限提示，不需要可传null
     * @param bUseNewStyleTopBar 使用新样式标题栏，不需要可传false
     */
    public static void OpenDYGameBoard(String url, final IBtnClickCallback JsCallback, String cameraPermissionTip, String readPermissionTip, boolean bUseNewStyleTopBar) {
        // The static fields are written before startActivity because the new instance's onCreate
        // reads them; startActivity only queues the launch.
        targetUrl = url;
        onJsCallback = JsCallback;
        isUseNewStyleTopBar = bUseNewStyleTopBar;

        //新界面开启论坛
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, GBEntryActivity.class);
        activity.startActivity(intent);

        // `&&` binds tighter than `||`, so the tip is turned on when either text is non-empty; for
        // example, camera null and read "x" turns it on, while both null or "" turns it off.
        if ((cameraPermissionTip != null && !cameraPermissionTip.isEmpty())
                || readPermissionTip != null && !readPermissionTip.isEmpty())
        {
            //设置权限提示
            PermissionConfigMgr.getInstance().setIsShowTipBeforeRequestPermission(true);
            PermissionConfigMgr.getInstance().setRequestPermissionTipText(cameraPermissionTip, readPermissionTip);
        }
        else
        {
            //关闭权限提示
            PermissionConfigMgr.getInstance().setIsShowTipBeforeRequestPermission(false);
        }
    }

    /**
     * 打开论坛（自定义位置和尺寸）
     *
     * @param url unity传来的论坛地址
     * @param x x坐标
     * @param y y坐标
     * @param width 宽度
     * @param height 高度
     * @param JsCallback JS回调
     * @param bUseNewStyleTopBar 使用新样式标题栏，不需要可传false
     */
    public static void OpenCustomizeDYGameBoard(String url, float x, float y, float width, float height, final IBtnClickCallback JsCallback, boolean bUseNewStyleTopBar) {
        // Fractions are dropped by the int casts; for example, a width of 640.9 becomes 640.
        layoutX = (int)x;
        layoutY = (int)y;
        layoutWidth = (int)width;
        layoutHeight = (int)height;
        // Routes the next onCreate into the custom-size branch.
        isCustomizeSize = true;
        targetUrl = url;
        onJsCallback = JsCallback;
        // This path leaves the PermissionConfigMgr setting as the last full-screen open left it.
        isUseNewStyleTopBar = bUseNewStyleTopBar;

        //新界面开启论坛
        Activity activity = UnityPlayer.currentActivity;

        Intent intent = new Intent(activity, GBEntryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 打开论坛（全屏）
     *
     * @param url unity传来的论坛地址
     */
    public static void _OpenDYGameBoard(String url) {
        // Each call replaces the static ForumView; it needs mGBEntryActivity and mRelativeLayout
        // already set, so it is only usable from onCreate after setContentView.
        mForumView = new ForumView(url);
        mForumView.isLog(true);
        mForumView.setUseNewStyleTopBar(isUseNewStyleTopBar);
        // The loading-screen close and back buttons are shown only together with the new-style top
        // bar.
        mForumView.setLoadingCloseBtShowable(isUseNewStyleTopBar);
        mForumView.setLoadingBackBtShowable(isUseNewStyleTopBar);
        // Callbacks are registered before onShow so they are in place when the page starts
        // loading.
        InitCloseViewCB();
        mForumView.setPattern(0);
        mForumView.onShow(mGBEntryActivity, mRelativeLayout);
    }

    /**
     * 打开论坛（自定义位置和尺寸）
     *
     * @param url unity传来的论坛地址
     * @param width 未使用
     * @param height 未使用
     */
    public static void _OpenDYGameBoard(String url, int width, int height) {
        // Same setup as the full-screen overload except that ForumView logging is not enabled.
        mForumView = new ForumView(url);
        mForumView.setUseNewStyleTopBar(isUseNewStyleTopBar);
        mForumView.setLoadingCloseBtShowable(isUseNewStyleTopBar);
        mForumView.setLoadingBackBtShowable(isUseNewStyleTopBar);
        InitCloseViewCB();
        mForumView.setPattern(0);
        mForumView.onShow(mGBEntryActivity, mRelativeLayout);
    }

    public static void InitCloseViewCB() {
        // The JS interface is enabled only when the caller supplied a callback.
        if (onJsCallback != null) {
            // 注册js回调
            ReceiveJSCallback();
        }

        // 网页关闭时回传数据并关闭当前界面
        mForumView.setOnWebViewCloseCallback(new OnWebViewCloseCallBack() {
            @Override
            public void callBack() {
                Log.d("GBEntryActivity", "~~~~~~~~~~~~~OnWebViewCloseCallBack");

                // Delivers the buffered payload once and then resets it so the next session does
                // not resend it.
                if (onJsCallback != null) {
                    onJsCallback.OnJsCallback(callbackData);
                    callbackData = "null";
                }
                // After finishing, isCustomizeSize is reset so the next full-screen open goes through the
                // full-screen branch of onCreate.
                mGBEntryActivity.finish();
                isCustomizeSize = false;
            }
        });
    }

    public static void ReceiveJSCallback() {
        Log.d("GBEntryActivity", "~~~~~~~~~~~~~ReceiveJSCallback called!");
        // Enables the JS bridge, which the page needs in order to call back into
        // setOnWebViewCallback.
        mForumView.setIsOpenJsInterfaceSupport(true);
        mForumView.setOnWebViewCallback(new OnWebCallBack() {
            @Override
            public void callback(int callbackId, Object data) {
                // The callbackId is ignored, and null data becomes an empty string.
                String json;
                json = "";
                if (data == null) {
                    // 对象为空 直接用空字符串
                } else {
                    json = data.toString();
                }

                Log.d("GBEntryActivity", "~~~~~~~~~~~~~OnWebCallBack!");
                // Each message overwrites the previous one, so only the last message before close
                // is delivered; for example, messages "a" then "b" deliver "b".
                callbackData = json;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the ForumView can handle results for the requests it starts from this
        // activity.
        if (mForumView != null) {
            mForumView.onActResultWebView(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    // 监听 Android 的退出返回键
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the ForumView consumes the back key, the key stops here; otherwise the activity
        // finishes directly and the key still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mForumView != null) {
                Log.d("GBEntryActivity", "~~~~~~~~~~~~~onKeyDown");
                // 在webview内部控制后退
                if (mForumView.onBackKeyDown()) {
                    // webview已处理后退
                    Log.d("GBEntryActivity", "~~~~~~~~~~~~~onKeyDown return true");
                    return true;
                } else {
                    Log.d("GBEntryActivity", "~~~~~~~~~~~~~onKeyDown finish");
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so ForumView receives the outcome of the permission requests it makes, whose
        // tip texts were set through PermissionConfigMgr.
        if (mForumView != null) {
            mForumView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
