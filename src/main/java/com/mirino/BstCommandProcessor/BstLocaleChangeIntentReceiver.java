/*
 * Listens for system locale changes and reports the new locale to the application as request type
 * 16, reading it from system properties rather than from the intent.
 */
package com.mirino.BstCommandProcessor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

class BstLocaleChangeIntentReceiver extends BroadcastReceiver {

  private final boolean DBG = SystemProperties.getInt("bst.debug.bstcmdapp", 0) > 0;
  private final String TAG = "BstCommandProcessor-BstLocaleChangedIntentReceiver";
  private final int LOCALE_CHANGED = 16;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action=intent.getAction();

    if(action.equals("android.intent.action.LOCALE_CHANGED")) {
       // Failures in reading the properties or sending the request are only logged, and the
       // broadcast is not handled again.
       try {
         // Joins the language and country properties with a dash, so "en" and "US" give "en-US".
         String locale = SystemProperties.get("persist.sys.language") +
         "-" + SystemProperties.get("persist.sys.country");
         Log.d(TAG, "locale changed to " + locale);
         BstCommandProcessorApplication.getInstance().sendHttpRequest(LOCALE_CHANGED, locale);
       }catch(Exception e) {
         Log.e(TAG, "Exception in sending locale changed notification: " + e.getMessage());
         e.printStackTrace();
       }
     }
  }
}
