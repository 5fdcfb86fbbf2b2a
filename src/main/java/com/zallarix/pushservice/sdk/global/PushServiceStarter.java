/*
 * Starts the push service component in the calling app's own package, in response to a broadcast
 * intent, and runs as a Runnable. On a real uninstall, as opposed to a replace, it passes the
 * removed package along so it can be excluded. It also forwards any bind package name. The service
 * starts only when a stored flag is set or the intent carries the SDK's invoke action. If
 * startService throws IllegalStateException, it schedules a one-shot JobScheduler job instead; a
 * successful start cancels that job, and both paths use the same job id.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.global.jobcheduler.JobSchedulerService;
import com.zallarix.pushservice.sdk.misc.LogTool;

public class PushServiceStarter implements Runnable {

    private Context mContext;
    private Intent mInvokedIntent;

    public PushServiceStarter(Context context, Intent invokedIntent) {
        this.mContext = context;
        this.mInvokedIntent = invokedIntent;
    }

    @Override
    public void run() {
        // packageName is not assigned before the emptiness check below, so the target resolves to
        // this app's own package.
        String packageName = null;
        String excludedPackage = null;
        if (mInvokedIntent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // EXTRA_REPLACING is true when an update reinstalls the package, so that package is
            // not excluded.
            boolean isReplacing = mInvokedIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (!isReplacing) {
                Uri packageUri = mInvokedIntent.getData();
                // For a data URI such as "package:a.b", the scheme-specific part is "a.b".
                excludedPackage = packageUri.getSchemeSpecificPart();
                LogTool.i("Uninstall detected: " + excludedPackage + ", will exclude this package.");
            }
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = mContext.getPackageName();
        }
        LogTool.i("DY_PACKAGE PushServiceStarter start " + packageName);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, ZallarixPushService.class.getName()));
        // Asks intent matching to include packages that are in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (mInvokedIntent.hasExtra("BIND_APPLICATION_PACKAGE_NAME")) {
            intent.putExtra("BIND_APPLICATION_PACKAGE_NAME", mInvokedIntent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME"));
        }
        if (excludedPackage != null) {
            intent.putExtra("EXCLUDE_PACKAGE_WHEN_SELECTING", excludedPackage);
        }
        // The default is false, so until something stores true, only the invoke action starts the
        // service.
        SharedPreferences preferences = mContext.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        boolean startFlag = preferences.getBoolean("KEY_EVENT_HANDLER_START_FLAG", false);
        if (startFlag || "com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE".equals(mInvokedIntent.getAction())) {
            try {
                mContext.startService(intent);
                LogTool.i("PushServiceStarter, start, startFlag: " + startFlag
                        + ", action: " + intent.getAction()
                        + ", component: " + intent.getComponent());
                // A running service makes the fallback job unnecessary, so any pending job is
                // cancelled.
                PushServiceStarter.cancelJob(mContext);
            } catch (IllegalStateException e0) {
                LogTool.e("IllegalStateException in startService :" + e0.getMessage());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    PushServiceStarter.startJob(mContext);
                } else {
                    LogTool.e("startJob need LOLLIPOP");
                }
            } catch (Throwable e) {
                LogTool.e("exception in startService :" + e.getMessage());
            }
        } else {
            LogTool.w("PushServiceStarter do not need to start.");
        }
    }

    /**
     * Shared by startJob and cancelJob, so both act on the same single job.
     */
    public static final int PUSH_SERVER_JOB_ID = 1000;
    /**
     * 900000 ms is 15 minutes.
     */
    public static final long PER_TIME = 900000L;

    public static void startJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogTool.d("PushServiceStarter set Job");
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Without a scheduler service, nothing is scheduled.
            if (jobScheduler == null) return;
            try {
                // Cancelling first restarts the wait each time this is called.
                jobScheduler.cancel(PUSH_SERVER_JOB_ID);
                JobInfo.Builder builder = new JobInfo.Builder(PUSH_SERVER_JOB_ID, new ComponentName(context.getPackageName(), JobSchedulerService.class.getName()));
                // 900000 / 30 = 30000 ms for both latency and deadline, so the job runs about 30 s
                // after scheduling. Once the deadline passes, it runs even if the network
                // requirement is unmet.
                builder.setMinimumLatency(PER_TIME / 30);
                builder.setOverrideDeadline(PER_TIME / 30);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);//设置需要的网络类型
                int code = jobScheduler.schedule(builder.build());
                LogTool.i("schedule result code =" + code);
                // RESULT_FAILURE is 0 and RESULT_SUCCESS is 1.
                if (code <= JobScheduler.RESULT_FAILURE) {
                    LogTool.e("schedule error！" + "code =" + code);
                }
            } catch (Throwable e) {
                LogTool.e("exception in startJob :" + e.getMessage());
            }
        }
    }

    public static void cancelJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Any failure here, including a missing scheduler service, is logged and ignored.
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(PUSH_SERVER_JOB_ID);
            } catch (Throwable e) {
                LogTool.e("exception in startJob :" + e.getMessage());
            }
        }
    }
}
