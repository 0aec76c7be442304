// Stand-in for the Tencent location SDK (com.tencent.map.geolocation.TencentLocationRequest).
package com.tencent.map.geolocation;

/**
 * Only the GEO and NAME levels exist here; the SDK also defines ADMIN_AREA and POI levels.
 */
public class TencentLocationRequest {
    /** Coordinates only, no address. */
    public static final int REQUEST_LEVEL_GEO = 0;
    /** Coordinates and address. */
    public static final int REQUEST_LEVEL_NAME = 1;

    private int requestLevel = REQUEST_LEVEL_NAME;
    private long interval = 10000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        requestLevel = level;
        return this;
    }

    public int getRequestLevel() {
        return requestLevel;
    }

    /** Milliseconds between fixes. */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
