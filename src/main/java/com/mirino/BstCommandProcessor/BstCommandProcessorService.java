/*
 * Started service, never bound, whose only work on creation is to register itself with the
 * application singleton.
 */
package com.mirino.BstCommandProcessor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BstCommandProcessorService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        BstCommandProcessorApplication.getInstance().setServiceHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
