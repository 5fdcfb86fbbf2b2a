/*
 * Static logging facade over android.util.Log. The two-argument level methods write "tag : msg"
 * under one fixed Android tag, and the single-argument ones write the bare message under that same
 * tag; both are gated by CCConfig.LOG. The overloads ending in a boolean also forward the message
 * to an optional process-wide agent, and that forwarding ignores CCConfig.LOG. setLogAgent
 * installs the agent and clear removes it.
 */
package com.renletra.misc;

import android.util.Log;

public class CCLog {

    private static final String TAG_AGENT = "Websdk_Log";
    public static final String TAG_WEBBROWSER = "WebBrowser";

    public static interface CCLogInterface {
        public void log(String appName, String msg);
    }

    /**
     * Single shared agent for the whole process; it stays null until setLogAgent is called, and
     * while it is null all forwarding is skipped.
     */
    private static CCLogInterface LogAgent;

    public static void setLogAgent(CCLogInterface agent) {
        LogAgent = agent;
    }

    /**
     * Sends a final "clear" entry through the agent before dropping it, so the agent sees its own
     * removal; with no agent set it does nothing.
     */
    public static void clear() {
        if (LogAgent != null) {
            LogAgent.log(TAG_AGENT, "clear");
            LogAgent = null;
        }
    }

    /**
     * Every forwarded entry goes to the agent under TAG_AGENT, with the caller's tag folded into
     * the message text. An exception thrown by the agent is printed and swallowed, so logging
     * never fails the caller.
     */
    private static void logToAgent(String tag, String msg) {
        if (LogAgent != null) {
            try {
                LogAgent.log(TAG_AGENT, "tag:" + tag + ";msg:" + msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Local output still depends on CCConfig.LOG, but with logToAgent true the agent receives the
     * message even when local logging is off.
     */
    public static void e(String tag, String msg, boolean logToAgent) {
        e(tag, msg);
        if (logToAgent) {
            logToAgent(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (CCConfig.LOG)
            Log.e("dy_web_support", tag + " : " + msg);
    }

    public static void w(String tag, String msg, boolean logToAgent) {
        w(tag, msg);
        if (logToAgent) {
            logToAgent(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (CCConfig.LOG)
            Log.w("dy_web_support", tag + " : " + msg);
    }

    public static void d(String tag, String msg, boolean logToAgent) {
        d(tag, msg);
        if (logToAgent) {
            logToAgent(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (CCConfig.LOG)
            Log.d("dy_web_support", tag + " : " + msg);
    }

    public static void i(String tag, String msg, boolean logToAgent) {
        i(tag, msg);
        if (logToAgent) {
            logToAgent(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (CCConfig.LOG)
            Log.i("dy_web_support", tag + " : " + msg);
    }

    /**
     * Without a caller tag, the agent copy uses the library's fixed tag in place of the caller's
     * tag.
     */
    public static void e(String msg, boolean logToAgent) {
        e(msg);
        if (logToAgent) {
            logToAgent("dy_web_support", msg);
        }
    }

    public static void e(String msg) {
        if (CCConfig.LOG)
            Log.e("dy_web_support", msg);
    }

    public static void w(String msg, boolean logToAgent) {
        w(msg);
        if (logToAgent) {
            logToAgent("dy_web_support", msg);
        }
    }

    public static void w(String msg) {
        if (CCConfig.LOG)
            Log.w("dy_web_support", msg);
    }

    public static void d(String msg, boolean logToAgent) {
        d(msg);
        if (logToAgent) {
            logToAgent("dy_web_support", msg);
        }
    }

    public static void d(String msg) {
        if (CCConfig.LOG)
            Log.d("dy_web_support", msg);
    }

    public static void i(String msg, boolean logToAgent){
        i(msg);
        if (logToAgent) {
            logToAgent("dy_web_support", msg);
        }
    }

    public static void i(String msg) {
        if (CCConfig.LOG)
            Log.i("dy_web_support", msg);
    }

}
