/*
 * Runs the push SDK end to end against PushServer, started once for the class with one HTTP port
 * and one broker port. Before each test a distinct ANDROID_ID makes a new device, the static
 * PushSettings URLs are pointed at the local server and the Unity activity is started. bind() then
 * calls Init and waits until the device id reaches Unity and the server sees the personal topic
 * subscribed. Robolectric starts no services by itself, so until() keeps idling the main looper
 * and running each started service until a condition holds or 20 seconds pass.
 */
package com.zallarix.pushserviceforunity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.RemoteMessage;
import com.zallarix.pub.PubUnityPlayerActivity;
import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.fcm.FireBaseUtils;
import com.zallarix.pushservice.sdk.fcm.MyFirebaseMessagingService;
import com.zallarix.pushservice.sdk.global.PushSettings;
import com.zallarix.pushservice.sdk.global.RequestService;
import com.zallarix.pushservice.sdk.global.ZallarixPushService;
import com.zallarix.pushservice.sdk.global.jobcheduler.JobSchedulerService;
import com.zallarix.pushservice.sdk.object.PushParam;
import com.zallarix.pushservice.sdk.object.ZallarixPushClient;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import pushserver.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The push SDK as Unity drives it, against the push server replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceManagerTest {
    /**
     * Shared by every test in the class; each test tells its device apart by ANDROID_ID.
     */
    private static PushServer server;
    private static int httpPort;

    @Rule
    public TestName name = new TestName();

    private Application app;
    private Activity activity;
    /**
     * Kept across runService calls so every start of the push service reaches one instance;
     * destroyed in tearDown.
     */
    private ServiceController<ZallarixPushService> pushService;
    /**
     * A copy-on-write list, so the test thread can iterate it while callbacks append.
     */
    private final List<String> handlerCalls = new CopyOnWriteArrayList<>();
    /**
     * Records each event as a short line: the kind, then the device id, the payload as text or the
     * title.
     */
    private final IEventHandler handler = new IEventHandler() {
        public void OnBindSuccessEvent(String deviceId) {
            handlerCalls.add("bind " + deviceId);
        }

        public void OnReceiveCustomMessageEvent(PushMessage pushMessage) {
            handlerCalls.add("custom " + new String(pushMessage.payload));
        }

        public void OnReceiveCommonMessageEvent(String title, String text, long date, boolean silent) {
            handlerCalls.add("common " + title);
        }

        public void OnClickCommonMessageEvent(String title, String text, long date, boolean silent) {
            handlerCalls.add("click " + title);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        httpPort = freePort();
        // The first free port serves HTTP, the second the broker.
        server = new PushServer(httpPort, freePort());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static int freePort() throws Exception {
        // Binding port 0 on loopback lets the system pick a free port; the socket is closed on
        // return so the server can take it.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // each test is another device for the server
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, name.getMethodName());
        // Both the API base and the first device-server lookup go to the local HTTP port; these
        // are static fields, so every test sets them again.
        PushSettings.API_SERVER_URL_BASE_0 = PushSettings.API_URL_GET_DEVICE_SERVER_0 = "http://127.0.0.1:" + httpPort;
        PushSettings.useCustomServerURL("http://127.0.0.1:" + httpPort, "http://127.0.0.1:" + httpPort);
        // The fallback broker address; only the fallback test points it at the real broker, so
        // elsewhere the broker is reached through the address the lookup returns.
        PushSettings.MQTT_SERVER_URL_OFFICIAL = "tcp://127.0.0.1:1";
        activity = Robolectric.buildActivity(PubUnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Destroys the push service kept by runService, if one was created, so the next test
        // starts without it.
        if (pushService != null) {
            pushService.destroy();
        }
    }

    /** Init as Unity calls it, every vendor channel on; returns the device id the server issued. */
    private String bind(boolean mix) {
        // Every vendor channel is enabled; the SDK's own channel is the one that ends up binding
        // here.
        PushServiceManager.Init(handler, true, true, true, "xm-id", "xm-key", "mz-id", "mz-key",
                "op-key", "op-secret", mix, false, true);
        String prefix = "PushService.OnBindSuccessEvent: ";
        until("bind", () -> unityLine(prefix) != null);
        String shown = unityLine(prefix).substring(prefix.length());
        // In mix mode the Unity line has two extra characters after the id, which are cut off;
        // e.g. a shown value of length 10 gives an 8-character id.
        String deviceId = mix ? shown.substring(0, shown.length() - 2) : shown;
        // Waiting for the personal topic as well means pushes sent afterwards are not lost before
        // the subscription exists.
        until("subscription", () -> server.isSubscribed(deviceId, "personal_" + deviceId));
        return deviceId;
    }

    /** Plays Android: delivers broadcasts and runs each service the SDK starts, until done. */
    private void until(String what, BooleanSupplier done) {
        // One 20-second deadline for the whole wait; the failure message lists every Unity line
        // seen so far.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; Unity got " + unity());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Drained in a loop because running one service may start another.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                runService(started);
            }
            try {
                // Short pause so network threads can make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent intent) {
        try {
            // the FCM library's requests to Play services name no component: that app is not here
            if (intent.getComponent() == null) {
                return;
            }
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The push service is created once and then only restarted, so its connection state
            // survives; any other service is created fresh per intent.
            if (type == ZallarixPushService.class) {
                if (pushService == null) {
                    pushService = Robolectric.buildService(ZallarixPushService.class, intent).create();
                }
                pushService.withIntent(intent).startCommand(0, 1);
            } else {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            // A named class that cannot be found fails the test.
            throw new AssertionError(e);
        }
    }

    private static List<String> unity() {
        // Every message logged under the Unity tag, in log order.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static String unityLine(String prefix) {
        // First match only, so a later line with the same prefix does not change the result.
        for (String line : unity()) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    private static void push(String... keysAndValues) throws Exception {
        // Query for the server's push call, always carrying the package; arguments are key, value
        // pairs, e.g. push("style", "2") adds style=2.
        Map<String, String> q = new HashMap<>();
        q.put("package", "com.syrario.m3z07");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            q.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        server.push(q);
    }

    @Test
    public void initBindsThroughTheOwnChannelOnceTheVendorChannelsDecline() {
        String deviceId = bind(false);

        // Without mix mode the line is the prefix and the id, with nothing after it.
        assertEquals("PushService.OnBindSuccessEvent: " + deviceId, unityLine("PushService.OnBindSuccessEvent"));
        // Bind is the handler's first event.
        assertEquals("bind " + deviceId, handlerCalls.get(0));
        assertTrue(server.isConnected(deviceId));
    }

    @Test
    public void publishedMessagesReachUnityAndMixModePostsTheNotification() throws Exception {
        String deviceId = bind(true);
        // a payload that is no push message is dropped, and the connection keeps working
        server.publish("personal_" + deviceId, "garbage".getBytes());
        // and so is one whose payload does not decrypt (cut short)
        server.publish("personal_" + deviceId, new ObjectMapper(new MessagePackFactory()).writeValueAsBytes(Map.of(
                "type", 1, "style", 2, "targetId", deviceId, "packageName", app.getPackageName(),
                "iv", "AAAAAAAAAAAAAAAAAAAAAA==", "payload", new byte[15])));
        // Style 2 is delivered as a custom message whose content reaches Unity as is; the two bad
        // payloads above produced no event.
        push("deviceId", deviceId, "style", "2", "content", "{\"gift\":7}");
        until("custom message", () -> unityLine("PushService.OnReceiveCustomMessageEvent") != null);
        assertEquals("PushService.OnReceiveCustomMessageEvent: {\"gift\":7}", unityLine("PushService.OnReceiveCustomMessageEvent"));

        push("deviceId", deviceId, "style", "1", "title", "Raid", "text", "Boss is up");
        until("common message", () -> unityLine("PushService.OnReceiveCommonMessageEvent") != null);
        // Title, text, a numeric date and the silent flag, joined by _+_.
        assertTrue(unityLine("PushService.OnReceiveCommonMessageEvent").matches(
                "PushService.OnReceiveCommonMessageEvent: Raid_\\+_Boss is up_\\+_\\d+_\\+_false"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // In mix mode the common message also posts a notification, and the custom one posts none.
        assertEquals(1, posted.size());
        assertEquals("Raid", shadowOf(posted.get(0)).getContentTitle());
        // Index 0 is the bind event, so the two messages follow it in the order sent.
        assertEquals(List.of("custom {\"gift\":7}", "common Raid"), handlerCalls.subList(1, 3));
    }

    @Test
    public void tappingTheNotificationReachesUnityAndOpensItsOwnTarget() throws Exception {
        String deviceId = bind(true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // two pushes within one second: each tap reports its own message
        push("deviceId", deviceId, "style", "1", "title", "Gift", "text", "Gold", "url", "https://shop.example/gold");
        // Waiting for the first notification before the second push keeps the two posts apart.
        until("first notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        push("deviceId", deviceId, "style", "1", "title", "Shop", "text", "Sale", "silent", "true",
                "url", "https://shop.example/sale", "extras", "{\"slot\":\"3\"}");
        until("second notification", () -> shadowOf(nm).getAllNotifications().size() == 2);

        // Cleared so the next started activity is the one the tap opens.
        shadowOf(app).clearNextStartedActivities();
        for (Notification posted : shadowOf(nm).getAllNotifications()) {
            if ("Shop".equals(shadowOf(posted).getContentTitle())) {
                // Only the second notification is tapped.
                posted.contentIntent.send();
            }
        }
        until("click", () -> unityLine("PushService.OnClickCommonMessage") != null);
        assertTrue(unityLine("PushService.OnClickCommonMessage").startsWith("PushService.OnClickCommonMessage: Shop_+_Sale_+_"));
        assertTrue(handlerCalls.contains("click Shop"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The tapped message's own url opens, not the first one's.
        assertEquals("https://shop.example/sale", opened.getDataString());
    }

    @Test
    public void theBrokerAddressFallsBackToTheSettingWhenTheServerCannotGiveIt() throws Exception {
        // Free now but nothing listens on it, so the lookup at this address fails until other
        // starts below.
        int lookupPort = freePort();
        PushSettings.API_URL_GET_DEVICE_SERVER_1 = "http://127.0.0.1:" + lookupPort;
        // With the lookup failing, the SDK has to take this setting, now the real broker.
        PushSettings.MQTT_SERVER_URL_OFFICIAL = server.brokerUri();

        String deviceId = bind(false);

        assertTrue(server.isSubscribed(deviceId, "personal_" + deviceId));

        // once the lookup answers again, a reconnect goes to the broker it names
        PushServer other = new PushServer(lookupPort, freePort());
        other.start();
        try {
            server.disconnect(deviceId);
            // Losing the connection schedules a retry alarm; the connectivity broadcast below then
            // triggers the reconnect.
            until("connection lost", () -> alarm("com.zallarix.pushservice.sdk.action.RETRY_NETWORK") != null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            until("reconnect to the named broker", () -> other.isSubscribed(deviceId, "personal_" + deviceId));
        } finally {
            // Stopped even if a wait fails, so its ports are freed.
            other.stop();
        }
    }

    @Test
    public void joinedGroupsGetTheirMessagesUntilTheyAreQuit() throws Exception {
        String deviceId = bind(false);
        ZallarixPushProxy.joinGroups(new String[]{"guild7"}, activity);
        // Joining subscribes the topic group_ plus the group id.
        until("group subscription", () -> server.isSubscribed(deviceId, "group_guild7"));
        push("groupId", "guild7", "style", "2", "content", "war at 8");
        // Group messages arrive through the same custom path as personal ones.
        until("group message", () -> unity().contains("PushService.OnReceiveCustomMessageEvent: war at 8"));

        ZallarixPushProxy.quitGroups(new String[]{"guild7"}, activity);
        until("group left", () -> !server.isSubscribed(deviceId, "group_guild7"));
        push("groupId", "guild7", "style", "2", "content", "after quit");
        push("deviceId", deviceId, "style", "2", "content", "personal");
        // The personal push is sent after the group push, and its arrival ends the wait before the
        // group message is checked.
        until("personal message", () -> unity().contains("PushService.OnReceiveCustomMessageEvent: personal"));
        assertFalse(unity().contains("PushService.OnReceiveCustomMessageEvent: after quit"));
    }

    @Test
    public void syncMakesTheDeviceRegisterAgainAndFollowTheGroupsTheServerLists() throws Exception {
        String deviceId = bind(false);
        String api = "http://127.0.0.1:" + httpPort + "/api/";
        // the game's backend puts the device into a group, then tells it to sync
        get(api + "joinGroup?deviceId=" + deviceId + "&groupId=event");
        push("deviceId", deviceId, "sync", "true");
        // The device subscribes to the group the backend added, with no join call from the game.
        until("group from the server", () -> server.isSubscribed(deviceId, "group_event"));
        push("groupId", "event", "style", "1", "title", "Event", "text", "starts");
        until("group message", () -> unityLine("PushService.OnReceiveCommonMessageEvent: Event_+_starts") != null);

        // an empty group list on the next sync leaves the group
        get(api + "quitGroup?deviceId=" + deviceId + "&groupId=event");
        push("deviceId", deviceId, "sync", "true");
        until("group dropped", () -> !server.isSubscribed(deviceId, "group_event"));
    }

    private static void get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status but 200 fails the test.
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    @Test
    public void pingAlarmReachesTheClientAndAConnectivityChangeReconnects() throws Exception {
        // Shortened so a ping alarm is due soon after bind; the sleep below waits past it.
        PushSettings.keepAliveInterval = 3;
        String deviceId;
        try {
            deviceId = bind(false);
        } finally {
            // Restored to 4 * 60 = 240 even if bind fails, because the field is static and later
            // tests share it.
            PushSettings.keepAliveInterval = 4 * 60;
        }
        Thread.sleep(3100);
        // Robolectric never fires alarms, so the ping alarm's intent is sent by hand.
        alarm("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE").send();
        until("heartbeat", () -> pushLog().contains("Heartbeat sent and received."));

        server.disconnect(deviceId);
        until("connection lost", () -> alarm("com.zallarix.pushservice.sdk.action.RETRY_NETWORK") != null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("reconnect", () -> server.isConnected(deviceId));

        // the job Android runs when the service could not be started from the background
        Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
        // Starting the job must start the push service.
        assertEquals(ZallarixPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // a change of server mode stops the service, to start again with the new servers
        app.sendBroadcast(new Intent("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG")
                .setPackage(app.getPackageName()).putExtra("SERVICE_CONFIG_DEBUG_MODE", true));
        // Delivers the config broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        // Reset to false so later tests sharing the static settings do not run with the debug mode
        // the broadcast asked for.
        PushSettings.DEBUG = false;
        assertTrue(shadowOf(pushService.get()).isStoppedBySelf());
    }

    /** The pending alarm sent with this action, addressed by action and package only. */
    private PendingIntent alarm(String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Scans every scheduled alarm and returns the first whose intent has this action, or null
        // so until can keep polling.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(sent.getAction())) {
                assertEquals(app.getPackageName(), sent.getPackage());
                assertNull(sent.getComponent());
                return alarm.operation;
            }
        }
        return null;
    }

    private static List<String> pushLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZallarixPushSDK")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void notificationHelpersAndVersion() {
        assertEquals("1.19.6", PushServiceManager.GetVersion());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new PushParam.Builder(app).addNotificationChannel("events", "Events");
        // A channel created through the builder is enabled; one never created is not.
        assertTrue(ZallarixPushClient.checkEnableNotificationChannel(app, "events"));
        assertFalse(ZallarixPushClient.checkEnableNotificationChannel(app, "news"));

        nm.notify(5, new Notification.Builder(app, "events").setSmallIcon(1).build());
        // Cancels the notification posted under id 5.
        ZallarixPushClient.clearNotification(app, 5);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        assertTrue(ZallarixPushClient.checkEnableNotification(app));
        // checkEnableNotification follows the notification manager's enabled flag.
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(ZallarixPushClient.checkEnableNotification(app));

        ZallarixPushClient.gotoNotificationSetting(app);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // The settings screen is opened for this app's package.
        assertEquals(app.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void fcmDataMessagesTakeTheCommonOrTheCustomPath() {
        // FCM is tried first; without Google Play services here it says so and the own channel binds
        bind(false);
        assertTrue(pushLog().contains("FireBasePushno support google play"));

        // Android binds the app's messaging service for the FCM library (Robolectric binds nothing)
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The FCM library's bind for the messaging event now reaches this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(event,
                new ComponentName(app, MyFirebaseMessagingService.class), fcm.onBind(event));
        // Play services hands the message to the app's receiver for c2dm RECEIVE
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("from", "1234").putExtra("google.message_id", "0:1")
                .putExtra("title", "Daily").putExtra("body", "Login reward");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(received, 0);
        // Exactly one receiver in the manifest handles this action.
        assertEquals(1, receivers.size());
        // Sent explicitly to that receiver's class.
        app.sendBroadcast(received.setClassName(app, receivers.get(0).activityInfo.name));
        // A data message with title and body takes the common path and reaches Unity as
        // title_+_body.
        until("common message", () -> unityLine("PushService.OnReceiveCommonMessageEvent: Daily_+_Login reward") != null);

        List<String> custom = new ArrayList<>();
        FireBaseUtils.setMsgCallback(custom::add);
        // isCustom true sends the content to the game's callback instead.
        fcm.onMessageReceived(new RemoteMessage.Builder("game@fcm.googleapis.com")
                .addData("isCustom", "true").addData("content", "{\"mail\":1}").build());
        // Idled because the callback runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"mail\":1}"), custom);

        // a message that arrives just before the game drops its callback is dropped too
        fcm.onMessageReceived(new RemoteMessage.Builder("game@fcm.googleapis.com")
                .addData("isCustom", "true").addData("content", "{\"mail\":2}").build());
        // Dropped before the looper runs, so the queued delivery finds no callback.
        FireBaseUtils.setMsgCallback(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"mail\":1}"), custom);
    }

    @Test
    public void theOlderBindEntriesTakeAnyContextAndAskForTheServiceOnce() {
        // the FCM entry with the application's context: no Google Play services here
        ZallarixPushProxy.bindPushService(UnityPushEventHandler.class, app, false, false);
        assertTrue(pushLog().contains("FireBasePushno support google play"));

        // With an activity the entry asks for RequestService once and no other service.
        ZallarixPushProxy.bindPushService(UnityPushEventHandler.class, activity, false);
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(RequestService.class.getName(), request.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        // Run by hand, as Android would, after which the device binds.
        runService(request);
        until("bind", () -> unityLine("PushService.OnBindSuccessEvent: ") != null);
    }
}
