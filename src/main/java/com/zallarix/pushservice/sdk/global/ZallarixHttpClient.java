/*
 * The one OkHttp client the push service talks to its server with, using the timeouts of
 * PushSettings.
 */
package com.zallarix.pushservice.sdk.global;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ZallarixHttpClient {

    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(PushSettings.httpConnectionTimeout, TimeUnit.SECONDS)
                    .readTimeout(PushSettings.httpReadTimeout, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
