/*
 * Requests a single location fix from the network provider and hands it, or null, to a
 * PositioningListener. startPositioning reports null at once when MobileConfig disables location
 * upload, neither location permission is granted, the network provider is off, or setup throws.
 * Otherwise it posts a delayed message to a PositioningHandler that receives the same manager,
 * listener and callback, then registers MLocationListener. The first non-null fix is passed to the
 * callback, after which the pending message is removed and updates are unregistered.
 */
package com.chinaMobile;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

public class PositioningHelper {

    /**
     * Message code used by the delayed post and by both removeMessages calls; all three must use
     * the same value for removal to cancel the post.
     */
    private final int GET_LOCATION = 1981;
    private PositioningListener listener;
    private Context context;
    /**
     * Both of these are overwritten on every start, so they describe only the most recent request.
     */
    private MLocationListener mLocationListener;
    private LocationManager locationManager;
    private Handler handler;


    public interface PositioningListener {
        void onLocationCallBack(Location location);
    }

    public PositioningHelper(Context context, PositioningListener listener) {
        this.context = context;
        this.listener = listener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    private class MLocationListener implements LocationListener {
        // The handler of the same start, so a later start's pair is left alone.
        private Handler handler;

        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are ignored, so the listener stays registered and the delayed message
            // stays pending.
            if (location != null) {
                // If the callback throws, the exception is swallowed before the message is removed
                // and before updates are unregistered, so both stay active.
                try {
                    listener.onLocationCallBack(location);
                    if (handler != null) {
                        handler.removeMessages(GET_LOCATION);
                    }
                    locationManager.removeUpdates(this);
                } catch (Exception e) {

                }
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    public void startPositioning() {
        try {
            if (!MobileConfig.isUploadLocation()) {
                listener.onLocationCallBack(null);
                return;
            }
            // The check passes when the CheckUtil call returns true for the two location
            // permissions; otherwise null is reported and nothing is registered.
            if(!CheckUtil.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION")) {
                listener.onLocationCallBack(null);
                LogM.w("MobileAgent", "location provider requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission");
                return;
            }
            if (!isNetworkAble(locationManager)) {
                listener.onLocationCallBack(null);
                return;
            }
            mLocationListener = new MLocationListener();
            handler = new PositioningHandler(context, locationManager, mLocationListener, listener);
            // Linked before the message is posted and updates are requested, so any fix that
            // arrives can already cancel the pending message.
            mLocationListener.handler = handler;
            handler.sendEmptyMessageDelayed(GET_LOCATION,2000);
            // Updates come no more often than every 10 ms and only after a move of 50 metres.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10,50f, mLocationListener);
        } catch (Exception e) {
            LogM.e("MobileAgent", "Error getting location information!");
            // Any failure still reaches the listener as a null location, and a message already
            // posted is cancelled.
            listener.onLocationCallBack(null);
            if (handler != null) {
                handler.removeMessages(GET_LOCATION);
            }
        }
    }

    private boolean isNetworkAble(LocationManager locationManager) {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
