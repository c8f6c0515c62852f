/*
 * Callbacks for a one-shot location request: either a fix or a timeout.
 */
package jp.co.zallador.digitaljrtimetablesp.utils;

import android.location.Location;

public interface ILocationListener {

    void onLocationChanged(Location location);

    void onTimeout();
}
