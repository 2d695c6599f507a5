/*
 * Starts NanoWebService on every broadcast this receiver gets. The intent's action is never
 * checked.
 */
package com.welrivio.nanoweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NanoWebService.class));
    }
}
