/*
 * Stand-in for the vendor framework's android.net.wifi.WifiDevice, which AOSP lacks: one station
 * connected to the hotspot, as ConnectivityManager.getTetherConnectedSta() lists them. On the
 * device the framework's own class is loaded first; this one lets the app compile and run here.
 */
package android.net.wifi;

public class WifiDevice {
    /** deviceState of a station that is connected. */
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 0;

    public String deviceName;
    public String deviceIp;
    /** "WIFI" or "ETH". */
    public String deviceType;
    /** The station's MAC address. */
    public String deviceAddress;
    public int deviceState;

    public WifiDevice(String deviceName, String deviceIp, String deviceType, String deviceAddress, int deviceState) {
        this.deviceName = deviceName;
        this.deviceIp = deviceIp;
        this.deviceType = deviceType;
        this.deviceAddress = deviceAddress;
        this.deviceState = deviceState;
    }
}
