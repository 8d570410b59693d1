/*
 * Forces or clears a display's size through the window manager's binder interface, logging a
 * remote failure instead of throwing it.
 */
package com.mirino.BstCommandProcessor;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.IWindowManager;

class BstCommandProcessorUtils {

    private static final String TAG = "BstCommandProcessor-Utils";

    /**
     * Width and height pass through unchanged; restoreResolution with the same display id removes
     * the override.
     */
    static void changeResolution(int displayId, int width, int height) {
        try {
            windowManager().setForcedDisplaySize(displayId, width, height);
        } catch (RemoteException e) {
            Log.e(TAG, "Exception in changing resolution of display " + displayId + ": " + e);
        }
    }

    static void restoreResolution(int displayId) {
        try {
            windowManager().clearForcedDisplaySize(displayId);
        } catch (RemoteException e) {
            Log.e(TAG, "Exception in restoring resolution of display " + displayId + ": " + e);
        }
    }

    private static IWindowManager windowManager() {
        // Fetched anew on each call, so nothing is held between a change and a restore.
        return IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
    }
}
