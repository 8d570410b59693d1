/*
 * Robolectric tests for the paths that change platform state: time zone, GPS test location,
 * referral file, forced display size, package enable settings and the store prompt. Platform
 * binder services are replaced with recording proxies, so a test checks which method the app
 * called and with what arguments, not a real effect. Other paths are checked through system
 * properties, the private file, the default time zone, or the dialog and started activity that
 * Robolectric records.
 */
package com.mirino.BstCommandProcessor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.location.ILocationManager;
import android.location.Location;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.IWindowManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {

    /** The platform service's calls: method name to its last arguments. */
    private final Map<String, Object[]> calls = new LinkedHashMap<>();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Stands in for the platform's service `name`, recording each call. */
    private <T extends android.os.IInterface> void standIn(String name, Class<T> type) {
        // Each call of the interface lands here; a repeated call of one method replaces its
        // earlier arguments, and names keep the order of their first call.
        Object impl = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.put(method.getName(), args);
            Class<?> returns = method.getReturnType();
            // Zero or false keeps int and boolean returns from failing on unboxing; any other
            // return type gets null.
            return returns == int.class ? 0 : returns == boolean.class ? false : null;
        });
        // Registered so that ServiceManager.getService with this name hands the proxy to the app
        // code.
        ShadowServiceManager.addBinderService(name, type, type.cast(impl));
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void hostTimeZone(String stdName, String offset) {
        SystemProperties.set("bst.config.tzStdName", stdName);
        SystemProperties.set("bst.config.tzDaylight", "false");
        SystemProperties.set("bst.config.tzOffsetWithDst", offset);
        // The JVM default starts at the plain offset zone, so a test can tell whether the app
        // replaced it with a named zone.
        TimeZone.setDefault(TimeZone.getTimeZone(offset));
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
    }

    @Test
    public void timeZoneTakesTheZoneWithTheHostsName() {
        hostTimeZone("India Standard Time", "GMT+05:30");
        // The host's name resolves to a region zone with that offset, and the name property is
        // emptied afterward.
        assertEquals("Asia/Calcutta", TimeZone.getDefault().getID());
        assertEquals("", SystemProperties.get("bst.config.tzStdName"));
    }

    @Test
    public void timeZoneChineseZoneAndNoHostName() {
        hostTimeZone("China Standard Time", "GMT+08:00");
        assertEquals("Asia/Shanghai", TimeZone.getDefault().getID());

        // With an empty name, the default stays at the offset zone hostTimeZone set rather than
        // becoming a named zone.
        hostTimeZone("", "GMT+05:30");
        assertEquals("GMT+05:30", TimeZone.getDefault().getID());
    }

    @Test
    public void locationGoesToTheGpsTestProvider() {
        standIn(Context.LOCATION_SERVICE, ILocationManager.class);
        broadcast(new Intent("android.action.BST_LOCATION_DATA").putExtra("latitude", "12.5")
                .putExtra("longitude", "77.25"));
        // The broadcast's string extras are joined with a comma into bst.config.sysLoc, the value
        // useLatestSystemLoc parses.
        assertEquals("12.5,77.25", SystemProperties.get("bst.config.sysLoc"));
        assertEquals("gps", calls.get("addTestProvider")[0]);
        // Only the first two arguments are compared: the provider name and the enabled flag.
        assertArrayEquals(new Object[] {"gps", true}, Arrays.copyOf(calls.get("setTestProviderEnabled"), 2));
        // Argument 1 is the pushed location, which must parse back to the broadcast's numbers
        // exactly.
        Location location = (Location) calls.get("setTestProviderLocation")[1];
        assertEquals(12.5, location.getLatitude(), 0);
        assertEquals(77.25, location.getLongitude(), 0);
    }

    @Test
    public void referralListIsWrittenToItsFile() throws Exception {
        broadcast(new Intent("android.action.BST_REFERRAL").putExtra("pkg_name", "com.game")
                .putExtra("pkg_referral", "utm_source=host"));
        // The file sits in the app's private files directory, under the name
        // writeReferralListToFile opens.
        File file = new File(context.getFilesDir(), "referral_list");
        JSONObject list = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals("utm_source=host", list.getString("com.game"));
    }

    @Test
    public void resolutionIsForcedAndRestored() {
        standIn(Context.WINDOW_SERVICE, IWindowManager.class);
        broadcast(new Intent("com.mirino.split_ad.change_resolution").putExtra("width", 1280).putExtra("height", 720));
        // Without a displayId extra, display 0 is used. remove both checks and clears the entry,
        // so the isEmpty check below sees only later calls.
        assertArrayEquals(new Object[] {0, 1280, 720}, calls.remove("setForcedDisplaySize"));
        broadcast(new Intent("com.mirino.split_ad.restore_resolution").putExtra("displayId", 1));
        assertArrayEquals(new Object[] {1}, calls.remove("clearForcedDisplaySize"));

        // A missing height leads to no window manager call at all.
        broadcast(new Intent("com.mirino.split_ad.change_resolution").putExtra("width", 1280));
        assertTrue(calls.isEmpty());
    }

    private void setPackageState(String pkg, int state) {
        // The activity gets a package or component name and a target state, and must finish in
        // onCreate.
        Intent intent = new Intent(context, BstPackageEnableSetting.class).putExtra("packageName", pkg)
                .putExtra("state", state);
        assertTrue(Robolectric.buildActivity(BstPackageEnableSetting.class, intent).create().get().isFinishing());
    }

    @Test
    public void packageIsDisabledThroughThePackageService() {
        standIn("package", IPackageManager.class);
        setPackageState("com.game", 2);
        // The last argument is this app's own package name as the caller; the two zeros before it
        // are the same in each case here.
        assertArrayEquals(new Object[] {"com.game", 2, 0, 0, context.getPackageName()},
                calls.get("setApplicationEnabledSetting"));
    }

    @Test
    public void componentGoesToTheComponentCallAndBadStateChangesNothing() {
        standIn("package", IPackageManager.class);
        // A name with a slash is taken as a component, ".Main" expanding against the package to
        // com.game.Main, and only the component call is made.
        setPackageState("com.game/.Main", 1);
        assertArrayEquals(new Object[] {new ComponentName("com.game", "com.game.Main"), 1, 0, 0,
                context.getPackageName()}, calls.get("setComponentEnabledSetting"));
        assertNull(calls.get("setApplicationEnabledSetting"));

        calls.clear();
        // State 3 makes no package service call at all.
        setPackageState("com.game", 3);
        assertTrue(calls.isEmpty());
    }

    private AlertDialog showMarketPrompt(Intent extras) {
        // Creating the service first lets its onCreate register it with the application before the
        // prompt's activity starts.
        Robolectric.buildService(BstCommandProcessorService.class).create();
        Robolectric.buildActivity(BstMarketRequired.class, extras).create();
        // The prompt is read back as the latest dialog Robolectric recorded.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent clickContinue(AlertDialog dialog) {
        // Clicking the positive button and idling the looper runs its handler, whose started
        // activity is then returned.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void marketPromptNamesTheRunningAppAndOpensTheStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.game";
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(context.getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // This pid matches the pid extra below and belongs to a running process named com.game, so
        // the prompt names the app by its label.
        process.pid = 4242;
        process.processName = "com.game";
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        AlertDialog dialog = showMarketPrompt(new Intent().putExtra("packageName", "com.game").putExtra("pid", 4242));
        assertEquals(context.getString(R.string.market_feature_prompt, "Game"), shadowOf(dialog).getMessage());
        Intent store = clickContinue(dialog);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://channels.vendor.example/kkamiapkurl", store.getDataString());
        // No component means the view intent is left for the system to resolve.
        assertNull(store.getComponent());
    }

    @Test
    public void marketPromptWithoutPidNamesThePackageAndUsesAppFinder() {
        PackageInfo appFinder = new PackageInfo();
        // Installing this package makes the continue button start its web view activity instead of
        // the plain view intent.
        appFinder.packageName = "com.mirino.appfinder";
        shadowOf(context.getPackageManager()).installPackage(appFinder);

        AlertDialog dialog = showMarketPrompt(new Intent().putExtra("packageName", "com.game"));
        // Without a pid, the required-market prompt shows the raw package name instead of a label.
        assertEquals(context.getString(R.string.market_required_prompt, "com.game"), shadowOf(dialog).getMessage());
        assertEquals(new ComponentName("com.mirino.appfinder", "com.mirino.appfinder.WebviewActivity"),
                clickContinue(dialog).getComponent());
    }
}
