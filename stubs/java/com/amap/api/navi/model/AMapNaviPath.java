// 替身：高德导航 SDK 的 com.amap.api.navi.model.AMapNaviPath（一条规划好的路线）。
// 替身的路线是起点、途经点、终点之间的直线段；allLength 是总长（米）。
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    public final List<NaviLatLng> coordList;
    public final int allLength;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength) {
        this.coordList = coordList;
        this.allLength = allLength;
    }
}
