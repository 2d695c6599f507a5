/*
 * Stand-in for the vendor's ConnectivityManager on the device: the stations connected to the
 * hotspot (getTetherConnectedSta) and Ethernet tethering (setEthTethering), which AOSP lacks.
 * Robolectric's ShadowConnectivityManager answers the public methods, such as the active network.
 */
package com.welrivio.nanoweb.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.IConnectivityManager;
import android.net.wifi.WifiDevice;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VendorConnectivityManager extends ConnectivityManager {
    public final List<WifiDevice> stations = new CopyOnWriteArrayList<>();
    /** Every setEthTethering call, in order. */
    public final List<Boolean> ethTetheringCalls = new CopyOnWriteArrayList<>();

    public VendorConnectivityManager(Context context) {
        super(context, Device.binderStandIn(IConnectivityManager.class));
    }

    public List<WifiDevice> getTetherConnectedSta() {
        return new ArrayList<>(stations);
    }

    public void setEthTethering(boolean enabled) {
        ethTetheringCalls.add(enabled);
        Log.i("Device", "Ethernet tethering " + (enabled ? "on" : "off"));
    }
}
