// 替身：高德地图 SDK 的 com.amap.api.maps.model.MarkerOptions（新标记的参数）。
// 应用只用 icon；position/title/snippet 供 PoiOverlay 替身使用。
package com.amap.api.maps.model;

public final class MarkerOptions {
    public BitmapDescriptor icon;
    public LatLng position;
    public String title;
    public String snippet;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
