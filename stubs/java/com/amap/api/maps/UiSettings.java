// 替身：高德地图 SDK 的 com.amap.api.maps.UiSettings（地图控件开关）。只记下设置。
package com.amap.api.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled;

    /**
     * The setting is only stored here, and no button appears.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
