/*
 * Configuration object for the push SDK, built through its nested Builder. The Builder collects
 * vendor push options in the order the add methods are called and stores flags and a logger class
 * name on the param. build configures LogTool, appends the optional HmsAllPush and default
 * CustomPush options, and wraps the list in a HandlerChain stored on the param. The getters are
 * package-private, so only classes in this package read the context, chain and flags.
 */
package com.zallarix.pushservice.sdk.object;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zallarix.pushservice.sdk.misc.ILogger;
import com.zallarix.pushservice.sdk.misc.LogTool;

import java.util.ArrayList;
import java.util.List;

public class PushParam {
    private Context mContext = null;
    /**
     * Stays null until Builder.build runs.
     */
    private HandlerChain mChain = null;
    private boolean mFlagMixPush = false;
    private boolean mFlagOutTest = false;
    /**
     * Fully qualified logger class name, set by either setLogger overload and passed to LogTool in
     * build; it is null when never set.
     */
    private String mLogClassName;
    private boolean mIsUnregisterReceiver = false;

    Context getContext() {
        return mContext;
    }

    HandlerChain getChain() {
        return mChain;
    }

    boolean getFlagMixPush() {
        return mFlagMixPush;
    }

    boolean getFlagOutTest() {
        return mFlagOutTest;
    }

    public boolean getIsUnregisterReceiver() {
        return mIsUnregisterReceiver;
    }

    @Override
    public String toString() {
        return "PushParam{" +
                "mChain=" + mChain +
                ", mFlagMixPush=" + mFlagMixPush +
                ", mFlagOutTest=" + mFlagOutTest +
                ", mLogClassName='" + mLogClassName + '\'' +
                ", mIsUnregisterReceiver=" + mIsUnregisterReceiver +
                '}';
    }

    /**
     * The Builder writes directly into one PushParam created in its constructor, and build returns
     * that same instance. Each call to build appends the extra handlers to the same list again.
     */
    public static class Builder {
        private PushParam mParam = null;
        private boolean mHasCustom = false;
        /**
         * Options are kept in the order they were added, with HmsAllPush and CustomPush appended
         * last by build.
         */
        private List<IPushOpt> mHandlers = new ArrayList<>();
        /**
         * Defaults to true, so build adds a CustomPush unless this is turned off or a CustomPush
         * was already added.
         */
        private boolean mFlagZallarixCustomPush = true;
        private boolean mFlagHmsAllPush = false;

        public Builder(Context context) {
            mParam = new PushParam();
            mParam.mContext = context;
        }

        public Builder addHuaweiPush(boolean enableHwNotifyMsg) {
            return addPush(new HuaweiPush(mParam.getContext(), enableHwNotifyMsg));
        }

        public Builder addXiaomiPush(String appId, String appKey) {
            return addPush(new XiaomiPush(appId, appKey));
        }

        public Builder addMeizuPush(String appId, String appKey) {
            return addPush(new MeizuPush(appId, appKey, mParam.getContext()));
        }

        public Builder addOppoPush(String appKey, String appSecret) {
            return addPush(new OppoPush(mParam.getContext(), appKey, appSecret));
        }

        public Builder addVivoPush() {
            return addPush(new VivoPush(mParam.getContext()));
        }

        public Builder addFcmPush() {
            return addPush(new FcmPush());
        }

        public Builder addHmsPush() {
            return addPush(new HmsPush(mParam.getContext()));
        }

        /**
         * Creates the channel right away rather than at build, and only on Android 8.0 (API 26)
         * and above, where NotificationChannel exists; on older versions it does nothing. It
         * returns void, so it cannot be chained.
         */
        public void addNotificationChannel(String channelId, String channelName) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName,
                        NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = mParam.mContext.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(channel);
            }
        }

        private Builder addPush(IPushOpt opt) {
            // Remembers whether any added option is a CustomPush, so build does not append a
            // second one.
            mHasCustom = mHasCustom || (opt instanceof CustomPush);
            mHandlers.add(opt);
            return this;
        }

        public Builder setEnablePushMix(boolean flag) {
            mParam.mFlagMixPush = flag;
            return this;
        }

        public Builder setEnableZallarixCustomPush(boolean flagZallarixCustomPush) {
            mFlagZallarixCustomPush = flagZallarixCustomPush;
            return this;
        }

        public Builder setEnableOutTest(boolean flag) {
            mParam.mFlagOutTest = flag;
            return this;
        }

        public Builder setIsUnregisterReceiver(boolean flag) {
            mParam.mIsUnregisterReceiver = flag;
            return this;
        }

        public Builder setEnableHmsAllPush(boolean flagHmsAllPush) {
            mFlagHmsAllPush = flagHmsAllPush;
            return this;
        }

        public Builder setEnable(boolean enable) {
            mParam.mFlagOutTest = enable;
            return this;
        }


        public Builder setLogger(String className) {
            mParam.mLogClassName = className;
            return this;
        }

        public Builder setLogger(Class<? extends ILogger> logClz) {
            mParam.mLogClassName = logClz.getName();
            return this;
        }

        public PushParam build() {
            LogTool.setLogger(mParam.getContext(), mParam.mLogClassName);
            // Example: with addXiaomiPush, setEnableHmsAllPush(true) and the default custom flag,
            // the chain becomes Xiaomi, HmsAllPush, CustomPush.
            if (mFlagHmsAllPush) {
                mHandlers.add(new HmsAllPush(mParam.getContext()));
            }
            if (!mHasCustom && mFlagZallarixCustomPush) {
                mHandlers.add(new CustomPush());
            }
            mParam.mChain = new HandlerChain(mHandlers);

            return mParam;
        }
    }
}
