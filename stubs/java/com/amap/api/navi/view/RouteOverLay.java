// 替身：高德导航 SDK 的 com.amap.api.navi.view.RouteOverLay（在地图上画路线）。不画，只记下路线与是否已加到地图。
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
    private final AMap aMap;
    private AMapNaviPath path;
    private boolean onMap;

    public RouteOverLay(AMap aMap, AMapNaviPath path) {
        this.aMap = aMap;
        this.path = path;
    }

    public void setAMapNaviPath(AMapNaviPath path) {
        this.path = path;
    }

    public void addToMap() {
        onMap = path != null;
    }
}
