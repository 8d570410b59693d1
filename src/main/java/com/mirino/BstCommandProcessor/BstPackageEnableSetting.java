/*
 * Enables or disables a package, or a single component, named in the extras, using the package
 * manager binder from ServiceManager. It then logs the state read back. Every path, including each
 * rejected input, ends in finish, so the activity shows nothing.
 */
package com.mirino.BstCommandProcessor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class BstPackageEnableSetting extends Activity {
    private static final String TAG = "BstCommandProcessor-PackageEnableSetting";
    private static final String PM_NOT_RUNNING_ERR =
        "Error: Could not access the Package Manager.  Is the system running?";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String pkg;
        int newState = 0;
        IPackageManager mPm;

        mPm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
        Context mContext = getApplicationContext();
        if (mPm == null) {
            Log.e(TAG, PM_NOT_RUNNING_ERR);
            finish();
            return;
        }
        // The packageName extra may hold a bare package or a flattened component, and the state
        // extra must be one of the two values checked below.
        pkg = extras.getString("packageName");
        newState = extras.getInt("state");
        if (pkg == null) {
          Log.e(TAG, "Error: no package or component specified");
          finish();
          return;
    }
        // Only explicit enabled or disabled is accepted; COMPONENT_ENABLED_STATE_DEFAULT and any
        // other number are refused.
        if ((newState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) && (newState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)) {
           Log.e(TAG, "Invalid new component state: " + newState);
          finish();
          return;
        }
    // A string with a slash, such as "com.example/.Main", parses to a component and takes the
    // component branch; a plain "com.example" gives null and changes the whole application.
    ComponentName cn = ComponentName.unflattenFromString(pkg);
        if (cn == null) {
          try {
            // The change applies to this context's user, with this context's base package passed
            // as the caller; the state is then read back for the log line.
            mPm.setApplicationEnabledSetting(pkg, newState, 0, mContext.getUserId(), mContext.getBasePackageName());
            Log.d(TAG, "Package "  + pkg + " new state: "+enabledSettingToString(mPm.getApplicationEnabledSetting(pkg, mContext.getUserId())));
          } catch (RemoteException e) {
            Log.e(TAG, e.toString());
            Log.e(TAG, PM_NOT_RUNNING_ERR);
          }
        } else {
          try {
            mPm.setComponentEnabledSetting(cn, newState, 0, mContext.getUserId(), mContext.getBasePackageName());
            Log.d(TAG, "Component " + cn.toShortString() + " new state: "+enabledSettingToString(mPm.getComponentEnabledSetting(cn, mContext.getUserId())));
          } catch (RemoteException e) {
            Log.d(TAG, e.toString());
            Log.d(TAG, PM_NOT_RUNNING_ERR);
          }
        }
    finish();
    }
    /**
     * Turns the three known enabled-state constants into words for logging; any other value prints
     * "unknown".
     */
    private String enabledSettingToString(int state) {
        switch ( state ) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                return "default";
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return "enabled";
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                return "disabled";
        }
        return "unknown";
    }

}
