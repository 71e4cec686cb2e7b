/*
 * Runs turn-by-turn driving navigation between two points that the caller passes in as "start" and
 * "end" extras, using the AMap navigation view. init turns the two points into one-element start
 * and end lists, and initMap configures the view and registers this activity as its listener. From
 * then on the navigation callbacks drive the flow: a successful engine init requests a drive
 * route, and a calculated route starts guidance. Arrival sets a flag, and the back button returns
 * that flag to the caller as the activity result.
 */
package com.branezo.geek.ui;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseMapActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * @描述：（导航）
 */
@ContentView(R.layout.activity_navguide)
public class NavGuideActivity extends BaseMapActivity {
    @ViewInject(R.id.map)
    private AMapNaviView mMapView;
    private AMap aMap;
    private LatLng start;
    private LatLng end;
    private List<NaviLatLng> mWayPointList;
    /**
     * 起点列表
     */
    private List<NaviLatLng> startNav = new ArrayList<>();
    /**
     * 终点列表
     */
    private List<NaviLatLng> endNav = new ArrayList<NaviLatLng>();
    /**
     * Starts false and is set only by onArriveDestination; onNaviBackClick sends it back so the
     * caller can tell a finished trip from an abandoned one.
     */
    private boolean isEnd = false; //是否到达目的地

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the saved state to the navigation view's own lifecycle, then hands the view to
        // the base class through mapView, which initMap configures.
        mMapView.onCreate(savedInstanceState);
        mapView = mMapView;
        init();
        initMap();
    }

    private void init() {
        Intent intent = getIntent();
        start = intent.getParcelableExtra("start");
        end = intent.getParcelableExtra("end");

        // If either extra is missing, the problem is only logged and both lists stay empty, so the
        // later route request gets no points.
        if (start == null || end == null) {
            LogUtil.i("传入参数有误");
        } else {
            NaviLatLng s_naviLatLng = new NaviLatLng(start.latitude, start.longitude);
            NaviLatLng e_naviLatLng = new NaviLatLng(end.latitude, end.longitude);
            startNav.add(s_naviLatLng);
            endNav.add(e_naviLatLng);
        }
    }

    private void initMap() {
        // The aMap null check means the view options are applied only on the first call, but the
        // listener below is registered on every call.
        if (aMap == null) {
            aMap = mMapView.getMap();

            AMapNaviViewOptions options = mapView.getViewOptions();
            // The existing comment says 0 gives 2D navigation and 45 gives 3D.
            options.setTilt(0); // 0为2D导航，45为3D导航
            options.setSettingMenuEnabled(true);
            options.setNaviNight(false);

            options.setReCalculateRouteForYaw(true);//设置偏航后是否重新计算路线
            options.setReCalculateRouteForTrafficJam(true);//设置拥堵时是否重新计算路线

            options.setTrafficInfoUpdateEnabled(true);//设置交通播报是否开启
            options.setCameraInfoUpdateEnabled(true);//设置摄像头播报是否开启

            options.setScreenAlwaysBright(true);  //设置屏幕常亮

            mapView.setViewOptions(options);
        }
        mapView.setAMapNaviViewListener(this);
    }

    @Override
    public void onInitNaviFailure() {
        toast("导航初始化失败");
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        toast("规划路线失败，请重试");
    }

    @Override
    public void onInitNaviSuccess() {
        // Uses the one-element lists filled by init. mWayPointList is never assigned in this
        // class, so null is passed as the waypoints. The boolean is only logged and toasted;
        // guidance itself starts from onCalculateRouteSuccess.
        boolean isSuccess = mAMapNavi.calculateDriveRoute(startNav, endNav, mWayPointList, 0);
        LogUtil.i("isSuccess   ==  " + isSuccess);

        if (isSuccess) {
            toast("规划路线成功");
        } else {
            toast("规划路线失败");
        }
    }

    @Override
    public void onCalculateRouteSuccess() {
        super.onCalculateRouteSuccess();
        toast("开始导航");
        // Guidance begins only after a route exists, which is why it is started from this callback
        // rather than from onInitNaviSuccess.
        mAMapNavi.startNavi(1);
    }

    @Override
    public void onArriveDestination() {
        LogUtil.i("到达目的地回调");
        isEnd = true;
    }

    @Override
    public void onNaviCancel() {
        exit();
    }

    @Override
    public boolean onNaviBackClick() {
        Intent intent = new Intent();
        // Reports isEnd under result code REQUEST_CODE_NAV, so the caller checks the result code
        // and then reads "isEnd".
        intent.putExtra("isEnd", isEnd);
        setResult(ActivityRestCode.REQUEST_CODE_NAV, intent);
        return false;
    }
}
