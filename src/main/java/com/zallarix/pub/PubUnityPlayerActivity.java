/*
 * Passes every touch event to MyTools.ExcuteMotionEventCmd before Unity handles it, logging a
 * warning when the result is -1 or -2. Activity results go on to SysImagePickerHelper, which answers
 * the game's pick in the system picker (ActivitySwitcher.switchToPhotoAlbumActivity).
 */
package com.zallarix.pub;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;

import com.renletra.misc.SysImagePickerHelper;
import com.zallarix.safemodule.MyTools;
import com.unity3d.player.UnityPlayerActivity;

public class PubUnityPlayerActivity extends UnityPlayerActivity {
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int re = MyTools.ExcuteMotionEventCmd(ev);
        if (re == -1 || re == -2)
            Log.w("SUPPORTMGR_MotionEvent", "ret: " + re);
        // The result never blocks the event; dispatch always continues normally.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SysImagePickerHelper.onActivityResult(requestCode, resultCode, data);
    }
}
