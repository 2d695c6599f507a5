/*
 * Stand-in for the device's recovery (a Robolectric shadow of android.os.RecoverySystem, named in
 * robolectric.properties): installPackage records the package and reboots into recovery, which
 * here is only a reboot that Robolectric's ShadowPowerManager records.
 */
package com.welrivio.nanoweb.device;

import android.content.Context;
import android.os.PowerManager;
import android.os.RecoverySystem;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RecoverySystem.class)
public class RecoveryStandIn {
    /** The packages handed to recovery, in order. */
    public static final List<File> installed = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void installPackage(Context context, File packageFile) {
        // No recovery command is written and no IOException is thrown, unlike Android's, which
        // writes one before rebooting.
        installed.add(packageFile);
        Log.i("Device", "recovery installs " + packageFile);
        ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot("recovery-update");
    }
}
