/*
 * Tests the crash handler across two starts. The first init installs it. An uncaught exception on
 * a thread named "main" then writes a catch_ log to the crash folder and tries to exit, which a
 * security manager blocks. The second init hands that log to the given AbsSendFileService
 * subclass; running the service reads the file, sends it and leaves it deleted.
 */
package com.zallarix.lib.utils;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.zallarix.lib.LibTestSupport;
import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.utils.reports.AbsSendFileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatchHandlerTest {

    public static class SendService extends AbsSendFileService {
        /**
         * Volatile so the test thread sees the text written by whichever thread runs sendFile.
         */
        static volatile String sent;

        @Override
        protected boolean sendFile(File file) {
            try {
                sent = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void aCrashOnTheMainThreadWritesTheLogAndTheNextStartHandsItToTheService() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.getInstance().onCreate(app);
        // Kept so that the finally block can put back the default handler that was in place before
        // init.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        File crashDir = new File(FileManager.getCrashPath());
        File older = LibTestSupport.writeFile(new File(crashDir, "older.log"), new byte[]{1});
        // older.log is dated 100 s back and notes.txt has another extension; neither is the file
        // the second init hands over, as the catch_ check below shows.
        older.setLastModified(System.currentTimeMillis() - 100000);
        LibTestSupport.writeFile(new File(crashDir, "notes.txt"), new byte[]{1});
        try {
            CatchHandler.getInstance().init(app, SendService.class);
            // Drops the services started by the first init, so the next started service read later
            // comes from the second init.
            shadowOf(app).clearStartedServices();

            // the handler ends the process after writing: keep this JVM alive
            boolean[] exited = new boolean[1];
            System.setSecurityManager(new SecurityManager() {
                // An empty checkPermission allows everything else the test and the handler do.
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    // The flag lets the test wait for the exit attempt, and throwing stops
                    // System.exit from going through.
                    exited[0] = true;
                    throw new SecurityException("exit");
                }
            });
            try {
                // Named "main" because the case under test is a crash on the main thread.
                Thread main = new Thread(() -> {
                    throw new IllegalStateException("boom");
                }, "main");
                main.start();
                main.join();
                LibTestSupport.waitFor(() -> exited[0]);
            } finally {
                // Removing the manager in finally lets later tests and the runner exit normally.
                System.setSecurityManager(null);
            }

            CatchHandler.getInstance().init(app, SendService.class);
            Intent intent = shadowOf(app).getNextStartedService();
            File log = new File(intent.getStringExtra(AbsSendFileService.EXTRA_FILE_PATH));
            assertTrue(log.getName(), log.getName().startsWith("catch_"));
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(text.contains("IllegalStateException: boom"));

            // Runs the service's start command with the intent the second init produced.
            Robolectric.buildService(SendService.class, intent).create().startCommand(0, 1);
            LibTestSupport.waitFor(() -> SendService.sent != null && !log.exists());
            assertEquals(text, SendService.sent);
            // Nothing is queued after that one intent, so the second init started a single
            // service.
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            // Restores the earlier handler so the crash handler does not outlive this test.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
