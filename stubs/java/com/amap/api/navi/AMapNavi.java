// 替身：高德导航 SDK 的 com.amap.api.navi.AMapNavi（导航引擎，全应用一个）。
// 加监听器后在主线程回调 onInitNaviSuccess；calculateDriveRoute 规划起点经途经点到终点的直线路线，
// 在主线程回调 onCalculateRouteSuccess（起点或终点缺失时返回 false、不回调）；
// startNavi 后每秒看一次设备位置（AMapLocationClient.mockLatitude/mockLongitude），
// 离终点 50 米内即回调 onArriveDestination 并结束导航。只含应用调用的成员。
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath naviPath;
    private boolean navigating;

    private final Runnable drive = new Runnable() {
        @Override
        public void run() {
            if (!navigating || naviPath == null) return;
            NaviLatLng end = naviPath.coordList.get(naviPath.coordList.size() - 1);
            float left = AMapUtils.calculateLineDistance(new LatLng(AMapLocationClient.mockLatitude, AMapLocationClient.mockLongitude),
                    new LatLng(end.getLatitude(), end.getLongitude()));
            if (left <= 50) {
                navigating = false;
                for (AMapNaviListener l : new ArrayList<>(listeners)) l.onArriveDestination();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi();
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onInitNaviSuccess();
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * The route is straight segments from the first start point through the waypoints to the first
     * end point, and the strategy is ignored. The SDK plans along real roads.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) return false;
        List<NaviLatLng> coords = new ArrayList<>();
        coords.add(from.get(0));
        if (wayPoints != null) coords.addAll(wayPoints);
        coords.add(to.get(0));
        double length = 0;
        for (int i = 1; i < coords.size(); i++) {
            length += AMapUtils.calculateLineDistance(new LatLng(coords.get(i - 1).getLatitude(), coords.get(i - 1).getLongitude()),
                    new LatLng(coords.get(i).getLatitude(), coords.get(i).getLongitude()));
        }
        naviPath = new AMapNaviPath(coords, (int) Math.round(length));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<>(listeners)) l.onCalculateRouteSuccess();
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /**
     * naviType is ignored. The stub only checks the mock position each second until it is within
     * 50 m, and it sends none of the guidance updates that the SDK does.
     */
    public boolean startNavi(int naviType) {
        if (naviPath == null) return false;
        navigating = true;
        handler.removeCallbacks(drive);
        handler.post(drive);
        return true;
    }

    public void stopNavi() {
        navigating = false;
        handler.removeCallbacks(drive);
    }
}
