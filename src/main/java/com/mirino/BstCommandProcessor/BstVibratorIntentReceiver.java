/*
 * Turns a vibration broadcast into a JSON request and passes it to the application singleton's
 * sendHttpRequest under command code 15. Missing extras fall back to defaults, and any failure is
 * logged rather than rethrown.
 */
package com.mirino.BstCommandProcessor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

import org.json.JSONObject;

class BstVibratorIntentReceiver extends BroadcastReceiver {

    private final String TAG = "BstCommandProcessor-BstVibratorIntentReceiver";
    /**
     * Read once per receiver instance; an unset property gives 0, which turns debug logging off.
     */
    private final boolean DBG = SystemProperties.getInt("bst.debug.bstcmdapp", 0) > 0;

    private final int VIBRATOR_NOTIFY = 15;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.action.BST_SYSTEM_VIBRATOR")) {
            JSONObject reqjson = new JSONObject();

            try {
                // If the extra is absent this is null, and JSONObject.put with a null value leaves
                // the "package" key out.
                String pkgName = intent.getStringExtra("package");
                reqjson.put("package", pkgName);

                // Absent duration and uid extras are sent as -1.
                long duration = intent.getLongExtra("duration", -1);
                reqjson.put("duration", duration);

                int uid = intent.getIntExtra("uid", -1);
                reqjson.put("uid", uid);

                boolean isForceVibrate = intent.getBooleanExtra("isForce", false);
                reqjson.put("isForce", isForceVibrate);

                if (DBG) {
                    Log.d(TAG, "received vibration request from package: " + pkgName
                            + " , uid = " + uid + " for duration: " + duration
                            + " isForce: " + isForceVibrate);
                }

                String reqData = reqjson.toString();

                BstCommandProcessorApplication.getInstance().sendHttpRequest(VIBRATOR_NOTIFY, reqData);

            } catch (Exception e) {
                // Any exception from building the JSON or sending it ends here, so onReceive
                // returns normally.
                Log.e(TAG, "Exception in sending VIBRATOR_NOTIFY: " + e.getMessage());
                e.printStackTrace();
            }

        }
    }
}
