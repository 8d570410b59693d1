/*
 * Forwards physical keyboard layout changes to the application as request type 17, sending only
 * the last path segment of the broadcast's layout descriptor.
 */
package com.mirino.BstCommandProcessor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

class BstPhysicalKeyboardLayoutChangeIntentReceiver extends BroadcastReceiver {

  private final boolean DBG = SystemProperties.getInt("bst.debug.bstcmdapp", 0) > 0;
  private final String TAG = "BstCommandProcessor-BstPhysicalKeyboardLayoutChangeIntentReceiver";
  private final int KEYBOARD_LAYOUT_CHANGED = 17;

  @Override
  public void onReceive(Context context, Intent intent) {
    String strAction = intent.getAction();
    // The constant is on the left of equals, so a broadcast without an action is ignored rather
    // than throwing.
    if("android.action.BST_PHYSICAL_KEYBOARD_LAYOUT_CHANGED".equals(strAction)) {
      try {
        // A descriptor "a/b/layout" gives "layout"; with no slash, lastIndexOf returns -1 and the
        // whole string is kept. A missing extra throws and is only logged below.
        String lang_country = intent.getStringExtra("layout_descriptor");
        // Keep only the layout name after the last '/' of the layout descriptor
        lang_country = lang_country.substring(lang_country.lastIndexOf("/") + 1);
        Log.d(TAG, "Physical keyboard layout changed to " + lang_country);
        BstCommandProcessorApplication.getInstance().sendHttpRequest(KEYBOARD_LAYOUT_CHANGED, lang_country);
      }catch(Exception e) {
        Log.e(TAG, "Exception in sending keyboard layout changed notification: " + e.getMessage());
        e.printStackTrace();
      }
    }
  }
}
