/*
 * The job PushServiceStarter schedules when Android refused to start the push service from the
 * background: when it runs, the service is started again the same way.
 */
package com.zallarix.pushservice.sdk.global.jobcheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.zallarix.pushservice.sdk.global.PushServiceStarter;

public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new PushServiceStarter(this, new Intent("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE")).run();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
