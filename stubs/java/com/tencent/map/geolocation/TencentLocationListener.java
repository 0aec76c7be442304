// Stand-in for the Tencent location SDK (com.tencent.map.geolocation.TencentLocationListener).
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    int STATUS_DISABLED = 0;
    int STATUS_ENABLED = 1;

    /** Called on the main thread for each fix; error 0 means success. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    /** A provider ("gps", "network") was switched on (STATUS_ENABLED) or off (STATUS_DISABLED). */
    void onStatusUpdate(String name, int status, String desc);
}
