package com.zallarix.implayer.zmshare;

import android.text.TextUtils;

public class ZmShareLog {

    public interface IZmShareLogProxy {
        void logE(String errorLog);
        void logD(String dbgLog);
    }

    private static IZmShareLogProxy sProxy;

    public static void setLogProxy(IZmShareLogProxy proxy) {
        sProxy = proxy;
    }

    static void e(String errorLog) {
        if(sProxy != null && !TextUtils.isEmpty(errorLog)) {
            sProxy.logE(errorLog);
        }
    }

    static void d(String dbgLog) {
        if(sProxy != null && !TextUtils.isEmpty(dbgLog)) {
            sProxy.logD(dbgLog);
        }
    }

}
