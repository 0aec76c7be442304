// Stand-in for the Tencent location SDK (com.tencent.map.geolocation.TencentLocation): one fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    /** The address of the fix; the coordinates as text where none is known. */
    String getAddress();
}
