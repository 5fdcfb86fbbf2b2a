package com.zallarix.pushservice.sdk.shared;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import okhttp3.FormBody;
import okhttp3.Request;

public class HotPatchData {
    public static final boolean HOT_PATCH_ON = true;
    public static final String HOT_PATCH_PATH = "dycache";
    public static final String HOT_PATCH_FILE_NAME = "hotPatch.file";
    public static final String HOT_PATCH_CONFIG_FILENAME = "config.dy";
    public static final int HOT_PATCH_CHECK_TIME = 1 * 60 * 60;   //秒
    public static final int HOT_PATCH_RETRY_CHECK_TIME = 10 * 60;   //秒
    public static final int HOT_PATCH_CHECK_RETRY_TIMES = 3;           //查询次数
    public static final int HOT_PATCH_DOWNLOAD_RETRY_TIMES = 2;
    public static final String HOT_PATCH_UNZIP_TMP_DIR_PATH = "tmpUnZip";

    //是否上报参数
    public static final boolean HOT_PATCH_REPORT_FLAG = false;

    public static final String[] PLATFORM_TEST_URLS = {
            "http://203.0.113.1:8091",
    };

    //自己的URL
    public static final String[] PLATFORM_OFFICIAL_URLS = {
            "https://patch.example",
            "http://203.0.113.2:8090",
            "http://203.0.113.3:8090",
            "http://203.0.113.4:8090",
            "http://203.0.113.5:8090",
    };

    public static final String[] PLATFORM_URLS = {
            "https://patch.example",
            "http://203.0.113.2:8090",
            "http://203.0.113.3:8090",
            "http://203.0.113.4:8090",
            "http://203.0.113.5:8090",
    };


    private static final String createQueryHotPatchInfoUrl(String platformUrl) {
        return platformUrl + "/api/interface.html?equip=2";
    }

    private static String getDeviceID(Context context){
        String uniqueId = "";
        try {
            uniqueId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + "_" + Build.SERIAL;
        } catch (Exception e){
            e.printStackTrace();
        }
        return uniqueId;
    }

    public static final Request getRequestForHotPatchInfo(String deviceId, String platformUrl,
                                                          String packageName, String md5,
                                                          int source_version, int currentVersion) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("act", "androidupdateinfo");
        bodyBuilder.add("packagename", packageName);
        bodyBuilder.add("sourceappver", String.valueOf(source_version));
        bodyBuilder.add("appver", String.valueOf(currentVersion));
        bodyBuilder.add("company", Build.BRAND + "");
        bodyBuilder.add("device", Build.MODEL + "");
        bodyBuilder.add("api", Build.VERSION.SDK_INT + "");
        bodyBuilder.add("rom", Build.DISPLAY + "");
        bodyBuilder.add("deviceId", deviceId + "");

        return new Request.Builder()
                .url(createQueryHotPatchInfoUrl(platformUrl))
                .post(bodyBuilder.build())
                .build();
    }

    public static final Request getRequestForUpdateStatus(String deviceId, String platformUrl,
                                                          String packageName,
                                                          int source_version, int currentVersion, boolean isSuccess) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("act", "androidupdatestatus");
        bodyBuilder.add("packagename", packageName);
        bodyBuilder.add("appver", String.valueOf(currentVersion));
        bodyBuilder.add("deviceId", deviceId + "");
        bodyBuilder.add("status", (isSuccess ? "0" : "1") + "");
        bodyBuilder.add("company", Build.BRAND + "");
        bodyBuilder.add("device", Build.MODEL + "");
        bodyBuilder.add("api", Build.VERSION.SDK_INT + "");
        bodyBuilder.add("rom", Build.DISPLAY + "");

        return new Request.Builder()
                .url(createQueryHotPatchInfoUrl(platformUrl))
                .post(bodyBuilder.build())
                .build();
    }
}
