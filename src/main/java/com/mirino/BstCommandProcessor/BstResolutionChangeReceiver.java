/*
 * Handles broadcasts that change or restore a display's resolution, reading the display id and
 * size from intent extras and passing them to BstCommandProcessorUtils; null or unrecognised
 * actions do nothing.
 */
package com.mirino.BstCommandProcessor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Display;

class BstResolutionChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "BstCommandProcessor" + "-" + BstResolutionChangeReceiver.class.getSimpleName();

    /**
     * Read once at class initialisation, so a later property change only takes effect in a new
     * process.
     */
    private static final boolean DBG = SystemProperties.getInt("bst.debug.bstcmdapp", 0) > 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Missing size extras default to 0, which the check before changeResolution rejects.
        int displayId = intent.getIntExtra("displayId", Display.DEFAULT_DISPLAY);
        int width = intent.getIntExtra("width", 0);
        int height = intent.getIntExtra("height", 0);

        if (DBG) {
            Log.d(TAG, "in onReceive, displayId " + displayId + " width: " + width +
                       "  height :" + height);
        }

        if (action != null && "com.mirino.split_ad.change_resolution".equals(action)) {
            // For example, width 1280 with height 0 skips the change entirely.
            if (width > 0 && height > 0) {
                BstCommandProcessorUtils.changeResolution(displayId, width, height);
            }
        } else if (action != null && "com.mirino.split_ad.restore_resolution".equals(action)) {
            // Restoring uses only the display id; width and height are ignored.
            BstCommandProcessorUtils.restoreResolution(displayId);
        }
    }
}
