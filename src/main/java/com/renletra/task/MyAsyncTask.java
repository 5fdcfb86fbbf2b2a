/*
 * The forum's background task: a plain AsyncTask.
 */
package com.renletra.task;

import android.os.AsyncTask;

public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
