/*
 * Activity that sends request type 4 with "switchtolauncher" through the application, logs, and
 * finishes at once, so nothing is shown; it has the same shape as the type 3 switch activity.
 */
package com.mirino.BstCommandProcessor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BstShowWindowsLauncher extends Activity {
    private static final boolean DBG = false;
    private static final String TAG = "BstCommandProcessor-ShowWindowsLauncher";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int reqType = 4;
    Log.d(TAG,"About to switch to windows launcher");
    BstCommandProcessorApplication.getInstance().sendHttpRequest(reqType, "switchtolauncher");
        Log.d(TAG,"finishing BstShowWindowsLauncher activity");
    finish();
    }
}
