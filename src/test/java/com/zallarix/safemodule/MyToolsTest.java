/*
 * Robolectric tests for MyTools, reading what it sends toward Unity from the log under tag Unity.
 * One test queues parameters, runs InitModule, and checks the init callback message, the applied
 * network timeout and the return values of the native-facing calls. The other checks that commands
 * 1, 2 and 18 each raise the isCheckMotionEvent flag.
 */
package com.zallarix.safemodule;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyToolsTest {
    /**
     * Collects the text of every log entry tagged Unity, in logging order.
     */
    private static List<String> unityLines() {
        return ShadowLog.getLogsForTag("Unity").stream().map(i -> i.msg).collect(Collectors.toList());
    }

    @Test
    public void initModuleRelaysNativeEventsToUnityAndCallsReachNative() {
        MyTools.GetInstance().SetParm(3, true);
        MyTools.GetInstance().SetParm(3, false);
        // The same id 3 set twice gives two entries, so SetParm appends rather than replacing.
        assertEquals(2, MyTools._parmList.size());
        assertEquals(0, MyTools.InitModule(RuntimeEnvironment.getApplication(), "app", "key", "p", "1.0",
                "ch", "u", "d", 0, 0, 1, 0, 4096, 2048, 30));
        assertTrue(unityLines().contains("PubSFGO.OnInitCallback: 1~init ok"));
        // The last InitModule argument, 30, ends up as the network timeout.
        assertEquals(30, MyTools._sNetSetting.timeout);
        MyTools.GetInstance().RemoveParm(0, false);
        assertEquals(0, MyTools._parmList.size());

        assertEquals(100, MyTools.GetVersion());
        assertEquals(0, MyTools.UpdateUserID("u1", "d1", "o1"));
        assertEquals(5, MyTools.CmdCall(5, "x"));
        assertEquals(0, MyTools.CmdCallNoInit(5));
        assertFalse(MyTools.GetLoginToken());
        assertEquals(0, MyTools.GatherDimensions());
        assertEquals(0, MyTools.SNetResponse("1", 7, 3, "abc".getBytes(StandardCharsets.UTF_8), 0));
    }

    @Test
    public void deferredCommandsWaitForTheNextTouch() {
        for (int cmd : new int[]{1, 2, 18}) {
            // The flag is cleared before each command, so a raised flag shows that this command
            // set it.
            MyTools.isCheckMotionEvent = false;
            assertEquals(0, MyTools.CmdCall(cmd, "p"));
            assertTrue(MyTools.isCheckMotionEvent);
        }
    }
}
