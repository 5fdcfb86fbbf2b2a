/*
 * Keeps the SDK's saved settings in one small JSON file (FileUtil.getSPFilePath()): the device
 * uuid, the account (user id, role id, crash extension), the filter flag and the symbol-service
 * version. init loads the file, makes sure there is a uuid (the legacy uuid file when present,
 * else a new random one) and restores the uuid and the symbol version into BuglyConfig. saveAsync
 * copies the account fields from BuglyConfig into the bean at once and writes the file on a
 * background thread. getBean gives a default bean, ids "0", until init has run.
 */
package com.zallarix.uploaddata.Utils;

import android.text.TextUtils;

import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SPUtil {
    private static final SPUtil INSTANCE = new SPUtil();
    /**
     * One thread, so the files are written in the order saveAsync was called.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor();

    private volatile SPBean mBean = new SPBean();

    private SPUtil() {
    }

    public static SPUtil getInstance() {
        return INSTANCE;
    }

    public SPBean getBean() {
        return mBean;
    }

    public synchronized void init() {
        SPBean bean = load(FileUtil.getSPFilePath());
        boolean isNewUuid = TextUtils.isEmpty(bean.uuid);
        if (isNewUuid) {
            String legacy = FileUtil.getBuglyUUID().trim();
            bean.uuid = !TextUtils.isEmpty(legacy) ? legacy : UUID.randomUUID().toString();
        }
        mBean = bean;
        BuglyConfig.uuid = bean.uuid;
        BuglyConfig.sSymbolCrashVersion = bean.symbolCrashVersion;
        if (isNewUuid) {
            writeAsync(bean.toJson());
        }
    }

    public synchronized void saveAsync() {
        SPBean bean = mBean;
        bean.userId = BuglyConfig.sUserId;
        bean.roleId = BuglyConfig.sRoleId;
        bean.crashExtension = BuglyConfig.sCrashExtension;
        bean.isFilter = BuglyConfig.sIsFilter;
        bean.symbolCrashVersion = BuglyConfig.sSymbolCrashVersion;
        writeAsync(bean.toJson());
    }

    private void writeAsync(final String content) {
        final String path = FileUtil.getSPFilePath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(path);
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    LogUtils.e("SPUtil, save err: " + e);
                } finally {
                    FileUtil.closeIO(out);
                }
            }
        });
    }

    private static SPBean load(String path) {
        SPBean bean = new SPBean();
        File file = new File(path);
        if (TextUtils.isEmpty(path) || !file.isFile()) {
            return bean;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            bean.uuid = json.optString("uuid");
            bean.userId = json.optString("user_id", "0");
            bean.roleId = json.optString("role_id", "0");
            bean.crashExtension = json.optString("crash_extension");
            bean.isFilter = json.optBoolean("is_filter");
            bean.symbolCrashVersion = json.optInt("symbol_crash_version");
        } catch (IOException | JSONException e) {
            LogUtils.e("SPUtil, load err: " + e);
        } finally {
            FileUtil.closeIO(in);
        }
        return bean;
    }

    public static class SPBean {
        public int symbolCrashVersion = 0;
        public boolean isFilter = false;
        private String uuid = "";
        private String userId = "0";
        private String roleId = "0";
        private String crashExtension = "";

        public String getUuid() {
            return uuid;
        }

        public String getUserId() {
            return userId;
        }

        public String getRoleId() {
            return roleId;
        }

        public String getCrashExtension() {
            return crashExtension;
        }

        String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", uuid);
                json.put("user_id", userId);
                json.put("role_id", roleId);
                json.put("crash_extension", crashExtension);
                json.put("is_filter", isFilter);
                json.put("symbol_crash_version", symbolCrashVersion);
            } catch (JSONException e) {
                LogUtils.e("SPUtil, toJson err: " + e);
            }
            return json.toString();
        }
    }
}
