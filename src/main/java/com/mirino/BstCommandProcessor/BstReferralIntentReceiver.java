/*
 * Records install referrals sent by broadcast. Each pkg_name and pkg_referral pair goes into the
 * application's shared static referral list, and the whole list is then written out through
 * writeReferralListToFile.
 */
package com.mirino.BstCommandProcessor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

class BstReferralIntentReceiver extends BroadcastReceiver {

  private final boolean DBG = SystemProperties.getInt("bst.debug.bstcmdapp", 0) > 0;
  private final String TAG = "BstCommandProcessor-BstReferralIntentReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    String action=intent.getAction();
    if(action.equals("android.action.BST_REFERRAL")) {

       String pkg_name = intent.getStringExtra("pkg_name");
       String pkg_referral = intent.getStringExtra("pkg_referral");
       BstCommandProcessorApplication.mBstAppReferralList.put(pkg_name, pkg_referral);
       if(DBG) {
         Log.d(TAG, "received referral : " + pkg_referral + " for pkg : " + pkg_name);
       }
       // Saving right after the put means the stored copy includes each new referral as it
       // arrives.
       BstCommandProcessorApplication.getInstance().writeReferralListToFile();
     }
  }
}
