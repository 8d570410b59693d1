/*
 * On a time zone change, picks a zone ID that best matches the standard zone name and daylight
 * data held by the application, and applies it through AlarmManager. The candidates are the IDs
 * whose raw offset equals the default zone's current total offset. Each candidate must agree on
 * daylight use and on the daylight shift before its display name is compared with the stored name.
 * An exact name match wins, with the Chinese aliases collapsed to Asia/Shanghai. Otherwise the
 * last candidate that passed the offset test is used, and failing that the last ID scanned. Each
 * handled change ends by resetting the stored standard name through setTimeZoneStdName.
 */
package com.mirino.BstCommandProcessor;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

class BstTimeZoneIntentsReceiver extends BroadcastReceiver {

    private static final String TAG = "BstCommandProcessor-TimeZoneIntentReceiver";
    private static final int BST_USE_CHINESE_CDN = 0x00004000;

    private static final boolean DBG = SystemProperties.getInt("bst.debug.bstcmdapp", 0) > 0;

    private int mBstAppsFeatures = Integer.parseInt(SystemProperties.get( "bst.config.appsfeatures", "0"));

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // The four stored values are fetched on every broadcast, before the action and null
            // checks, so they are logged even for actions that are then ignored.
            String zoneStdName = BstCommandProcessorApplication.getInstance().getTimeZoneStdName();
      boolean is_dst = BstCommandProcessorApplication.getInstance().getTimeZoneStdDaylightStatus();
      int dst_standard_savings = BstCommandProcessorApplication.getInstance().getTimeZoneStdDSTSavings();
      String tz_with_dst = BstCommandProcessorApplication.getInstance().getTimeZoneStdTimeOffsetWithDst();

      Log.d(TAG, "System TimeZone modified: "
           + "intent action: " + strAction
           + " zoneStdName: "+ zoneStdName
                                                         + "  is_dst :"+is_dst
                                                         + " dst_savings: "+dst_standard_savings
                                                         + " tz_offset : "+tz_with_dst);

            // With no stored standard name there is nothing to match against, so the broadcast
            // only logs.
            if (zoneStdName != null) {
              if (strAction.equals("android.intent.action.TIMEZONE_CHANGED")) {
                AlarmManager am = (AlarmManager) BstCommandProcessorApplication.getInstance().getSystemService
                                                (Context.ALARM_SERVICE);
                //We try to use androidvm's tz abbr/ display name to check if it matches the one we got.

                TimeZone tz = Calendar.getInstance().getTimeZone();
                Log.d(TAG," Calendar.getInstance().getTimeZone() : " + tz.getID() + "   tz :  " + tz);

                                                // The current total offset, daylight shift included,
                                                // is passed as the raw offset to getAvailableIDs.
                                                // For example, a +1h zone observing +1h of daylight
                                                // gives 7200000, which lists the zones whose raw
                                                // offset is +2h.
                                                int tz_offset = tz.getOffset(System.currentTimeMillis());

                  String zones[] = TimeZone.getAvailableIDs(tz_offset);
                  int total_no_matching_tzones = zones.length;

                                                int i;
                                                String curZoneID = null;
                                                String last_preferred_zone = null;

                                                // TimeZone.getTimeZone falls back to GMT for an ID
                                                // it cannot parse, so an unusable offset string
                                                // compares as a zero offset.
                                                TimeZone tz_to_compare_with =
                                                          TimeZone.getTimeZone(tz_with_dst);
                                                Log.d(TAG,"tz_to_compare_with :"+tz_to_compare_with);
                                                // Aliases of China Standard Time. A name match on
                                                // any of them is set as Asia/Shanghai, so the same
                                                // ID results whichever alias the scan reaches first.
                                                String[] chineseTimeZoneIDs = new String[] {
                                                    "Asia/Chongqing",
                                                    "Asia/Chungking",
                                                    "Asia/Harbin",
                                                    "Asia/Kashgar",
                                                    "Asia/Macao",
                                                    "Asia/Macau",
                                                    "Asia/Shanghai",
                                                    "Asia/Urumqi",
                                                    "PRC",
                                                };
                                                for (i = 0; i < total_no_matching_tzones; i++) {
                                                  curZoneID = zones[i];

                                                                                    TimeZone cur_tz = TimeZone.getTimeZone(curZoneID);
                                                  String curZoneDisplayName = cur_tz.getDisplayName(false /*standard name */,
                                                                                                                                                                              TimeZone.LONG);
                                                  if(DBG){
                                                    Log.d(TAG, "settz, matching zones: " + curZoneID
                                                                                   + " displayName : " + curZoneDisplayName);
                                                  }
                                                  // A candidate passes when its daylight use agrees
                                                  // with is_dst and when the device zone's current
                                                  // offset minus the stored zone's offset equals the
                                                  // candidate's raw offset minus its current offset.
                                                  // For example, device and stored zones both at
                                                  // 3600000, with a candidate that has no shift in
                                                  // effect, give 0 on both sides, so the candidate
                                                  // passes.
                                                  if( (is_dst == cur_tz.useDaylightTime())
                                                                         && ((tz.getOffset(System.currentTimeMillis())
                                                                                    - tz_to_compare_with.getOffset(System.currentTimeMillis()))
                                                                                == (cur_tz.getRawOffset()
                                                                                    - cur_tz.getOffset(System.currentTimeMillis()))) ) {

                                                                                    // Set before the name check, so after the loop this
                                                                                    // holds the last candidate that passed the offset
                                                                                    // test even if no name matched.
                                                                                    last_preferred_zone = curZoneID;
                                                                                    // The trimmed stored name is compared, ignoring
                                                                                    // case, with the candidate's long standard display
                                                                                    // name in the default locale.
                                                                                    if (curZoneDisplayName.equalsIgnoreCase(zoneStdName.trim()))  {
                                                                                      for (String itr : chineseTimeZoneIDs) {
                                                                                        if(curZoneID.equalsIgnoreCase(itr)) {
                                                                                          Log.d(TAG,"This is Chinese Standard Time, so setting Asia/Shanghai as time zone");
                                                                                          curZoneID = "Asia/Shanghai";
                                                                                          am.setTimeZone(curZoneID);
                                                                                          // This early return skips the reset at the end of
                                                                                          // the method, so the stored name is cleared here as
                                                                                          // well.
                                                                                          BstCommandProcessorApplication.getInstance().setTimeZoneStdName("");
                                                                                          return;
                                                                                        }
                                                                                      }
                                                      Log.d(TAG, "settz, match found: " + curZoneDisplayName + " id: " + curZoneID);
                                                      am.setTimeZone(curZoneID);
                                                      // The break leaves i below the candidate count,
                                                      // which tells the fallback block below that a name
                                                      // match was already applied.
                                                      break;
                                                    }
                                                  }
                                                }

                                                /*
                                                 * The last preferred zone is the one which has the same local offset but doesnot match display name.
                                                 */
                                               if (i == total_no_matching_tzones) {
                                                 // Reached only when no name matched. An
                                                 // offset-matching candidate is preferred; otherwise
                                                 // curZoneID still holds the last ID scanned, and it
                                                 // is null only when the candidate list was empty.
                                                 if (last_preferred_zone!= null) {
                                                   Log.d(TAG, "settz, Using last_preferred_zone : "+ last_preferred_zone);
                                                   am.setTimeZone(last_preferred_zone);
                                                 } else if (curZoneID != null) {
                                                   Log.d(TAG, "settz, This is the last entry "
                                                                    + "and lastpreferredzone is null "
                                                                    + "so setting this as best possible alternative id: "
                                                                    +curZoneID);
                                                   am.setTimeZone(curZoneID);
                                                 }
                                               }
                // Runs for every change that reached the scan, including an empty candidate list
                // where no zone was set.
                BstCommandProcessorApplication.getInstance().setTimeZoneStdName("");
                }
            }
        }
  }
