/*
 * Takes a latitude and longitude sent by broadcast and joins them into one "lat,lon" string. It
 * publishes that string in the bst.config.sysLoc property, has the application reload it through
 * useLatestSystemLoc, and then saves the same string to a file.
 */
package com.mirino.BstCommandProcessor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

class BstLocationDataIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action =intent.getAction();
        if(action.equals("android.action.BST_LOCATION_DATA")) {
            String FileName = "/data/data/.location_data";
            OutputStreamWriter writer = null;
            Bundle bundle = intent.getExtras();
            String Latitude = bundle.getString("latitude");
            String Longitude = bundle.getString("longitude");
            // Latitude "12.5" and longitude "-3.25" give "12.5,-3.25".
            String LatLon= Latitude + ","+ Longitude ;
            Log.d("BstCommandProcessorApplication", "Saving new location received from GpsProvider: " + LatLon);
            // The property and the reload come before the file write, so the application sees the
            // new position even if writing the file fails.
            SystemProperties.set("bst.config.sysLoc", LatLon);
            BstCommandProcessorApplication.getInstance().useLatestSystemLoc();
            try {
                File file = new File(FileName);
                file.setReadable(true);
                file.createNewFile();
                // FileOutputStream opens without append, so the file holds only the newest pair.
                writer = new OutputStreamWriter(
                             new BufferedOutputStream(new FileOutputStream(file)));
                writer.write(LatLon, 0, LatLon.length());
                writer.flush();
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Closing has its own try so it still runs after a failed write; if the writer was
            // never created, the error here is only printed.
            try {
                writer.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
