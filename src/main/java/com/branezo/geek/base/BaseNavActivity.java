/*
 * Gets the shared AMapNavi engine in onCreate and registers this activity as its listener.
 * onDestroy removes the listener so the engine stops calling a destroyed activity.
 */
package com.branezo.geek.base;

import android.os.Bundle;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;

/**
 * 车队地图界面的基类：取得导航引擎 mAMapNavi 并接收它的回调（用于规划并显示路线）。
 * 回调默认什么都不做，子类按需覆盖。
 */
public class BaseNavActivity extends BaseActivity implements AMapNaviListener {

    protected AMapNavi mAMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context so the process-wide engine does not hold on to this
        // activity.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mAMapNavi is only set in onCreate, so this relies on onCreate having run.
        mAMapNavi.removeAMapNaviListener(this);
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
    }

    @Override
    public void onArriveDestination() {
    }
}
