/*
 * Starting this activity turns on HiAnalytics logging and creates the instance from
 * Analytics.mainActivity, storing it in Analytics.hiAnalyticsInstance. The activity then closes at
 * once, so Analytics.mainActivity must be set before launch.
 */
package com.zallarix.hms.AnalyticsKit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zallarix.hms.Util.Constants;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsTools;

public class AnalyticsEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HiAnalyticsTools.enableLog();
        Analytics.hiAnalyticsInstance = HiAnalytics.getInstance(Analytics.mainActivity);
        Log.i(Constants.TAG, "AnalyticsKit init success");
        finish();
    }

}
