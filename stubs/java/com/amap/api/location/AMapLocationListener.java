// Stand-in for the AMap location SDK (outside code not served by any registry): receives a location fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
