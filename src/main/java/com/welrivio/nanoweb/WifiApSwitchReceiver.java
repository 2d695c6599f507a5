/*
 * Turns the Wi-Fi access point on or off in response to a broadcast carrying an integer "cmd"
 * extra.
 */
package com.welrivio.nanoweb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welrivio.nanoweb.services.WechatWifiInfoApi;


public class WifiApSwitchReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        WechatWifiInfoApi wifiInfoApi = new WechatWifiInfoApi();

        // 1 enables and 2 disables; a missing extra defaults to 0, which does nothing, as do all
        // other values.
        int cmd = intent.getIntExtra("cmd",0);

        if (cmd == 1) {
            wifiInfoApi.enableWifiAp(true);
            Log.d("WifiApSwitchReceiver","wifiInfoApi  ==   true");
        }else if (cmd == 2){
            wifiInfoApi.enableWifiAp(false);
            Log.d("WifiApSwitchReceiver","wifiInfoApi  == false");
        }
    }

}
