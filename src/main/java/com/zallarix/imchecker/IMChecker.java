/*
 * Static helpers for Unity code. They check whether a fixed external package is installed, show
 * blocking dialogs that open that app, open a download page or kill the process, and start
 * CCEntryActivity to fetch its account data. All methods share one cached Activity, which is set
 * by Init or taken from UnityPlayer.currentActivity on first use. They also share one dialog field
 * holding the most recently shown dialog, so DismissAlertView can close it.
 */
package com.zallarix.imchecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class IMChecker
{
    /**
     * Holds only the latest dialog. Showing another one overwrites the reference, so an earlier
     * dialog can no longer be closed through DismissAlertView.
     */
    private static AlertDialog dialog;

    /**
     * Set by Init; if Init is never called, GetActivity fills it on first use.
     */
    private static Activity activity;

    public static void Init(Activity activity)
    {
        IMChecker.activity = activity;
    }

    private static Activity GetActivity()
    {
        if (activity == null)
        {
            // Cached after the first fallback, so a later change of UnityPlayer.currentActivity is
            // not picked up.
            activity = UnityPlayer.currentActivity;
        }

        return activity;
    }

    /**
     * 检测火星是否安装
     */
    public static boolean IsInstalledIM()
    {
        // Uses the application context, so the check does not depend on the activity's lifetime.
        return CheckApplication(GetActivity().getApplicationContext(), "com.zallarixCC2");
    }

    /**
     * 检测是否安装指定包名的应用
     */
    private static boolean CheckApplication(Context context, String InstallBag)
    {

        PackageInfo Checkapp = null;
        try
        {
            // getPackageInfo throws when the package is absent. The catch leaves Checkapp null, so
            // the method returns false.
            Checkapp = context.getPackageManager().getPackageInfo(InstallBag, 0);
        } catch (Exception e)
        {
        }
        return Checkapp != null;
    }

    /**
     * 隐藏所有Alert弹出框
     */
    public static void DismissAlertView()
    {
        // Safe to call when no dialog has been shown; it then does nothing.
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }

    public static void ShowAlertViewInstallIM()
    {
        AlertDialog.Builder bd = new AlertDialog.Builder(GetActivity());
        bd.setTitle("未安装火星企业版");
        bd.setMessage("您的设备未安装火星企业版, 是否安装?");
        bd.setPositiveButton("下载", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://im-download.example"));
                GetActivity().startActivity(intent);
            }
        });
        bd.setNegativeButton("否, 并退出", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        dialog = bd.create();
        // Not cancelable, so the back key and outside taps cannot close the dialog; only a button
        // ends it. The other dialogs below do the same.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 提示火星账号登录以及激活Alert弹出框
     */
    public static void ShowAlertLoginIM()
    {
        // Kept final so the click handler can build the launch intent for the external app from
        // it.
        final PackageManager pm = GetActivity().getPackageManager();
        AlertDialog.Builder bd = new AlertDialog.Builder(GetActivity());
        bd.setTitle("游戏需要激活");
        bd.setMessage("请登录火星, 需要登录激活!");
        bd.setPositiveButton("登录火星激活", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which){
                Intent intent = pm.getLaunchIntentForPackage("com.zallarixCC2");
                GetActivity().startActivity(intent);
            }
        });
        bd.setNegativeButton("退出", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        dialog = bd.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void ShowAlertVerifiFailedAndTipQuit()
    {
        // 弹出弹框
        AlertDialog.Builder bd = new AlertDialog.Builder(GetActivity());
        bd.setTitle("游戏验证失败");
        bd.setMessage("游戏验证失败，将退出游戏!");
        // A single neutral button; the only way out of this dialog is to end the process.
        bd.setNeutralButton("退出", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        dialog = bd.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void ShowAlertVerifiFailedAndTipRestart()
    {
        // 弹出弹框
        AlertDialog.Builder bd = new AlertDialog.Builder(GetActivity());
        // Same exit-only dialog as ShowAlertVerifiFailedAndTipQuit, with text that asks the user
        // to log in to the external app first.
        bd.setTitle("火星验证失败");
        bd.setMessage("请登录火星后，重新打开游戏");
        bd.setNeutralButton("退出", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        dialog = bd.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public static String GetCPUType()
    {
        // Returns the JVM's os.arch system property unchanged; it may be null if the runtime does
        // not set it.
        return System.getProperty("os.arch");
    }

    /**
     * 异步请求火星的账号信息
     * @param requestId
     */
    public static void RequestCCDataWithId(String requestId)
    {
        // Asynchronous: CCEntryActivity later sends the answer to Unity through UnitySendMessage
        // to IMCheckerAndroidCallback, tagged with this requestId.
        Intent intent = new Intent(GetActivity(), CCEntryActivity.class);
        intent.putExtra("requestId", requestId);
        GetActivity().startActivity(intent);
    }

}
