/*
 * Debug-only logging wrapper: each method forwards to android.util.Log under one fixed tag, puts
 * the caller's tag in brackets, and returns at once when DEBUG is off.
 */
package zallarix.com.permissionmodule;

public class Log {

    /**
     * Every message is logged under this tag, and the caller's tag appears only inside the text,
     * so tag "Foo" with message "x" logs "[Foo] x" here.
     */
    public static final String TAG = "PermissionModule";

    /**
     * A compile-time constant; while it is false, every method below returns before calling
     * android.util.Log, so nothing is written.
     */
    public static final boolean DEBUG = false;


    public static void v(String tag, String message) {
        if (!DEBUG)
            return;
        android.util.Log.v(TAG, "[" + tag + "] " + message);
    }

    /**
     * The Throwable overloads pass the exception through, so its stack trace is logged with the
     * message.
     */
    public static void v(String tag, String message, Throwable throwable) {
        if (!DEBUG)
            return;
        android.util.Log.v(TAG, "[" + tag + "] " + message, throwable);
    }

    public static void i(String tag, String message) {
        if (!DEBUG)
            return;
        android.util.Log.i(TAG, "[" + tag + "] " + message);
    }

    public static void i(String tag, String message, Throwable throwable) {
        if (!DEBUG)
            return;
        android.util.Log.i(TAG, "[" + tag + "] " + message, throwable);
    }

    public static void e(String tag, String message) {
        if (!DEBUG)
            return;
        android.util.Log.e(TAG, "[" + tag + "] " + message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (!DEBUG)
            return;
        android.util.Log.e(TAG, "[" + tag + "] " + message, throwable);
    }

    public static void w(String tag, String message) {
        if (!DEBUG)
            return;
        android.util.Log.w(TAG, "[" + tag + "] " + message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (!DEBUG)
            return;
        android.util.Log.w(TAG, "[" + tag + "] " + message, throwable);
    }

    public static void d(String tag, String message) {
        if (!DEBUG)
            return;
        android.util.Log.d(TAG, "[" + tag + "] " + message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        if (!DEBUG)
            return;
        android.util.Log.d(TAG, "[" + tag + "] " + message, throwable);
    }


}
