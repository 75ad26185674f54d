/*
 * A started, unbound service that reposts the date notification through UpdateUtils when it is
 * started and whenever one of the registered clock broadcasts arrives. The receiver lives from
 * onCreate to onDestroy.
 */
package com.taldetia.calendar.calendar.byagowi.persiancalendar.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.UpdateUtils;

/**
 * Keeps today's date notification fresh when the day, the time or the time zone changes.
 */
public class ApplicationService extends Service {

    private BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast rereads today's date before posting.
                UpdateUtils.getInstance(context).update(true);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // TIME_TICK arrives every minute and is delivered only to receivers registered in code, as
        // here.
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UpdateUtils.getInstance(getApplicationContext()).update(true);
        // START_STICKY asks the system to restart the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so no client can bind.
        return null;
    }

}
