/*
 * Runs a runtime-permission check and reports its outcome through an IPermissionCallback.
 * checkPermissions drops permissions already granted, then does one of three things: reports
 * success, asks the system through PermissionsFragment under a random request code, or calls
 * onNeverShow for permissions the system will no longer prompt for and may then show a dialog
 * pointing to app settings. The fragment routes the system result back to
 * onRequestPermissionsResult. The callback and request code are per-instance state that each check
 * overwrites, so one controller serves one check at a time.
 */
package zallarix.com.permissionmodule;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PermissionController {

    private final static String TAG="PermissionController";

    /**
     * Created once and reused for every system request this controller sends.
     */
    private PermissionsFragment mPermissionsFragment=null;
    private int mRequestCode;//申请权限的requestCode
    /**
     * Cleared once a result is delivered, so each check fires at most one callback method.
     */
    private IPermissionCallback mCallback;//权限申请结果回调

    public PermissionController(Activity activity) {
        mPermissionsFragment=new PermissionsFragment();
    }

    //用户请求权限
    public void checkPermissions(Activity activity, String[] permissions, IPermissionCallback callback) {
        checkPermissions(activity, permissions, callback, null);
    }

    /**
     * 用户请求权限
     *
     * @param activity
     * @param permissions 权限
     * @param callback
     * @param tips        提示用户手动setting
     */
    public void checkPermissions(Activity activity, String[] permissions, IPermissionCallback callback, String tips) {
        this.mCallback = callback;

        //过滤出来没权限的部分权限
        String[] deniedPermissionList = getDeniedPermissiongs(activity, permissions);
        if (deniedPermissionList == null || deniedPermissionList.length <= 0) {
            responseAllow();
            return;
        }
        //判断是否可以向系统申请权限
        if (canShowSystemRequestPermission(activity, deniedPermissionList)) {
            // nextInt(255) gives a code from 0 to 254.
            mRequestCode = new Random(System.currentTimeMillis()).nextInt(255);
            //记录申请权限的所属组
            PermissionHelper.setsPermissionGroup(activity, deniedPermissionList);
            //请求权限
            requestPermission(activity, deniedPermissionList);
        } else {
            //是否提示用户去setting应用权限设置页面
            if (!responseNeverShow(deniedPermissionList))
                PermissionHelper.showDialogToSetting(activity, TextUtils.isEmpty(tips) ? PermissionHelper.genearateTips(deniedPermissionList) : tips);
        }
    }

    /**
     * Returns the missing permissions in input order; a null input gives an empty array, and any
     * input below API 23 gives null.
     */
    public static String[] getDeniedPermissiongs(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return null;
        }
        List<String> list = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    list.add(permission);
                }
            }
        }
        return list.toArray(new String[]{});
    }

    public static boolean hasPermission(Context context, String permission) {
        // For the manufacturer matched here on API 23 and above, the app-op mode is checked as
        // well as the runtime grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return hasSelfPermissionForXiaomi(context, permission);
        }
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    private static boolean hasSelfPermissionForXiaomi(Context context, String permission) {
        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no app-op mapping counts as granted.
        if (op == null) {
            return true;
        }
        int result = AppOpsManagerCompat.noteOp(context, op, android.os.Process.myUid(), context.getPackageName());
        return result == AppOpsManagerCompat.MODE_ALLOWED
                && PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检测是否可以系统申请权限
     * true:可以申请权限  false:不能申请权限
     *
     * @param activity
     * @param permissions
     * @return
     */
    public static boolean canShowSystemRequestPermission(Activity activity, String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {
                //判断此权限是否请求过（第一次没有请求过，后期请求过）以及是否设置了不再询问
                if ((PermissionHelper.hasPermissionRequest(activity, permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void requestPermission(Activity activity, String[] permissionList) {
        //6.0以下直接通过ActivityCompat申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //申请权限
            ActivityCompat.requestPermissions(activity, permissionList, mRequestCode);
        } else {
            mPermissionsFragment.addRequest(activity, mRequestCode, this);
            mPermissionsFragment.requestPermissions(permissionList, mRequestCode);
        }
    }

    /**
     * 收到申请权限的结果回调
     */
    protected void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A result under any other code, for example from an older request, is dropped.
        if (requestCode != mRequestCode) {
            return;
        }
        // An interrupted request delivers empty results, which is a cancellation, not a grant.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PermissionChecker.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (activity != null) {
            int oldVer = -1;
            try {
                oldVer = activity.getApplicationInfo().targetSdkVersion;
            } catch (Exception e) {
            }
            //targetSdkVersion低于6.0时授权结果不可靠，重新检测
            if (oldVer < Build.VERSION_CODES.M) {
                granted = PermissionController.hasPermissions(activity, permissions);
            }
        }

        if (granted) {
            responseAllow();
        } else {
            responseDenied();
        }
    }

    private void responseDenied() {
        if (mCallback != null) {
            mCallback.onDenied();
            mCallback = null;
        }
    }

    private void responseAllow() {
        if (mCallback != null) {
            mCallback.onAllow();
            mCallback = null;
        }
    }

    private boolean responseNeverShow(String[] deniedPermissionList) {
        if (mCallback != null) {
            try {
                return mCallback.onNeverShow(deniedPermissionList);
            } finally {
                mCallback = null;
            }
        }
        return false;
    }


}
