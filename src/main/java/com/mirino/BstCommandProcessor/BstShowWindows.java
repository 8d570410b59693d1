/*
 * Activity that sends request type 3 with "switchtowindows" through the application and then
 * finishes at once, so it never shows a screen of its own.
 */
package com.mirino.BstCommandProcessor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BstShowWindows extends Activity {
    private static final boolean DBG = false;
    private static final String TAG = "BstCommandProcessor-ShowWindows";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int reqType = 3;
    Log.d(TAG,"About to switch to windows");
         BstCommandProcessorApplication.getInstance().sendHttpRequest(reqType, "switchtowindows");
    finish();
    }
}
