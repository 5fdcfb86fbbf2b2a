/*
 * Process-wide wrapper around one private SharedPreferences file, which PermissionHelper uses to
 * remember requested permission groups. getInstance creates the single shared instance on first
 * use; each put commits synchronously, and each get returns a fixed default for missing keys.
 */
package zallarix.com.permissionmodule;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK sharepreference辅助类
 */
public class SharedPreferenceHelper {

    private static final String GAME_SDK_PERMISSION = "game_sdk_permission";

    /**
     * volatile together with the second null check inside the lock ensures only one instance is
     * created and published.
     */
    private static volatile SharedPreferenceHelper mInstance;

    SharedPreferences sharedPreferences;


    public static SharedPreferenceHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SharedPreferenceHelper.class) {
                if (mInstance == null) {
                    // Only the first caller's context is used; later contexts are ignored.
                    mInstance = new SharedPreferenceHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 私有化构造器
     */
    private SharedPreferenceHelper(Context context) {
        this(context, GAME_SDK_PERMISSION);
    }

    public SharedPreferenceHelper(Context context, String sharedpreferenceName) {
        sharedPreferences = context.getSharedPreferences(sharedpreferenceName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);

    }

    public void putInt(String key, int pid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, pid);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false, so a group that was never recorded counts as not yet
        // requested.
        return sharedPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


}
