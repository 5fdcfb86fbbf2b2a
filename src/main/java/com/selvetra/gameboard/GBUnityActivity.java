/*
 * Shows a ForumView as an overlay inside Unity's own activity instead of a separate one.
 * OpenDYGameBoardOnUnity builds a transparent full-screen parent holding a centered white child
 * sized to 80% of the screen. On the UI thread it then finds the UnityPlayer by reflection, adds
 * the parent to it and shows the forum with bottom buttons whose clicks go to IBtnClickCallback.
 * CloseDYGameBoardOnUnity removes the overlay, closes the forum and clears the static fields. The
 * open and close methods share these static fields, so a close only acts after an open, and a
 * second open replaces the stored references.
 */
package com.selvetra.gameboard;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;

import com.renletra.view.ForumView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

/**
 * Has only static members and keeps one overlay's state at a time.
 */
public class GBUnityActivity {

    private static RelativeLayout fRelativeLayout;
    private static RelativeLayout mRelativeLayout;
    private static String LogTag = "GBForUnity";
    /**
     * Refreshed by GetUnityPlayer on each UI-thread call; it keeps its previous value when a
     * lookup fails.
     */
    private static UnityPlayer unityPlayer;

    private static ForumView mForumView;

    /**
     * 在Unity界面上打开论坛
     *
     * @param url unity传来的论坛地址
     */
    public static void OpenDYGameBoardOnUnity(final String url, final boolean onlyOneBtn, final String leftBtnWord, final String rightBtnWord, final IBtnClickCallback ClickCallback) {
        // The layouts are built on the calling thread, while adding them to the player and
        // creating the ForumView happen inside the runOnUiThread runnable.
        Log.i(LogTag, "OpenDYGameBoardOnUnity");

        // 使用系统选图组件
        ForumView.setDefaultUseSysImagePicker(true);

        //创建父布局
        fRelativeLayout = new RelativeLayout(UnityPlayer.currentActivity);
        RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        fRelativeLayout.setLayoutParams(fParams);

        //设置父布局背景透明
        fRelativeLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));

        //创建子布局
        mRelativeLayout = new RelativeLayout(UnityPlayer.currentActivity);

        //设置子布局参数（自适应手机分辨率，宽高均为屏幕的80%，居中）
        Point outSize = new Point();
        // The full window or display size is used; for example, 1080x2400 gives a child of
        // 864x1920.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // android 11及以上
            WindowMetrics metrics = UnityPlayer.currentActivity.getWindowManager().getCurrentWindowMetrics();
            outSize.x = metrics.getBounds().width();
            outSize.y = metrics.getBounds().height();
        } else {
            // android11以下
            UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getRealSize(outSize);
        }
        Log.i(LogTag, String.format("x:%d,y:%d",outSize.x,outSize.y)); 
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams((int)(outSize.x*0.8f), (int)(outSize.y*0.8f));
        rParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRelativeLayout.setLayoutParams(rParams);

        //设置子布局背景色
        mRelativeLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));

        //将子布局添加至父布局
        fRelativeLayout.addView(mRelativeLayout);

        // The runnable keeps this call's layouts, since a second open may replace the static
        // fields before it runs.
        final RelativeLayout overlay = fRelativeLayout;
        final RelativeLayout holder = mRelativeLayout;
        //在UI线程将已经创建好的布局添加至当前界面
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no UnityPlayer field is found, the overlay is never attached and no ForumView
                // is created.
                GetUnityPlayer();
                if (unityPlayer == null) {
                    Log.e(LogTag, "getUnityPlayer NULL");
                    return;
                }
                //创建视图
                unityPlayer.addViewToPlayer(overlay, false);

                // 重置视图
                unityPlayer.refreshDrawableState();

                // 打开论坛
                mForumView = new ForumView(url);
                mForumView.showBottomBtBarAble(true);
                // In one-button mode the right text and action are passed as null, so only the
                // left button gets an action.
                if (onlyOneBtn) {
                    mForumView.setBottomBtInfo(leftBtnWord, new Runnable() {
                        @Override
                        public void run() {
                            Log.i(LogTag, "Click Left Btn");
                            ClickCallback.LeftBtnClick();
                        }
                    }, null, null);
                } else {
                    mForumView.setBottomBtInfo(leftBtnWord, new Runnable() {
                        @Override
                        public void run() {
                            Log.i(LogTag, "Click Left Btn");
                            ClickCallback.LeftBtnClick();
                        }
                    }, rightBtnWord, new Runnable() {
                        @Override
                        public void run() {
                            Log.i(LogTag, "Click Right Btn");
                            ClickCallback.RightBtnClick();
                        }
                    });
                }
                mForumView.setPattern(0);
                mForumView.onShow(UnityPlayer.currentActivity, holder);
                Log.i(LogTag, "open GB done");
            }
        });
    }

    /**
     * 关闭论坛
     */
    public static void CloseDYGameBoardOnUnity() {
        //在UI线程执行
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetUnityPlayer();
                // Guards a close without a prior open, or a second close, since all three
                // references are cleared below.
                if (unityPlayer == null || fRelativeLayout == null || mForumView == null) {
                    Log.e(LogTag, "get UnityPlayer || fRelaticeLayout NULL");
                    return;
                }

                // The overlay is removed from the player before the forum view is closed.
                unityPlayer.removeViewFromPlayer(fRelativeLayout);

                // 销毁论坛
                mForumView.closeForumView();
                // Clearing the references makes a repeated close hit the guard above.
                mForumView = null;
                mRelativeLayout = null;
                fRelativeLayout = null;

                // 重置视图
                unityPlayer.refreshDrawableState();
                Log.i(LogTag, "close GB done");
            }
        });
    }

    /**
     * Walks the current activity's class and its superclasses up to android.app.Activity. At each
     * level it scans the declared fields for one whose type string matches UnityPlayer (the last
     * match wins), then falls back to the field named mUnityPlayer. If no level has either,
     * NoSuchFieldException is caught and unityPlayer keeps its previous value.
     */
    private static void GetUnityPlayer() {
        try {
            Field field = null;
            for (Class<?> c = UnityPlayer.currentActivity.getClass(); field == null; c = c.getSuperclass()) {
                Field[] fields = c.getDeclaredFields();

                // 按字段类型查找UnityPlayer字段
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i].getGenericType().toString().equals("class com.unity3d.player.UnityPlayer")) {
                        field = fields[i];
                    }
                }
                if (field == null) {
                    Log.i(LogTag, "try get filed by name");
                    // 按字段名查找
                    try {
                        field = c.getDeclaredField("mUnityPlayer");
                    } catch (NoSuchFieldException e) {
                        if (c == android.app.Activity.class) throw e;
                    }
                }
            }
            field.setAccessible(true);
            unityPlayer = (UnityPlayer) field.get(UnityPlayer.currentActivity);
        } catch (Exception e) {
            Log.e(LogTag, e.getMessage());
        }

    }

}
