/*
 * Keeps one shared Baidu location client running and passes each fix it reports to every listener
 * the app registers with this helper. The constructor sets GPS, the bd09ll coordinate type, a scan
 * span of 2000, device direction and address lookup, then starts the client at once, so fixes
 * begin with the first getInstance call. Callers add and remove their own listeners, and
 * setGpsOnly switches the mode on the shared option. destroy stops the client and clears the
 * singleton, so the next getInstance builds and starts a fresh client.
 */
package com.zero.app.oa.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;

public class BDLocationHelper {

    private static BDLocationHelper instance;

    private LocationClient mLocationClient;

    private BDLocationListener locationListener;

    /**
     * App listeners are kept here rather than on the client, so that only the single wrapper
     * listener is registered with it.
     */
    private ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private LocationClientOption option;

    private BDLocationHelper(Context context) {
        // The application context is used so that the long-lived singleton holds no Activity.
        mLocationClient = new LocationClient(context.getApplicationContext());
        option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(2000);
        option.setNeedDeviceDirect(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        // The single listener registered with the client, which fans each fix out to the list
        // above.
        locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Listeners are called in registration order, and a listener added twice is called
                // twice.
                // A copy, so a listener may unregister itself while it is called.
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
                    l.onReceiveLocation(bdLocation);
            }
        };
        mLocationClient.registerLocationListener(locationListener);
        mLocationClient.start();
    }

    /**
     * Both branches change the same option object and pass it to the client again, so every other
     * setting from the constructor is kept.
     */
    public void setGpsOnly(boolean gpsOnly){
        if(gpsOnly){
            option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
            mLocationClient.setLocOption(option);
        } else {
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            mLocationClient.setLocOption(option);
        }
    }

    public void registerLocationListener(BDLocationListener l) {
        listeners.add(l);
    }

    public void unRegisterLocationListener(BDLocationListener l) {
        listeners.remove(l);
    }

    /**
     * The listener list is not cleared, but the instance is dropped, so callers must get a new
     * helper and register again.
     */
    public void destroy() {
        mLocationClient.unRegisterLocationListener(locationListener);
        mLocationClient.stop();
        mLocationClient = null;
        instance = null;
    }

    /**
     * The context of the first call (or the first after destroy()) builds the client, and
     * contexts passed later are ignored.
     */
    public static BDLocationHelper getInstance(Context context) {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both saw null from building two clients.
        if (instance == null) {
            synchronized (BDLocationHelper.class) {
                if (instance == null)
                    instance = new BDLocationHelper(context);
            }
        }
        return instance;
    }

}
