/*
 * Holds process-wide mutable settings in static fields: timeouts, API base URLs and paths, MQTT
 * endpoints, and a wake-up network retry interval. getMqttServerUrl prefers a queried server and
 * otherwise picks the debug or official endpoint based on DEBUG. useCustomServerURL replaces only
 * the second base URLs. The retry interval doubles on each read up to a cap, and a reset returns
 * it to the minimum.
 */
package com.zallarix.pushservice.sdk.global;

import android.text.TextUtils;

public class PushSettings {

    /**
     * Read by getMqttServerUrl; ServiceConfigReceiver can change it at runtime.
     */
    public static boolean DEBUG = false;
    public static boolean CUSTOM = false;
    public static boolean cleanSession = false;
    public static int httpConnectionTimeout = 30;
    public static int httpReadTimeout = 30;
    public static int mqttConnectionTimeout = 30;
    public static int keepAliveInterval = 4 * 60;
    public static int disconnectTimeout = 1;

    public static String API_SERVER_URL_BASE_0 = "https://push.pushhost.example:2443";
    public static String API_SERVER_URL_BASE_1 = "https://aps.pushhost.example";
    public static String API_URL_GET_DEVICE_SERVER_0 = "https://push.pushhost.example:2443";
    public static String API_URL_GET_DEVICE_SERVER_1 = "https://aps.pushhost.example";

    public static String API_URL_GET_DEVICE = "/dns?id=";
    public static String API_URL_REGISTER_DEVICE = "/api/register";
    public static String API_URL_JOIN_GROUP = "/api/joinGroup";
    public static String API_URL_QUIT_GROUP = "/api/quitGroup";

    public static String MQTT_SERVER_URL_DEBUG = "tcp://push.pushhost.example:2883";
    public static String MQTT_SERVER_URL_OFFICIAL = "tcp://aps.pushhost.example:2883";
    /**
     * While this is null or empty, the getter falls back to the debug or official endpoint.
     */
    public static String MQTT_SERVER_QUERIED = null;
    public static final int MQTT_VERSION = 4;

    /**
     * 60 * 16 = 960, which is 64 times the minimum of 15.
     */
    public static final int MAX_WAKEUP_NETWORK_RETRY_INTERVAL = 60 * 16;
    public static final int MAX_WAKE_LOCK_HOLD_TIME = 35;
    public static final int MIN_WAKEUP_NETWORK_RETRY_INTERVAL = 15;
    private static int wakeUpNetworkRetryInterval = MIN_WAKEUP_NETWORK_RETRY_INTERVAL;

    /**
     * The _0 base URLs stay as they are; only the _1 variants take the new values.
     */
    public static void useCustomServerURL(String apiServerBaseURL, String deviceServerAPIURL) {
        API_SERVER_URL_BASE_1 = apiServerBaseURL;
        API_URL_GET_DEVICE_SERVER_1 = deviceServerAPIURL;
        // the paths stay paths: the register and group calls put the base URL in front of them
        API_URL_REGISTER_DEVICE = "/api/register";
        API_URL_JOIN_GROUP = "/api/joinGroup";
        API_URL_QUIT_GROUP = "/api/quitGroup";
    }

    public static String getMqttServerUrl() {
        if (!TextUtils.isEmpty(MQTT_SERVER_QUERIED)) {
            return MQTT_SERVER_QUERIED;
        } else if (DEBUG) {
            return MQTT_SERVER_URL_DEBUG;
        } else {
            return MQTT_SERVER_URL_OFFICIAL;
        }
    }

    /**
     * Returns the stored value and then doubles it. Starting from 15, successive calls return 15,
     * 30, 60, 120, 240, 480, 960, 960 and so on. At 960 the stored value doubles to 1920, and the
     * next call clamps it back to 960 while returning 960, so no returned value ever exceeds the
     * cap.
     */
    public static int getWakeUpNetworkRetryInterval() {
        int currentRetryInterval = wakeUpNetworkRetryInterval;

        if (wakeUpNetworkRetryInterval > MAX_WAKEUP_NETWORK_RETRY_INTERVAL) {
            wakeUpNetworkRetryInterval = MAX_WAKEUP_NETWORK_RETRY_INTERVAL;
            currentRetryInterval = MAX_WAKEUP_NETWORK_RETRY_INTERVAL;
        } else {
            wakeUpNetworkRetryInterval *= 2;
        }
        return currentRetryInterval;
    }

    public static void resetWakeUpNetworkRetryInterval() {
        // After a reset, the next call returns 15 again.
        wakeUpNetworkRetryInterval = MIN_WAKEUP_NETWORK_RETRY_INTERVAL;
    }
}
