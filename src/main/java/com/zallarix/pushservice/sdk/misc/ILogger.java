/*
 * Where LogTool writes: the built-in xlog writer, or a class named through PushParam's setLogger
 * (it needs a public no-argument constructor).
 */
package com.zallarix.pushservice.sdk.misc;

import android.content.Context;

public interface ILogger {
    void init(Context context);

    void info(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);
}
