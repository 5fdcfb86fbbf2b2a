/*
 * Runs the crash SDK proxy end to end against a local UploadServer. init builds the JSON config
 * pointing crash and error uploads at that server, then resets native capture and the crash
 * listener. Java, native and ANR crashes are produced and their files checked in
 * CrashProxy.CRASH_DIR. Uploads, failures and replays after a network-change broadcast are checked
 * through the server's upload folder and the upload cache. BuglyConfig, CrashProxy and the
 * BuglyUploader singleton are static and outlive a test, so setUp resets the failure flag,
 * tearDown waits for the uploader to go idle, and much of the checking polls with await because
 * the SDK works on its own threads.
 */
package com.zallarix.buglysdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;

import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.crashsdk.OnAppendInfoListener;
import com.zallarix.crashsdk.service.BuglyHandlerService;
import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.Utils.SPUtil;
import com.zallarix.uploaddata.upload.network.Connectivity;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;
import com.zallarix.uploadserver.UploadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuglySDKProxyTest {
    /** Stands for the platform's own default handler, which Android always has. */
    private static final List<Throwable> PLATFORM_HANDLED = new CopyOnWriteArrayList<>();

    /**
     * Thread-safe because the crash listener is called from the crashing thread or the SDK's own
     * threads, not the test thread.
     */
    private final List<Integer> mCrashes = new CopyOnWriteArrayList<>();
    private Application mApp;
    private File mUploads;
    private UploadServer mServer;
    private int mPort;

    @Before
    public void setUp() throws IOException {
        // Set only when there is none, so it is in place before the SDK's handler, which passes
        // each Java crash on to it, as the Java-crash test counts.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> PLATFORM_HANDLED.add(e));
        }
        mApp = RuntimeEnvironment.getApplication();
        mUploads = new File(mApp.getCacheDir(), "uploads");
        // Port 0 takes any free port; the real port is parsed back out of the server's URL.
        mServer = UploadServer.start(0, mUploads);
        // Kept so serverBackAndNetworkChanged can restart on the same port and the hosts already
        // configured stay valid.
        mPort = Integer.parseInt(mServer.url("").substring("http://127.0.0.1:".length()));
        // The failure flag is static, so a failed upload in one test would otherwise show in the
        // next.
        BuglyConfig.sIsUploadFailed = false;
    }

    @After
    public void tearDown() {
        // Stopping the server while an upload is running would let that upload fail and leave
        // cached files for later tests.
        await(() -> !BuglyUploader.getInstance().isUploading());
        mServer.stop();
    }

    /**
     * extra is pasted raw before the closing brace, so it must be empty or start with a comma; the
     * error host is always this server's /error.
     */
    private void init(String crashHost, String extra) {
        BuglySDKProxy.init(mApp, "{\"server\":\"7\",\"log_type\":\"game\",\"bugly_crash_host\":\"" + crashHost
                + "\",\"bugly_error_host\":\"" + mServer.url("/error") + "\"" + extra + "}");
        shadowOf(Looper.getMainLooper()).idle();
        // statics outlive a test: the native catcher an earlier test installed keeps that crash dir
        BuglySDKProxy.crashCapture(false);
        // Turning native capture off and on again makes it use this run's crash directory.
        BuglySDKProxy.crashCapture(true);
        BuglySDKProxy.setOnCrashListener(mCrashes::add);
    }

    /**
     * Polls every 50 ms for up to 20 seconds, sleeping on the calling thread; on the main thread
     * this also keeps the main looper from running.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static File[] files(File dir, String prefix, String suffix) {
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(suffix));
        // listFiles gives null when the directory does not exist yet; an empty array keeps length
        // checks simple.
        return files != null ? files : new File[0];
    }

    private static File[] crashFiles(String prefix, String suffix) {
        return files(new File(CrashProxy.CRASH_DIR), prefix, suffix);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void serverDown() {
        mServer.stop();
    }

    private void serverBackAndNetworkChanged() throws IOException {
        mServer = UploadServer.start(mPort, mUploads);
        // The connectivity broadcast is delivered to the receiver directly, which is what sets off
        // the retry of cached uploads.
        Connectivity.getInstance(mApp).onReceive(mApp, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static void crashInThread(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            // The exception escapes run(), so it reaches the default uncaught handler on this
            // thread.
            throw new IllegalStateException(message);
        });
        thread.start();
        // The uncaught handler runs on the dying thread before it ends, so after join the crash
        // file and listener calls are already done.
        thread.join();
    }

    @Test
    public void initAndTheSettersConfigureTheSdk() throws IOException {
        // A device id left in this file by an older install should become the stored uuid.
        File legacyUuid = new File(mApp.getFilesDir(), ".CrashDevices");
        Files.write(legacyUuid.toPath(), "legacy-device".getBytes(StandardCharsets.UTF_8));
        init(mServer.url("/crash"), ",\"inside\":1,\"engine_version\":\"3.2\"");
        assertEquals("7", BuglyConfig.sLogicServiceId);
        assertEquals("3.2", BuglyConfig.sEngineVer);
        assertTrue(BuglyConfig.sBuglyIsInside);
        assertTrue(new File(CrashProxy.CRASH_DIR).isDirectory());
        assertEquals("legacy-device", SPUtil.getInstance().getBean().getUuid());

        // bad JSON changes nothing
        String userId = BuglyConfig.sUserId;
        // Neither bad input may overwrite what the first init set.
        BuglySDKProxy.init(mApp, "{not json");
        BuglySDKProxy.updateAccount("{\"uid\":");
        assertEquals("7", BuglyConfig.sLogicServiceId);
        assertEquals(userId, BuglyConfig.sUserId);

        // the account and the filter flag are saved and come back at the next start
        BuglySDKProxy.updateAccount("{\"uid\":\"42\",\"role_id\":\"9\"}");
        BuglySDKProxy.enableFilter(true);
        File saved = new File(FileUtil.getSPFilePath());
        // Polled because the settings file may be written after these calls return.
        await(() -> saved.isFile() && read(saved).contains("\"is_filter\":true"));
        // Cleared so the user id checked next can only come from the saved settings.
        BuglyConfig.sUserId = "0";
        init(mServer.url("/crash"), "");
        SPUtil.SPBean bean = SPUtil.getInstance().getBean();
        assertEquals("42", bean.getUserId());
        assertEquals("9", bean.getRoleId());
        assertTrue(bean.isFilter);
        assertEquals("legacy-device", bean.getUuid());

        // native capture off and on again
        BuglySDKProxy.crashCapture(false);
        CrashProxy.testNativeCrash();
        // With capture off, the test native crash leaves no dump; with capture on, it leaves
        // exactly one.
        assertEquals(0, crashFiles("", ".dmp").length);
        BuglySDKProxy.crashCapture(true);
        CrashProxy.testNativeCrash();
        assertEquals(1, crashFiles("", ".dmp").length);
    }

    @Test
    public void uncaughtJavaExceptionWritesStackFileAndTellsTheListener() throws InterruptedException {
        init(mServer.url("/crash"), "");
        BuglySDKProxy.setOnAppendInfoListener(new OnAppendInfoListener() {
            @Override
            public String getAppendInfoAfterCrash() {
                return "scene=battle";
            }

            @Override
            public String getAppendInfoBeforeUpload() {
                return "";
            }
        });
        BuglySDKProxy.updateAccount("{\"uid\":\"42\"}");
        // Counted before the crash, so the +1 below shows the exception was passed on to the
        // earlier default handler.
        int platformHandled = PLATFORM_HANDLED.size();

        crashInThread("boom in game thread");

        File[] stacks = crashFiles("Stack-", ".log");
        assertEquals(1, stacks.length);
        String log = read(stacks[0]);
        assertTrue(log.startsWith("Crash in Thread ("));
        assertTrue(log.contains("IllegalStateException: boom in game thread"));
        // The crash log holds a crashinfo section: normal info as JSON, then the text from
        // getAppendInfoAfterCrash.
        assertTrue(log.contains("<crashinfo>\nnormalInfo: \n{"));
        assertTrue(log.contains("\"user_id\":\"42\""));
        assertTrue(log.contains("appendInfoAfterCrash: \nscene=battle\n</crashinfo>"));
        assertEquals(List.of(CrashProxy.CRASH_TYPE_JAVA), mCrashes);
        assertEquals(platformHandled + 1, PLATFORM_HANDLED.size());
        // The listener is static SDK state and would add text to later tests' crashes.
        BuglySDKProxy.setOnAppendInfoListener(null);
    }

    @Test
    public void crashDirGivenWithoutSeparatorGetsTheStackFile() throws InterruptedException {
        init(mServer.url("/crash"), "");
        File dir = new File(mApp.getCacheDir(), "crashes");
        // The directory path has no trailing separator; the stack file must still land inside it,
        // not beside it with "crashes" glued to its name.
        CrashProxy.init(mApp, dir.getPath());

        crashInThread("boom in own crash dir");

        assertEquals(1, files(dir, "Stack-", ".log").length);
        assertEquals(0, files(mApp.getCacheDir(), "crashesStack-", ".log").length);
    }

    @Test
    public void nativeTestCrashWritesDumpAndTellsTheListener() {
        init(mServer.url("/crash"), "");
        CrashProxy.testNativeCrash();
        File[] dumps = crashFiles("", ".dmp");
        assertEquals(1, dumps.length);
        String dump = read(dumps[0]);
        assertTrue(dump.startsWith("native crash dump"));
        // Native dumps get the same crashinfo section as Java stack logs.
        assertTrue(dump.contains("<crashinfo>\nnormalInfo: \n{"));
        assertEquals(List.of(CrashProxy.CRASH_TYPE_NATIVE), mCrashes);
    }

    @Test
    public void blockedMainThreadIsReportedAsAnrAndAgainOnlyAfterItAnswered() {
        init(mServer.url("/crash"), "");
        // Turns on the watchdog that reports the main thread as hung.
        BuglySDKProxy.anrCrashCapture(true);
        try {
            // the test runs on the main thread: waiting here without idling its looper blocks it
            await(() -> mCrashes.size() == 1);
            File[] anrs = crashFiles("ANR-Stack-", ".log");
            assertEquals(1, anrs.length);
            String log = read(anrs[0]);
            assertTrue(log.startsWith("ANR Crash"));
            assertTrue(log.contains("blockedMainThreadIsReportedAsAnrAndAgainOnlyAfterItAnswered"));
            assertTrue(log.contains("<crashinfo>"));

            // Idling lets the main thread answer; only then is a second ANR reported, while the
            // await above did not lead to repeated reports.
            shadowOf(Looper.getMainLooper()).idle();
            await(() -> mCrashes.size() == 2);
            assertEquals(List.of(CrashProxy.CRASH_TYPE_ANR, CrashProxy.CRASH_TYPE_ANR), mCrashes);
        } finally {
            // Done in finally so the watchdog is not left running into other tests.
            BuglySDKProxy.anrCrashCapture(false);
        }
    }

    @Test
    public void crashReportsArePostedDeletedAndRetriedOnNetworkChange() throws Exception {
        List<String> uploaded = new CopyOnWriteArrayList<>();
        BuglySDKProxy.setOnUploadListener((user, role, extension) -> uploaded.add(user));
        // An empty crash host: the report has nowhere to go, so the stack file is kept.
        init("", "");
        BuglySDKProxy.updateAccount("{\"uid\":\"42\"}");
        crashInThread("first");

        // no crash host: the file stays
        assertTrue(BuglySDKProxy.startHandleCrashReports());
        await(() -> !BuglyUploader.getInstance().isUploading());
        assertEquals(1, crashFiles("Stack-", ".log").length);

        // server unreachable: the file stays until the network changes
        init(mServer.url("/crash"), "");
        serverDown();
        // accepted once the previous run has let go of the uploader
        await(BuglySDKProxy::startHandleCrashReports);
        // The failure flag shows the upload was tried and failed, not skipped.
        await(() -> BuglyConfig.sIsUploadFailed);
        await(() -> !BuglyUploader.getInstance().isUploading());
        assertEquals(1, crashFiles("Stack-", ".log").length);
        assertTrue(uploaded.isEmpty());

        serverBackAndNetworkChanged();
        await(() -> crashFiles("Stack-", ".log").length == 0);
        // The upload's key file is a "|"-separated list of fields, including the server id from
        // init and the uid from updateAccount.
        File[] keys = files(mUploads, "", "-crash.key");
        assertEquals(1, keys.length);
        String key = read(keys[0]);
        assertTrue(key.contains("|server=7|"));
        assertTrue(key.contains("|uid=42|"));
        // C1002 marks this Java crash; the native dump in the symbol test is sent as C1003.
        assertTrue(key.contains("|col_type=C1002|stats_col=inside:0"));
        String body = read(files(mUploads, "", "-crash.dmp")[0]);
        assertTrue(body.contains("IllegalStateException: first"));
        // A symbolinfo section is added to the body even for a Java crash.
        assertTrue(body.contains("<symbolinfo>"));
        await(() -> uploaded.size() == 1);
        assertEquals("42", uploaded.get(0));
        // A successful upload clears the failure flag set while the server was down.
        assertFalse(BuglyConfig.sIsUploadFailed);
        BuglySDKProxy.setOnUploadListener(null);
    }

    @Test
    public void scriptErrorsArePostedAndReplayedFromTheCacheAfterAFailure() throws IOException {
        init(mServer.url("/crash"), "");
        List<String> logs = new CopyOnWriteArrayList<>();
        BuglySDKProxy.setOnLogListener(logs::add);
        // Failed script errors are kept here as .uplog files until they can be sent.
        File cache = FileUtil.getUploadCacheDirectory();

        BuglySDKProxy.uploadError("{\"error_name\":\"LuaError\",\"stack_content\":\"at main.lua:3\"}");
        await(() -> files(mUploads, "", "-error.json").length == 1);
        String posted = read(files(mUploads, "", "-error.json")[0]);
        assertTrue(posted.startsWith("[{\"header\":{},\"body\":\""));
        // Each error is sent as a JSON array of header and body records, with tab-separated fields
        // in the body including the server id and log type from init.
        assertTrue(posted.contains("\\t7\\tc_custom_scripterr_monitor_2.0\\tgame\\t"));
        // Fields are joined as name:value with colons inside values escaped: "at main.lua:3" is
        // sent as "at main.lua%3a3".
        assertTrue(posted.contains("error_name:LuaError,stack_content:at main.lua%3a3"));
        await(() -> files(cache, "", ".uplog").length == 0);

        // bad JSON or no name: nothing kept, nothing sent
        BuglySDKProxy.uploadError("{oops");
        BuglySDKProxy.uploadError("{\"stack_content\":\"x\"}");
        // Only the missing name is logged; neither bad input leaves a cache file.
        assertTrue(logs.contains("BuglySdk: miss error_name"));
        assertEquals(0, files(cache, "", ".uplog").length);

        serverDown();
        BuglySDKProxy.uploadError("{\"error_name\":\"NilRef\"}");
        await(() -> !BuglyUploader.getInstance().isUploading());
        // With the server down, the error is kept as exactly one cache file.
        assertEquals(1, files(cache, "", ".uplog").length);

        serverBackAndNetworkChanged();
        // After the network change, the cached error is replayed as the second posted file and the
        // cache empties.
        await(() -> files(mUploads, "", "-error.json").length == 2);
        await(() -> files(cache, "", ".uplog").length == 0);
        BuglySDKProxy.setOnLogListener(null);
    }

    @Test
    public void nativeDumpGetsSymbolsFromTheBoundSymbolService() {
        // is_get_sys_symbol 1 asks for symbols from the bound service before a native dump is
        // uploaded.
        init(mServer.url("/crash"), ",\"is_get_sys_symbol\":1");
        // The shadow answers a bindService for this component with the binder of a service built
        // here.
        IBinder binder = Robolectric.buildService(BuglyHandlerService.class).create().get().onBind(null);
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, BuglyHandlerService.class), binder);
        CrashProxy.testNativeCrash();

        // the first call binds the service; the upload starts once it is connected
        assertTrue(BuglySDKProxy.startHandleCrashReports());
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> crashFiles("", ".dmp").length == 0);
        String dump = read(files(mUploads, "", "-crash.dmp")[0]);
        assertTrue(dump.startsWith("native crash dump"));
        // the crashing frame, resolved in the native library: {"libcrashReport.so":{"0x…":"…CrashJNI",…},…}
        assertTrue(dump, dump.matches("(?s).*</crashinfo>\n\n<symbolinfo>\n\\{.*\"libcrashReport\\.so\":\\{[^}]*"
                + "\"0x[0-9a-f]+\":\"Java_com_zallarix_dycrashcatcher_DyCrashReport_CrashJNI\".*\n</symbolinfo>.*"));
        // Native dumps are sent as C1003.
        assertTrue(read(files(mUploads, "", "-crash.key")[0]).contains("|col_type=C1003|"));
        // The symbol flag from the config is kept in BuglyConfig after the upload.
        assertTrue(BuglyConfig.sIsGetSymbol);
    }
}
