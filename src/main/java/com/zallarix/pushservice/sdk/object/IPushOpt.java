/*
 * Base type for each vendor push option. handle asks the option whether it fits the current
 * device. If it does, the option's own handlePush runs with the param's context; otherwise the
 * param goes back to the HandlerChain so another option can try. Subclasses supply the name, the
 * support check, the permission list and the registration step.
 */
package com.zallarix.pushservice.sdk.object;

import android.app.Activity;
import android.content.Context;

import com.zallarix.pushservice.sdk.misc.LogTool;

abstract class IPushOpt {
    /**
     * Static, so every option in the process shares it; once set it stays true.
     */
    private static boolean sHasCheckPermission = false;

    public abstract String getName();

    abstract boolean isSupported();

    abstract String[] getPermissions();

    abstract void handlePush(Context context, PushParam param);

    @Override
    public String toString() {
        return getName();
    }

    void handle(HandlerChain chain, PushParam param) {
        if (isSupported()) {
            handleInside(param);
        } else {
            chain.handle(param);
        }
    }

    /**
     * Every branch ends in handlePush. The permission list, the flag and the context type only
     * decide whether the flag is set first, which happens on the first call whose option lists
     * permissions and whose context is an Activity.
     */
    private void handleInside(PushParam param) {
        LogTool.i("PushChain, {" + getName() + "} handle push inside.");
        String[] permissions = getPermissions();
        Context context = param.getContext();
        if (permissions == null || permissions.length == 0) {
            handlePush(context, param);
            return;
        }
        if (sHasCheckPermission) {
            handlePush(context, param);
            return;
        }
        if (!(context instanceof Activity)) {
            handlePush(context, param);
            return;
        }
        sHasCheckPermission = true;


        handlePush(context, param);
    }

}
