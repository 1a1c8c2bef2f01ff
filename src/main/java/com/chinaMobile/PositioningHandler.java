/*
 * Ends a location request when this handler's message arrives: it unregisters the given
 * LocationListener from the LocationManager and passes the network provider's last known location
 * to the PositioningHelper listener. The Context is held weakly, and nothing happens once it has
 * been collected.
 */
package com.chinaMobile;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class PositioningHandler extends Handler{

    private LocationListener mLocationListener;
    private LocationManager locationManager;

    /**
     * Held weakly so that a queued message does not keep the Context alive.
     */
    private final WeakReference<Context> contexts;

    private PositioningHelper.PositioningListener listener;

    public PositioningHandler(Context context, LocationManager locationManager, LocationListener mLocationListener, PositioningHelper.PositioningListener listener) {
        this.contexts = new WeakReference<>(context);
        this.locationManager = locationManager;
        this.mLocationListener = mLocationListener;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message ends the request, and its contents are not read. A null last location is
        // passed to the listener as is. Exceptions are swallowed, and the listener is then not
        // called.
        super.handleMessage(msg);
        try {
            if (contexts.get() != null) {
                //移除定位监听
                locationManager.removeUpdates(mLocationListener);
                if (contexts.get() != null) {
                    //获取最新的定位信息
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    listener.onLocationCallBack(location);
                }

            }
        } catch (Exception e) {

        }

    }
}
