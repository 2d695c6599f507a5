/*
 * Reports and changes the USB function set of the device. query inspects the persistent USB config
 * property and answers 1 when it lists mtp, otherwise 0. set broadcasts the requested function
 * number under the usbfun action from the Application found by reflection, then re-reads the
 * property through query.
 */
package com.welrivio.nanoweb.services.field.usb;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;

import com.welrivio.nanoweb.services.IQuery;
import com.welrivio.nanoweb.services.ISet;

import java.lang.reflect.InvocationTargetException;

public class UsbMode implements IQuery, ISet {
    private static final String ACTION_CPE_USB_FUN = "android.intent.cpe.usbfun";

    @Override
    public Object query(String key) {
        // The default applies only when the property is unset; it contains no mtp, so an unset
        // property reports 0.
        String value = SystemProperties.get("persist.sys.usb.config", "diag,serial_smd,rmnet_bam,adb");
        return value.contains("mtp") ? 1 : 0;
    }

    @Override
    public Object set(String key, Object value) {
        call((Integer) value);
        // sendBroadcast returns without waiting for receivers, so this query can read the property
        // before any receiver has changed it.
        return query("");
    }


    public void call(int value) {
        Intent intent = new Intent(ACTION_CPE_USB_FUN);
        intent.putExtra("usb_fun", value);

        Application mApplication = null;
        try {
            mApplication = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication")
                    .invoke(null, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when every reflection step above failed; the broadcast is never sent in that
        // case.
        if (mApplication == null) {
            throw new AssertionError();
        }
        Log.d("UsbMode",Integer.toString(value));
        mApplication.sendBroadcast(intent);
    }
}
