/*
 * Wraps one shared OkHttpClient for synchronous GET, form and JSON posts, and for asynchronous
 * file uploads that delete the local files once the server accepts them. init or genClient must
 * run first, because every request method uses the static client directly. Synchronous methods
 * block the calling thread and report failure through their return value. The upload methods
 * return at once and report through log lines, BuglyConfig.sIsUploadFailed and, for single files,
 * an OnRequestCallback.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.LogUtils;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {

    /**
     * Connect timeout of 5 s, used by both the shared client and genBuilder.
     */
    private static final int TIMEOUT_MILLISECONDS = 5000;
    /**
     * Read timeout of 30 s, applied only to the shared client.
     */
    private static final int TIMEOUT_READ_MILLISECONDS = 30000;
    private static final String TAG = "OkHttpUtil";

    /**
     * Built once and reused by every request method; it stays null until init or genClient runs.
     */
    private static OkHttpClient client = null;

    /**
     * The context is unused. A second call returns early, so the first client's settings remain.
     */
    public static void init(Context context) {
        if (client != null) {
            return;
        }

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        builder.readTimeout(TIMEOUT_READ_MILLISECONDS, TimeUnit.MILLISECONDS);
        client = builder.build();
    }

    /**
     * Builds the shared client on first use, so callers may call this instead of init.
     */
    public static OkHttpClient genClient(Context context) {
        if (client == null) {
            init(context);
        }

        return client;
    }

    /**
     * Returns a fresh builder that is separate from the shared client. It gets the connect timeout
     * but keeps the default read timeout, and clients built from it are not used by this class's
     * request methods.
     */
    public static OkHttpClient.Builder genBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        return builder;
    }

    /**
     * Blocking GET that only reports whether the status is 2xx. A malformed url or a network error
     * is logged and returns false, and the response is closed without reading its body.
     */
    public static boolean get(String url) {
        Request request = null;
        try {
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            LogUtils.e("OkHttpUtil getByKey Exception:" + e.getMessage() + " url:" + url);
        }
        if (request == null) return false;
        try {
            Response response = client.newCall(request).execute();
            response.close();
            return response.isSuccessful();
        } catch (Exception e) {
            LogUtils.e("OkHttpUtil getByKey Exception:" + e.getMessage() + " url:" + url);
        }

        return false;
    }

    /**
     * Blocking form POST that sends each map entry as a field. Returns the body text on a 2xx
     * status, null if a 2xx response has no body, and "" for a bad url, a non-2xx status or an I/O
     * error.
     */
    public static String post(String url, HashMap<String, String> map) {
        String resultString = "";

        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        FormBody body = builder.build();
        Request request = null;
        try {
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            LogUtils.e("OkHttpUtil postInEnquene Exceotion:" + e.getMessage() + " url:" + url);
        }

        if (request == null) return resultString;

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                resultString = response.body() != null ? response.body().string() : null;
            } else {
                LogUtils.d("fail " + response.message());
                response.close();
            }
        } catch (IOException e) {
            LogUtils.d("OkHttpUtil, excep " + e.getMessage());
        } catch (NoSuchElementException e) {
            LogUtils.e("OkHttpUtil NoSuchElementException Url:" + url);
        }

        return resultString;
    }

    /**
     * Blocking POST of a JSON string as UTF-8 application/json, returning true only for a 2xx
     * status. An empty url or json returns false before any request, and every exception is caught
     * and logged.
     */
    public static boolean postJson(String url, String json) {
        try {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(json)) {
                return false;
            }

            MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(mediaType, json)).build();
            Response response = client.newCall(request).execute();
            response.close();

            if (response.isSuccessful()) {
                return true;
            } else {
                LogUtils.e("OkHttpUtil, postJson, response fail, " + response.code());
            }
        } catch (Exception e) {
            LogUtils.e("OkHttpUtil, getStringMD5DigestPlayer err: " + e);
        }

        return false;
    }

    /**
     * 上传文件
     *
     * @param url
     * @param file
     */
    public static void uploadSimpleFile(final String url, final File file, final OnRequestCallback callback) {

        // Sends the file's raw bytes as the whole POST body and returns before the upload
        // finishes. Exactly one of callback.onSuccess or onFail runs, and
        // BuglyConfig.sIsUploadFailed is set to match just before it, so the flag already reflects
        // the outcome inside the callback.
        MediaType mediaType = MediaType.parse("application/octet-stream");

        RequestBody requestBody = RequestBody.create(mediaType, file);

        Request request = null;
        try {
            // A malformed url fails at once on the calling thread, before any network work.
            request = new Request.Builder().url(url).post(requestBody).build();
        } catch (Exception e) {
            LogUtils.iAndCallback("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
            BuglyConfig.sIsUploadFailed = true;
            callback.onFail();
            return;
        }

        try {
            LogUtils.iAndCallback("OkHttpUtil uploadLogFile start");
            // The callbacks run later on an OkHttp worker thread, not on the caller's thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.iAndCallback("LogUploader.uploadLogFile upload crash log catchIOExp: " + e.getMessage());
                    BuglyConfig.sIsUploadFailed = true;
                    callback.onFail();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                    if (response.isSuccessful()) {
                        LogUtils.iAndCallback("LogUploader upload crash log success");
                        // Delete file
                        if (!file.delete()) {
                            LogUtils.d("OkHttpUtil, uploadSimpleFile onResponse file.delete failed, path "
                                    + file.getAbsolutePath());
                        }
                        BuglyConfig.sIsUploadFailed = false;
                        callback.onSuccess();
                    } else {
                        LogUtils.iAndCallback("LogUploader upload crash log fail");
                        BuglyConfig.sIsUploadFailed = true;
                        callback.onFail();
                    }
                }
            });
        } catch (OutOfMemoryError | NoSuchElementException e) {
            BuglyConfig.sIsUploadFailed = true;
            callback.onFail();
            LogUtils.iAndCallback("LogUploader.uploadLogFile err");
        }
    }

    /**
     * Multipart form upload in which each kvMap entry becomes a text field and every file becomes
     * a part named "file", using its own name as filename. It runs asynchronously with no callback
     * and no flag change. The only visible results are logs and, after a 2xx status, deletion of
     * every listed file.
     */
    public static void uploadFile(String url, Map<String, String> kvMap, final ArrayList<File> fileList) {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (Map.Entry<String, String> entry : kvMap.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        for (File file : fileList) {
            builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }

        MultipartBody body = builder.build();
        Request request = null;
        try {
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            LogUtils.e("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
        }

        // A malformed url is logged and the upload silently does nothing.
        if (request == null) return;
        try {
            LogUtils.iAndCallback("LogUploader upload start ");
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.iAndCallback("LogUploader.uploadLogFile upload crash log catchIOExp: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                    if (response.isSuccessful()) {
                        LogUtils.iAndCallback("LogUploader upload crash log success");
                        // fileList is read again on the worker thread after the response, so it
                        // must not be changed after this call returns.
                        for (File file: fileList) {
                            // Delete file
                            if (!file.delete()) {
                                LogUtils.d("OkHttpUtil, uploadFile onResponse file.delete failed, path "
                                        + file.getAbsolutePath());
                            }
                        }
                    } else {
                        LogUtils.iAndCallback("LogUploader upload crash log fail");
                    }
                }
            });
        } catch (OutOfMemoryError | NoSuchElementException e) {
            LogUtils.iAndCallback("LogUploader upload crash log fail");
        }
    }

    /**
     * Works like uploadFile, except the files go under the part name "picfiles" and success is
     * decided by the JSON reply rather than the HTTP status.
     */
    public static void uploadPictureZipFile(String url, Map<String, String> kvMap, final ArrayList<File> errorReportFileList, final String picErrorReportString) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        for (Map.Entry<String, String> entry : kvMap.entrySet()) {
            // Add non-file pair
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        for (File file : errorReportFileList) {
            // Add zip file pair.
            builder.addFormDataPart("picfiles", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }

        MultipartBody body = builder.build();
        Request request = null;
        try {
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            LogUtils.iAndCallback("OkHttpUtil uploadLogFile Exception:" + e.getMessage() + " url:" + url);
        }

        if (request == null) return;
        try {
            LogUtils.iAndCallback("LogUploader upload start ");
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.iAndCallback("LogUploader.uploadLogFile upload crash log catchIOExp: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A missing body ends the callback without deleting anything.
                    if (response.body() == null) {
                        LogUtils.iAndCallback("LogUploader upload response body is null");
                        return;
                    }

                    // string() reads the whole body and may throw IOException, which propagates
                    // out of onResponse.
                    final String body = response.body().string();
                    boolean success;

                    try {
                        JSONObject json = new JSONObject(body);
                        // The boolean "ret" field decides success. A non-JSON body or a missing
                        // "ret" ends in the JSONException branch, and nothing is deleted.
                        success = json.getBoolean("ret");

                        if (success) {
                            for (File file: errorReportFileList) {
                                // Delete zip error report file
                                if (!file.delete()) {
                                    LogUtils.d("OkHttpUtil, uploadPictureZipFile onResponse file.delete failed, path "
                                            + file.getAbsolutePath());
                                }
                            }

                            // After the zips are removed, the directory at picErrorReportString is
                            // cleared. Only its direct children are deleted and the directory
                            // itself stays. A non-empty subdirectory fails to delete and is only
                            // logged.
                            final File srcFile = new File(picErrorReportString);

                            if (srcFile.exists()) {
                                // Delete picture error report sub-file
                                final File[] subFileList = srcFile.listFiles();

                                // listFiles returns null when the path is not a readable
                                // directory, so nothing more is removed.
                                if (subFileList == null) {
                                    return;
                                }

                                for (File subFile: subFileList) {
                                    if (!subFile.delete()) {
                                        LogUtils.d("OkHttpUtil, uploadPictureZipFile onResponse subFile.delete failed, path "
                                                + subFile.getAbsolutePath());
                                    }
                                }
                            }
                        } else {
                            // When "ret" is false, the server's "info" text is logged; a missing
                            // "info" also ends in the JSONException branch.
                            String info = json.getString("info");
                            LogUtils.iAndCallback("LogUploader upload crash log fail(" + success + "): " + info);
                        }
                    } catch (JSONException e) {
                        LogUtils.iAndCallback("LogUploader upload crash log catchJSONExp: " + e.getMessage());
                    }
                }

            });
        } catch (OutOfMemoryError | NoSuchElementException e) {
            LogUtils.iAndCallback("LogUploader upload crash log err ");
        }
    }

    /**
     * Outcome callback for uploadSimpleFile. It is called on an OkHttp worker thread, except when
     * the url is rejected at once, in which case onFail runs on the caller's thread.
     */
    public interface OnRequestCallback {
        void onSuccess();

        void onFail();
    }

}
