/*
 * Stand-in for the Unity engine's player view (the engine is not rebuilt). UnitySendMessage writes
 * one line "obj.method: msg" to android.util.Log under the tag "Unity": that is what the game's C#
 * side would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + ": " + msg);
    }

    public boolean addViewToPlayer(View view, boolean bringToFront) {
        addView(view);
        if (bringToFront)
            view.bringToFront();
        return true;
    }

    public void removeViewFromPlayer(View view) {
        removeView(view);
    }
}
