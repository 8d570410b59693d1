/*
 * Reacts to package broadcasts by rebuilding the application's app database through populateAppDB.
 * For add, replace and remove actions it then takes the package name from the intent data and
 * passes it, with the action, to createAndSendHttpRequest.
 */
package com.mirino.BstCommandProcessor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

class BstApplicationIntentsReceiver extends BroadcastReceiver {

  private static final String TAG = "BstCommandProcessor-ApplicationIntentReceiver";
  private static final boolean DBG = SystemProperties.getInt("bst.debug.bstcmdapp", 0) > 0;
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            if(DBG) {
              Log.d(TAG, "Installed application list Modified, reload AppList, intent action: " + strAction);
            }
            // Every PACKAGE_REPLACED passes, but any other action passes only when EXTRA_REPLACING
            // is false, so the remove and add broadcasts around an update are skipped; for example
            // PACKAGE_REMOVED with EXTRA_REPLACING true does nothing.
            if(strAction.equals("android.intent.action.PACKAGE_REPLACED")
               || !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
	       BstCommandProcessorApplication.getInstance().populateAppDB();
               String dataStr = intent.getData().toString();
               Log.d(TAG, "BstApplicationIntentsReceiver Action: " + strAction
                           + " , DATA: " + dataStr);
               // Package broadcast data has the form "package:com.example.app", so the text after
               // the first colon, "com.example.app", is the package name.
               int index = dataStr.indexOf(":");
               if (index >= 0) {
               String pkg = dataStr.substring(index + 1);
               if(DBG) {
                 Log.d(TAG, "pkg is: " +  pkg + " event is " + strAction);
               }
               if(strAction.equals("android.intent.action.PACKAGE_ADDED")
                  || strAction.equals("android.intent.action.PACKAGE_REPLACED")
                  || strAction.equals("android.intent.action.PACKAGE_REMOVED"))
                 {
                   BstCommandProcessorApplication.getInstance().createAndSendHttpRequest(pkg,strAction);
                 }
             } else {
               Log.e(TAG, "Intent data : " + dataStr + " is not in proper format");
             }
	    }
        }
  }
