// 替身：高德地图 SDK 的 com.amap.api.maps.model.CameraPosition（地图视角：中心点与缩放级别）。
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
