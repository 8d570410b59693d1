/*
 * Shows a dialog saying a store app is needed, naming the app that asked, and on Continue opens a
 * download page chosen by Android version. The packageName and pid extras decide the wording. A
 * positive pid selects the feature prompt and lets getAppName find a readable label in the running
 * process list, and the package name is the fallback label. When the package probed by
 * isAppFinderInstalled is present, the view intent is routed to its WebviewActivity instead of the
 * default handler. Both buttons call finish, so the activity does not outlive the dialog.
 */
package com.mirino.BstCommandProcessor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class BstMarketRequired extends Activity {
    private static final boolean DBG = false;
    private static final String TAG = "BstCommandProcessor-MarketRequired";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg_s = null;
        Log.d(TAG,"About to show required market alert dialog");
        String appname = "";
        String pkgname = "";
        int pid = 0;

        Bundle extrasbun = getIntent().getExtras();
        if(extrasbun != null) {
          pkgname = extrasbun.getString("packageName");
          pid = extrasbun.getInt("pid");
        }
        // The pid stays 0 when the extras are missing or carry no pid, and then the process lookup
        // is skipped.
        if(pid > 0) {
          appname = getAppName(pid);
        }
        // A blank label, such as when the pid matched no running process, falls back to the
        // package name, which may itself be empty.
        if(appname == null || appname.trim().length() <= 0) {
          appname = pkgname;
        }
        if(pid > 0) {
          msg_s = getResources().getString(R.string.market_feature_prompt, appname);
        }
        else {
          msg_s = getResources().getString(R.string.market_required_prompt,appname);
        }
        new AlertDialog.Builder(this).setTitle("Market Required").setMessage(msg_s)
                  .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                          Intent i;
                          // Levels are checked from newest down: KitKat and above take the first
                          // URL, Jelly Bean up to KitKat the second, and anything older the third.
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                              i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://channels.vendor.example/kkamiapkurl"));
                          else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                              i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://channels.vendor.example/jbamiapkurl"));
                          else
                              i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://channels.vendor.example/icsamiapkurl"));

                          if (isAppFinderInstalled())
                              i.setComponent(new ComponentName("com.mirino.appfinder","com.mirino.appfinder.WebviewActivity"));                        
                          // A failure to start the view intent is logged instead of crashing, and
                          // finish still runs.
                          try {
                              startActivity(i);
                          } catch(Exception e) {
                              Log.e(TAG,"Error in launching intent to download 3rd party app store apks");
                          }
                          finish();
                      }
                    }
                  ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                          finish();
                      }
                    }
                  ).show();
    }
    /**
     * Checks for the package by asking the package manager for it; the lookup throws when the
     * package is absent, which lands in the catch and leaves false.
     */
    private boolean isAppFinderInstalled() {
        boolean rsp = false;
        Service mService = BstCommandProcessorApplication.getInstance().getServiceHandler();
        PackageManager pm = mService.getPackageManager();
        try {
            pm.getPackageInfo("com.mirino.appfinder",0);
           Log.d(TAG,"AppFinder installed");
          rsp = true;
        }catch (Exception e){
        Log.d(TAG,"AppFinder not installed");
        }
  return rsp;
    }
    /**
     * Scans the running processes for the given pid and uses that process name as a package name
     * for the label lookup. A name that is not a package throws, is logged, and the scan goes on,
     * so "" is returned when nothing resolves.
     */
    private String getAppName(int pid)
    {
      String appName = "";
      Service mService = BstCommandProcessorApplication.getInstance().getServiceHandler();
      PackageManager pm = mService.getPackageManager();
      ActivityManager manager = (ActivityManager)
          BstCommandProcessorApplication.getInstance().getSystemService(ACTIVITY_SERVICE);
      List< ActivityManager.RunningAppProcessInfo > procInfos = manager.getRunningAppProcesses();
    Iterator<ActivityManager.RunningAppProcessInfo> iter = procInfos.iterator();
      while(iter.hasNext())      {  ActivityManager.RunningAppProcessInfo procInfo = iter.next() ;
         try {
         if ( procInfo.pid == pid ) {
           ApplicationInfo ai = pm.getApplicationInfo( procInfo.processName, PackageManager.GET_META_DATA);
           CharSequence appLabel = pm.getApplicationLabel(ai);
            Log.d(TAG,"getAppName, Pid: " + procInfo.pid + " appName: " + procInfo.processName + " Label: " + appLabel.toString());
      appName = appLabel.toString();
         }
         } catch(Exception e ) {
           Log.d(TAG,"Error in getAppName: " + e.toString());
         }
  }
      return appName;
  }
}
