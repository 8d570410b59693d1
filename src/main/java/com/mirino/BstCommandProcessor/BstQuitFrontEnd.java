/*
 * Activity with no screen of its own that asks the application to send request type 5 with
 * "quitfrontend" and then finishes at once, so starting it just fires that one request.
 */
package com.mirino.BstCommandProcessor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class BstQuitFrontEnd extends Activity {
    private static final boolean DBG = false;
    private static final String TAG = "BstCommandProcessor-QuitFrontEnd";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int reqType = 5;
        Log.d(TAG,"About to quit windows front end");
        BstCommandProcessorApplication.getInstance().sendHttpRequest(reqType, "quitfrontend");
        Log.d(TAG,"finishing BstQuitFrontEnd activity");
        finish();
    }
}
