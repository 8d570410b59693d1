/*
 * Application singleton that connects platform broadcasts to their handlers and links Android to
 * the desktop front end. onCreate publishes the instance, registers one receiver per broadcast
 * kind and starts the command service, which hands itself back through setServiceHandler. Messages
 * go out through sendHttpRequest as POSTs on one background thread. Package events are enriched
 * from a launcher-activity table that populateAppDB rebuilds. Host location and time zone come
 * from bst.config system properties.
 */
package com.mirino.BstCommandProcessor;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.util.Log;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BstCommandProcessorApplication extends Application {

    private static final String TAG = "BstCommandProcessor-Application";
    /**
     * Request type for package changes, sent as ?type=1 in the request URL.
     */
    private static final int APP_LIST_CHANGED = 1;

    /**
     * Package name to referral string, shared statically; writeReferralListToFile saves the whole
     * map at once.
     */
    static Map<String, String> mBstAppReferralList = new HashMap<String, String>();

    private static BstCommandProcessorApplication sInstance;

    /**
     * A single worker thread, so requests leave in the order sendHttpRequest was called and never
     * overlap.
     */
    private final ExecutorService mHttpExecutor = Executors.newSingleThreadExecutor();
    /**
     * Package name to label and launcher activity, one entry per package; a later launcher
     * activity of the same package replaces an earlier one.
     */
    private final Map<String, BstInstalledAppInfo> mAppDB = new HashMap<String, BstInstalledAppInfo>();
    private Service mServiceHandler;

    public static BstCommandProcessorApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the receivers and the service start, since the service calls getInstance in
        // its own onCreate.
        sInstance = this;
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and a filter without this scheme would match
        // none of them.
        packageFilter.addDataScheme("package");
        registerReceiver(new BstApplicationIntentsReceiver(), packageFilter);
        registerReceiver(new BstLocaleChangeIntentReceiver(), new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(new BstLocationDataIntentReceiver(), new IntentFilter("android.action.BST_LOCATION_DATA"));
        registerReceiver(new BstPhysicalKeyboardLayoutChangeIntentReceiver(),
                new IntentFilter("android.action.BST_PHYSICAL_KEYBOARD_LAYOUT_CHANGED"));
        registerReceiver(new BstReferralIntentReceiver(), new IntentFilter("android.action.BST_REFERRAL"));
        IntentFilter resolutionFilter = new IntentFilter("com.mirino.split_ad.change_resolution");
        resolutionFilter.addAction("com.mirino.split_ad.restore_resolution");
        registerReceiver(new BstResolutionChangeReceiver(), resolutionFilter);
        registerReceiver(new BstTimeZoneIntentsReceiver(), new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
        registerReceiver(new BstVibratorIntentReceiver(), new IntentFilter("android.action.BST_SYSTEM_VIBRATOR"));
        startService(new Intent(this, BstCommandProcessorService.class));
    }

    Service getServiceHandler() {
        return mServiceHandler;
    }

    void setServiceHandler(Service service) {
        mServiceHandler = service;
    }

    /**
     * Sends one request to the desktop front end, whose base URL the platform sets in
     * bst.config.frontend, off the main thread and in the order of the calls.
     */
    public void sendHttpRequest(final int reqType, final String data) {
        final String frontEnd = SystemProperties.get("bst.config.frontend");
        mHttpExecutor.execute(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection)
                            new URL(frontEnd + "/request?type=" + reqType).openConnection();
                    // Enabling output makes the connection send the body as a POST.
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                    out.close();
                    // Reading the code completes the exchange; any status but 200 is only logged,
                    // with no retry.
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        Log.e(TAG, "Front end answered " + code + " to request " + reqType);
                    }
                } catch (Exception e) {
                    // Any failure, such as an unset base that leaves a malformed URL, is logged
                    // and the request is dropped.
                    Log.e(TAG, "Exception in sending request " + reqType + " to front end '"
                            + frontEnd + "': " + e);
                }
            }
        });
    }

    /**
     * The table is rebuilt from scratch from each activity answering the launcher intent; packages
     * without one get no entry.
     */
    public void populateAppDB() {
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        mAppDB.clear();
        for (ResolveInfo ri : pm.queryIntentActivities(launcher, 0)) {
            BstInstalledAppInfo info = new BstInstalledAppInfo();
            info.label = ri.loadLabel(pm).toString();
            info.runActivity = ri.activityInfo.name;
            mAppDB.put(ri.activityInfo.packageName, info);
        }
    }

    /**
     * The message always has "package" and "event", but gets "label" and "activity" only when pkg
     * is in the table, so a removed package goes without them.
     */
    public void createAndSendHttpRequest(String pkg, String action) {
        try {
            JSONObject req = new JSONObject();
            req.put("package", pkg);
            req.put("event", action);
            BstInstalledAppInfo info = mAppDB.get(pkg);
            if (info != null) {
                req.put("label", info.label);
                req.put("activity", info.runActivity);
            }
            sendHttpRequest(APP_LIST_CHANGED, req.toString());
        } catch (Exception e) {
            Log.e(TAG, "Exception in sending app list change of " + pkg + ": " + e);
        }
    }

    /**
     * MODE_PRIVATE replaces the file, so a successful write leaves the whole current map as one
     * JSON object, e.g. {"com.game":"utm_source=host"}.
     */
    public void writeReferralListToFile() {
        try {
            FileOutputStream out = openFileOutput("referral_list", MODE_PRIVATE);
            out.write(new JSONObject(mBstAppReferralList).toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception in writing referral list: " + e);
        }
    }

    /** Gives the host's location, bst.config.sysLoc as "lat,lon", to Android as the GPS fix. */
    public void useLatestSystemLoc() {
        String gps = LocationManager.GPS_PROVIDER;
        try {
            // An unset property splits into one empty element, so parsing throws and the catch
            // skips everything. "12.5,77.25" gives latitude 12.5 and longitude 77.25.
            String[] latLon = SystemProperties.get("bst.config.sysLoc").split(",");
            Location location = new Location(gps);
            location.setLatitude(Double.parseDouble(latLon[0]));
            location.setLongitude(Double.parseDouble(latLon[1]));
            location.setAccuracy(1);
            location.setTime(System.currentTimeMillis());
            // Both timestamps are set because the location manager rejects a test location lacking
            // them.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            // The provider must exist and be enabled before a location is pushed into it. The
            // flags describe a satellite provider that needs no network or cell and reports
            // altitude, speed and bearing.
            lm.addTestProvider(gps, false, true, false, false, true, true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            lm.setTestProviderEnabled(gps, true);
            lm.setTestProviderLocation(gps, location);
        } catch (Exception e) {
            Log.e(TAG, "Exception in using system location: " + e);
        }
    }

    /** The host's standard time zone name, or null when the host asked for no change. */
    public String getTimeZoneStdName() {
        String name = SystemProperties.get("bst.config.tzStdName");
        // SystemProperties.get returns an empty string for an unset property, so unset and empty
        // both map to null.
        return name.isEmpty() ? null : name;
    }

    public void setTimeZoneStdName(String name) {
        SystemProperties.set("bst.config.tzStdName", name);
    }

    public boolean getTimeZoneStdDaylightStatus() {
        return SystemProperties.getBoolean("bst.config.tzDaylight", false);
    }

    public int getTimeZoneStdDSTSavings() {
        return SystemProperties.getInt("bst.config.tzDSTSavings", 0);
    }

    public String getTimeZoneStdTimeOffsetWithDst() {
        return SystemProperties.get("bst.config.tzOffsetWithDst");
    }
}
