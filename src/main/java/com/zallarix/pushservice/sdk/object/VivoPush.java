/*
 * vivo push option: supported when a context is present and the vivo PushClient reports support,
 * with any exception during that check treated as unsupported. Handling initialises the client and
 * turns push on, with a ZallarixVivoPushActionListener receiving the result.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;

import com.zallarix.pushservice.sdk.channel.ZallarixVivoPushActionListener;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VivoPush extends IPushOpt {
    private Context mContext;

    public VivoPush(Context context) {
        mContext = context;
    }

    @Override
    public String getName() {
        return "vivo";
    }

    @Override
    boolean isSupported() {
        if (mContext == null) {
            LogTool.w("VivoPush, vivo push context should not be null");
            return false;
        }

        try {
            // Here the client is obtained from the stored context, but handlePush uses the context
            // passed in.
            if (!PushClient.getInstance(mContext).isSupport()) {
                LogTool.w("VivoPush, vivo push is not support");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogTool.w("VivoPush, vivo push check is support catch exception " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    void handlePush(Context context, PushParam param) {
        // A VivoPushException from initialize is only printed, so turnOnPush is still attempted
        // afterwards.
        try {
            PushClient.getInstance(context).initialize();
        } catch (VivoPushException e) {
            e.printStackTrace();
        }
        PushClient.getInstance(context).turnOnPush(new ZallarixVivoPushActionListener(context));
    }
}
