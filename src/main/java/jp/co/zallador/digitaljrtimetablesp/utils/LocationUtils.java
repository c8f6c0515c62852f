/*
 * Gets a single location fix for the caller, showing a spinner and giving up after 15 seconds. A
 * lazily created singleton keeps the latest request's listener, location manager, dialog and
 * timer, so each new request first cancels the old timer, stops the old updates and closes the old
 * dialog. A request then either delivers its first location and stops listening, or, if the timer
 * finishes first, calls onTimeout, stops listening and shows an error. When neither the network
 * nor the GPS provider is enabled, only an error message is shown.
 */
package jp.co.zallador.digitaljrtimetablesp.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.core.app.ActivityCompat;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class LocationUtils {

    private static LocationUtils instance;
    private CountDownTimer countTimeOut;
    private LocationListener currentLocationListener;
    private LocationManager currentLocationManager;
    private ProgressDialog currentLoadingDialog;

    private LocationUtils() {

    }

    /**
     * Created on first use and kept afterwards, so all callers share the state of the latest
     * request.
     */
    public static LocationUtils getInstance() {
        if (instance == null) {
            instance = new LocationUtils();
        }
        return instance;
    }

    public void requestCurrentLocation(final Context context, final ILocationListener listener) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = getProviderLocation(locationManager);
        if (provider != null) {
            // Shown before the previous request is cleaned up, so the dismiss below closes only
            // the old dialog.
            final ProgressDialog loadingDialog = DialogUtils.showProgressDialog(context);
            if (countTimeOut != null) {
                countTimeOut.cancel();
            }
            if (currentLocationListener != null) {
                currentLocationManager.removeUpdates(currentLocationListener);
            }
            if (currentLoadingDialog != null && currentLoadingDialog.isShowing()) {
                currentLoadingDialog.dismiss();
            }

            final LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Only the latest request owns countTimeOut; this keeps an older listener from
                    // cancelling a newer request's timer.
                    if (currentLocationListener == this) {
                        countTimeOut.cancel();
                    }
                    // One fix is enough, so updates stop after the first location.
                    locationManager.removeUpdates(this);
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };
            currentLocationListener = locationListener;
            currentLocationManager = locationManager;
            currentLoadingDialog = loadingDialog;
            // Runs 15 seconds and ticks each second; onTick does nothing, and only onFinish
            // matters.
            countTimeOut = new CountDownTimer(15000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    // The caller hears of the timeout before the updates stop and before
                    // Message_M0074 is shown.
                    listener.onTimeout();
                    locationManager.removeUpdates(locationListener);
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CommonUtility.showErrorMessage(context, R.string.Message_M0074);
                }
            }.start();
            // Without either location permission the method returns after the timer has started,
            // so after 15 seconds the caller gets onTimeout and the error message instead of a
            // location.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // A minimum time and distance of 0 ask for updates as fast as the provider sends them;
            // the first one ends the request.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        } else {
            CommonUtility.showErrorMessage(context, R.string.Message_M0073);
        }
    }

    /**
     * Prefers the network provider over GPS; returns null when neither is enabled, which makes
     * requestCurrentLocation show Message_M0073.
     */
    public String getProviderLocation(LocationManager lm) {

        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // ネットワーク有効
            return LocationManager.NETWORK_PROVIDER;
        } else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // GPS有効
            return LocationManager.GPS_PROVIDER;
        } else {
            return null;
        }
    }

}
