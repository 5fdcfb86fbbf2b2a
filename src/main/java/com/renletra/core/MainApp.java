/*
 * The forum's shared state, one per process: the callbacks the host registers (page closed, page
 * message, pictures chosen), the picture selection, the open forum screens, and two switches: the
 * system picker instead of the in-app album, and the forum-view logic (ForumView sets it; the album
 * flows then return their result to the caller instead of switching back to the web screen).
 * clear runs when a forum view has closed.
 */
package com.renletra.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.OnWebViewSelectBitmapCallBack;

import java.util.ArrayList;
import java.util.List;

public class MainApp {
    private static MainApp mInstance;

    public static boolean mUseSysImagePicker = false;

    private static OnWebViewCloseCallBack sWebCloseCallBack;
    private static OnWebCallBack sWebCallback;
    private static OnWebViewSelectBitmapCallBack sWebBitmapCallBack;

    public boolean mIsNewLogic = false;

    private PhotoSelectListMgr mPhotoSelectListMgr = new PhotoSelectListMgr();
    private ActMgr mActMgr = new ActMgr();
    private FileManager mFileMgr;

    public static MainApp getInstance() {
        if (mInstance == null) {
            mInstance = new MainApp();
        }
        return mInstance;
    }

    public static MainApp getInstance(Context context) {
        return getInstance();
    }

    public static void setWebCloseCallBack(OnWebViewCloseCallBack callBack) {
        sWebCloseCallBack = callBack;
    }

    public static OnWebViewCloseCallBack getWebCloseCallBack() {
        return sWebCloseCallBack;
    }

    public static void setWebCallback(OnWebCallBack callBack) {
        sWebCallback = callBack;
    }

    public static OnWebCallBack getWebCallback() {
        return sWebCallback;
    }

    public static void setWebBitmapCallBack(OnWebViewSelectBitmapCallBack callBack) {
        sWebBitmapCallBack = callBack;
    }

    public static OnWebViewSelectBitmapCallBack getWebBitmapCallBack() {
        return sWebBitmapCallBack;
    }

    public PhotoSelectListMgr getPhotoSelectListMgr() {
        return mPhotoSelectListMgr;
    }

    public ActMgr getActMgr() {
        return mActMgr;
    }

    /**
     * The image library's file folders, set up for this application on first use.
     */
    public FileManager getFileMgr(Context context) {
        if (mFileMgr == null) {
            BaseApplication.getInstance().onCreate((Application) context.getApplicationContext());
            mFileMgr = new FileManager();
        }
        return mFileMgr;
    }

    public void clear() {
        sWebCloseCallBack = null;
        sWebCallback = null;
        sWebBitmapCallBack = null;
        mPhotoSelectListMgr.clearAllSelectedMapAndList();
        mIsNewLogic = false;
    }

    /**
     * The forum's open screens (album, selection, preview), so a finished pick can close them
     * all at once.
     */
    public static class ActMgr {
        private final List<Activity> mActivities = new ArrayList<Activity>();

        public void addActivity(Activity activity) {
            if (!mActivities.contains(activity)) {
                mActivities.add(activity);
            }
        }

        public void removeActivity(Activity activity) {
            mActivities.remove(activity);
        }

        public void cleanActivity() {
            for (Activity activity : new ArrayList<Activity>(mActivities)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
            mActivities.clear();
        }
    }
}
