// 替身：高德地图 SDK 的 com.amap.api.maps.LocationSource（地图定位图层的定位来源）。
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
