// 替身：高德导航 SDK 的 com.amap.api.navi.AMapNaviListener（导航事件回调）。只含应用实现的方法。
package com.amap.api.navi;

public interface AMapNaviListener {
    void onInitNaviFailure();

    void onInitNaviSuccess();

    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorInfo);

    void onArriveDestination();
}
