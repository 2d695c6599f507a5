/*
 * A started service that owns the WebServer. onCreate builds the server, gives it this context and
 * starts it, then hands the context to SwitchSimCard and starts the InternetState test. onDestroy
 * stops the server. START_STICKY asks the system to recreate the service after it is killed, and
 * that runs onCreate again.
 */
package com.welrivio.nanoweb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welrivio.nanoweb.services.SwitchSimCard;
import com.welrivio.nanoweb.services.field.wan.InternetState;

import java.io.IOException;

/**
 * Runs the admin web server for as long as the service lives, and the connectivity watchdog.
 */
public class NanoWebService extends Service {
    private WebServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        server = new WebServer();
        server.updateCtx(this);
        try {
            server.start();
        } catch (IOException e) {
            // A failed start is only logged, so the rest of onCreate still runs and the watchdog
            // starts even without a server.
            Log.e("NanoWebService", "web server not started: " + e.getMessage());
        }
        SwitchSimCard.ctx = this;
        InternetState.startTest();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        server.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
