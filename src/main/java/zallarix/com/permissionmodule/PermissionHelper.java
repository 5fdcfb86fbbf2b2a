/*
 * Maps permissions to their permission groups and uses the groups as keys in a persisted record of
 * which groups were already requested; PermissionController reads that record to detect
 * never-ask-again. It also builds a message naming the denied groups and shows a non-cancelable
 * dialog whose positive button opens this app's system settings page. All three uses share the
 * same group lookup, so a permission with no known group is keyed by its own name.
 */
package zallarix.com.permissionmodule;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashSet;

public class PermissionHelper {


    /**
     * These groups end in the same word as their permissions, so getPermissonGroup can match them
     * by suffix alone; other groups need the explicit switch below.
     */
    private static String[] sPermissionGroup = new String[]{Manifest.permission_group.CALENDAR, Manifest.permission_group.CONTACTS,
            Manifest.permission_group.LOCATION, Manifest.permission_group.SENSORS, Manifest.permission_group.SMS,
            Manifest.permission_group.STORAGE};


    public static String getPermissonGroup(String permission) {
        //先按权限名最后一段匹配权限组名
        String permissionLastStr = permission.substring(permission.lastIndexOf('_') + 1);
        for (String groupCondition : sPermissionGroup) {
            String groupConditionLastStr = groupCondition.substring(groupCondition.lastIndexOf('.') + 1);

            if (permissionLastStr.equals(groupConditionLastStr)) {
                return groupCondition;
            }
        }
        // Two switches split the work: the first picks an index for each known permission and the
        // second maps indexes to groups, so CALL_PHONE goes to 4 and then to PHONE.
        int group = -1;

        switch (permission) {
            case Manifest.permission.CAMERA:
                group = 0;
                break;
            case Manifest.permission.GET_ACCOUNTS:
                group = 1;
                break;
            case Manifest.permission.RECORD_AUDIO:
                group = 2;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                group = 3;
                break;
            case Manifest.permission.CALL_PHONE:
                group = 4;
                break;
            case Manifest.permission.READ_CALL_LOG:
                group = 5;
                break;
            case Manifest.permission.WRITE_CALL_LOG:
                group = 6;
                break;
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                group = 7;
                break;
            case Manifest.permission.USE_SIP:
                group = 8;
                break;
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                group = 9;
                break;
            case Manifest.permission.RECEIVE_WAP_PUSH:
                group = 10;
                break;
            case Manifest.permission.RECEIVE_MMS:
                group = 11;
                break;
            case "android.permission.READ_CELL_BROADCASTS":
                group = 12;
                break;

        }

        switch (group) {
            case 0:
                return Manifest.permission_group.CAMERA;

            case 1:
                return Manifest.permission_group.CONTACTS;

            case 2:
                return Manifest.permission_group.MICROPHONE;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return Manifest.permission_group.PHONE;

            case 10:
            case 11:
            case 12:
                return Manifest.permission_group.SMS;

        }
        // An unknown permission falls back to its own name, so it is tracked as its own group in
        // the stored record.
        return permission;
    }


    //判断此权限是否申请过
    protected static boolean hasPermissionRequest(Context context, String permission) {
        // Requests are remembered per group, so once any permission of a group was requested,
        // every other permission of that group also counts as requested.
        String permissonGroup = getPermissonGroup(permission);
        return SharedPreferenceHelper.getInstance(context).getBoolean(permissonGroup);

    }

    //记录申请权限的所属组
    protected static void setsPermissionGroup(Context context, String[] deniedPermissions) {
        // Each write commits synchronously, one commit per permission, even for repeated groups.
        for (String permission : deniedPermissions) {
            String permissonGroup = getPermissonGroup(permission);
            SharedPreferenceHelper.getInstance(context).putBoolean(permissonGroup, true);
        }
    }


    public static void showDialogToSetting(final Context context, final String text) {
        // The dialog is posted to the main looper so callers on any thread can show it; it is
        // built with the given context.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setPositiveButton(zallarix.com.permissionmodule.R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rounteToSetting(context);
                    }
                }).setNegativeButton(zallarix.com.permissionmodule.R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).setMessage(text).show();
            }
        });

    }

    public static void rounteToSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI selects this app's details page, and NEW_TASK lets a non-activity
        // context start it.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }


    /**
     * Denied permissions are reduced to a set of groups first, so several permissions of one group
     * yield one label; the set's iteration order decides the label order.
     */
    protected static String genearateTips(String[] deniedPermissions) {
        if (deniedPermissions == null || deniedPermissions.length < 0) {
            return null;
        }
        HashSet<String> permissionGroupSet = new HashSet<>();
        for (String permission : deniedPermissions) {
            permissionGroupSet.add(getPermissonGroup(permission));
        }
        StringBuilder messageBuilder = new StringBuilder();

        for (String permissionGroupName : permissionGroupSet) {
            // A group without a case, such as a permission name used as its own group, adds no
            // label.
            switch (permissionGroupName) {
                case Manifest.permission_group.STORAGE:
                    messageBuilder.append("存储 ");
                    break;
                case Manifest.permission_group.LOCATION:
                    messageBuilder.append("位置 ");
                    break;
                case Manifest.permission_group.CALENDAR:
                    messageBuilder.append("日历 ");
                    break;
                case Manifest.permission_group.PHONE:
                    messageBuilder.append("电话 ");
                    break;
                case Manifest.permission_group.CAMERA:
                    messageBuilder.append("相机 ");
                    break;
                case Manifest.permission_group.SMS:
                    messageBuilder.append("短信");
                    break;
                case Manifest.permission_group.CONTACTS:
                    messageBuilder.append("通讯录 ");
                    break;
                case Manifest.permission_group.SENSORS:
                    messageBuilder.append("传感器 ");
                    break;
                case Manifest.permission_group.MICROPHONE:
                    messageBuilder.append("录音 ");
                    break;

            }
        }
        // This fixed sentence is always appended, even when no label matched.
        messageBuilder.append("权限申请被拒绝，请到 “应用信息 -> 权限” 中授予！");
        return messageBuilder.toString();

    }

}
