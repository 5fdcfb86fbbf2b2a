/*
 * Tests NativeHelp and DyAIDClient inside a started UnityPlayerActivity, reading what reaches
 * Unity from log lines tagged Unity. The id tests set a manufacturer through ShadowBuild, then
 * fake what that branch looks for: an installed package, a bound service stub answering for an
 * intent, a content provider answering one value, a system property or a settings value. oaid()
 * then expects exactly one callback line. The rest cover asset lookup and copying, network,
 * address and device values behind their permission, and the installed-app list.
 */
package com.zallarix.nativehelp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.heytap.openid.IOpenID;
import com.samsung.android.deviceidservice.IDeviceIdService;
import com.unity3d.player.UnityPlayerActivity;
import com.uodis.opendevice.aidl.OpenDeviceIdentifierService;
import com.zallarix.dyanonymousidsdk.DyAIDClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeHelpTest {
    private Activity activity;
    private Application app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        app = activity.getApplication();
    }

    // What Unity receives from one GetOAID call (exactly one answer)
    private String oaid() {
        // Cleared first so only this call's answer is counted.
        ShadowLog.clear();
        NativeHelp.GetOAID();
        // Runs what is queued on the main looper before the logs are read, so an answer posted
        // there is counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        assertEquals(1, logs.size());
        String prefix = "NativeHelp.GetOAIDCallBack: ";
        assertTrue(logs.get(0).msg.startsWith(prefix));
        // An empty string after the prefix means no id was found.
        return logs.get(0).msg.substring(prefix.length());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        // A bare PackageInfo with just the name, so the package counts as installed.
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void serve(Intent intent, IBinder binder) {
        // A bindService call with an intent matching this one is handed this binder; the component
        // name passed is arbitrary.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("vendor", "vendor.IdService"), binder);
    }

    private void provide(String authority, String value) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.name = "vendor.IdProvider";
        info.packageName = "vendor";
        // Registered twice: with the package manager, so resolving the authority finds a provider,
        // and with the resolver, so queries to it reach ValueProvider.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        ShadowContentResolver.registerProviderInternal(authority, new ValueProvider(value));
    }

    @Test
    public void getOaidAnswersEmptyOnAPlainDevice() {
        assertEquals("", oaid());
    }

    @Test
    public void huaweiAnswersFromItsIdServiceOrTheGlobalSetting() {
        ShadowBuild.setManufacturer("HUAWEI");
        install("com.huawei.hms");
        // An array so the anonymous stub reads the value the test changes later.
        boolean[] limited = {false};
        serve(new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hms"),
                new OpenDeviceIdentifierService.Stub() {
                    public String getOaid() {
                        return "hw-bound";
                    }

                    public boolean isOaidTrackLimited() {
                        return limited[0];
                    }
                });
        assertEquals("hw-bound", oaid());
        limited[0] = true;
        // When the bound service reports limited tracking the answer is empty, not the id.
        assertEquals("", oaid());
        Settings.Global.putString(app.getContentResolver(), "pps_oaid", "hw-setting");
        // With the global setting filled, its value wins even though the bound service still
        // reports limited tracking.
        assertEquals("hw-setting", oaid());
    }

    @Test
    public void oppoAsksTheOpenIdServiceWithThisAppsSignature() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        install("com.heytap.openid");
        byte[] cert = {1, 2, 3, 10};
        // The only signature this app reports, so the hash below is of these four bytes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature(cert)};
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) {
            // Lower-case hex, two digits a byte, so byte 10 gives 0a.
            sha1.append(String.format("%02x", b));
        }
        serve(new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                        .setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService")),
                new IOpenID.Stub() {
                    public String getSerID(String pkgName, String sign, String type) {
                        // Echoes its arguments, so the answer shows exactly what the code passed.
                        return pkgName + "|" + sign + "|" + type;
                    }
                });
        // Expected: this package, the certificate's SHA1 hex and the type OUID, joined by |.
        assertEquals(app.getPackageName() + "|" + sha1 + "|OUID", oaid());
    }

    @Test
    public void samsungBindsItsIdServiceAndARefusedBindFails() {
        ShadowBuild.setManufacturer("samsung");
        install("com.samsung.android.deviceidservice");
        ComponentName service = new ComponentName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");
        serve(new Intent().setComponent(service), new IDeviceIdService.Stub() {
            public String getOAID() {
                return "sam-id";
            }
        });
        assertEquals("sam-id", oaid());
        // bindService now fails for this component; the call must still answer once, with an empty
        // string.
        shadowOf(app).declareComponentUnbindable(service);
        assertEquals("", oaid());
    }

    @Test
    public void vivoMeizuAndXiaomiReadTheirProvidersOrFramework() {
        ShadowBuild.setManufacturer("vivo");
        provide("com.vivo.vms.IdProvider", "vivo-id");
        // The provider alone gives nothing for this manufacturer.
        assertEquals("", oaid());
        ShadowSystemProperties.override("persist.sys.identifierid.supported", "1");
        // With the support property set to 1 the provider's value is answered.
        assertEquals("vivo-id", oaid());

        ShadowBuild.setManufacturer("Meizu");
        // The provider registered above has another authority, so this branch answers empty.
        assertEquals("", oaid());
        provide("com.meizu.flyme.openidsdk", "meizu-id");
        assertEquals("meizu-id", oaid());

        // the Xiaomi framework's id provider (stubs/) answers the device's id
        ShadowBuild.setManufacturer("Xiaomi");
        // Empty until ANDROID_ID holds a value; after that the answer echoes it.
        assertEquals("", oaid());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", oaid());
    }

    @Test
    public void getWaitsForTheIdOnAWorkerThreadOnly() throws Exception {
        // a plain device has no id; the next get, once an id is there, waits for it again
        FutureTask<String> failed = new FutureTask<>(() -> DyAIDClient.get(app));
        new Thread(failed).start();
        // A plain device answers an empty string rather than blocking.
        assertEquals("", failed.get());
        // This manufacturer's id comes from the global setting once the vendor package is
        // installed.
        ShadowBuild.setManufacturer("HONOR");
        install("com.huawei.hwid");
        Settings.Global.putString(app.getContentResolver(), "pps_oaid", "hw-setting");
        // Called on the test thread it returns an empty string at once, even with the setting
        // filled.
        assertEquals("", DyAIDClient.get(app));
        FutureTask<String> get = new FutureTask<>(() -> DyAIDClient.get(app));
        new Thread(get).start();
        // The same call on a worker thread yields the setting's value.
        assertEquals("hw-setting", get.get());
    }

    @Test
    public void assetsAreFoundLoadedAndCopied() throws Exception {
        assertTrue(NativeHelp.IsAssetsFile("images/clock_font.png"));
        assertFalse(NativeHelp.IsAssetsFile("images/none.png"));
        // A missing asset loads as null, not as an empty array.
        assertNull(NativeHelp.LoadAssetsFile("images/none.png"));
        byte[] font = NativeHelp.LoadAssetsFile("images/clock_font.png");

        File dir = new File(app.getFilesDir(), "copy/images");
        // A folder path copies each of its entries into dir, which the count comparison checks.
        NativeHelp.CopyAssets("images", dir.getPath(), false);
        assertEquals(activity.getAssets().list("images").length, dir.list().length);
        File copy = new File(dir, "clock_font.png");
        assertArrayEquals(font, Files.readAllBytes(copy.toPath()));

        try (FileOutputStream os = new FileOutputStream(copy)) {
            os.write('x');
        }
        // With overwrite false an existing file is left alone: it still holds the single byte
        // written above.
        NativeHelp.CopyAssets("images/clock_font.png", copy.getPath(), false);
        assertEquals(1, copy.length());
        // With true it is replaced by the asset's bytes.
        NativeHelp.CopyAssets("images/clock_font.png", copy.getPath(), true);
        assertArrayEquals(font, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void deviceValuesComeFromTheSystem() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", NativeHelp.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", NativeHelp.GetNetType());
        // A mobile network of subtype LTE is reported as 4G.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", NativeHelp.GetNetType());

        String ip = NativeHelp.GetIp();
        // Depends on the host's interfaces, so empty passes; otherwise a dotted IPv4 address
        // outside 127.x.
        assertTrue(ip, ip.isEmpty() || ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
        String mac = NativeHelp.GetMac();
        // Empty, or upper-case hex pairs joined by colons.
        assertTrue(mac, mac.isEmpty() || mac.matches("([0-9A-F]{2}:)+[0-9A-F]{2}"));

        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("861234");
        // Until READ_PHONE_STATE is granted the IMEI reads as empty even though the telephony
        // shadow holds one.
        assertFalse(NativeHelp.HasPermission(Manifest.permission.READ_PHONE_STATE));
        assertEquals("", NativeHelp.GetImei());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(NativeHelp.HasPermission(Manifest.permission.READ_PHONE_STATE));
        assertEquals("861234", NativeHelp.GetImei());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", NativeHelp.GetAndroidID());

        Locale locale = Locale.getDefault();
        // GetLC joins language and country with an underscore, so Locale.CHINA gives zh_CN.
        Locale.setDefault(Locale.CHINA);
        assertEquals("zh_CN", NativeHelp.GetLC());
        // Restored because the default locale is JVM-wide and outlives this test.
        Locale.setDefault(locale);
    }

    @Test
    public void appsTimeInfoListsTheInstalledAppsButNotTheSystemOnes() {
        for (String name : new String[]{"Game", "Phone"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "test." + name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            // Only Phone carries FLAG_SYSTEM, so it must be left out.
            info.applicationInfo.flags = name.equals("Phone") ? ApplicationInfo.FLAG_SYSTEM : 0;
            info.firstInstallTime = 1000L;
            info.lastUpdateTime = 2000L;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // Entries are label_firstInstall_lastUpdate with both times formatted by
        // NativeNormal.Ms2Date, joined by &.
        String info = NativeHelp.GetAppsTimeInfo();
        String game = "Game_" + NativeNormal.Ms2Date(1000L) + "_" + NativeNormal.Ms2Date(2000L);
        // Wrapping both sides in & makes this a whole-entry match, so a longer entry that merely
        // contains the text would not pass.
        assertTrue(info, ("&" + info + "&").contains("&" + game + "&"));
        assertFalse(info, info.contains("Phone"));
    }

    /**
     * Content provider that answers any query with one row in a single column named value; every
     * write returns null or 0.
     */
    private static class ValueProvider extends ContentProvider {
        private final String value;

        ValueProvider(String value) {
            this.value = value;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            cursor.addRow(new Object[]{value});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
