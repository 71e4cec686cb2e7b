/*
 * Forwards the lifecycle of an AMapNaviView on top of BaseNavActivity. Each lifecycle method first
 * calls the framework's version and then the view's.
 */
package com.branezo.geek.base;

import android.os.Bundle;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;

/**
 * 导航界面的基类：在 BaseNavActivity 之上，子类在 onCreate 里把导航视图交给 mapView，
 * 之后的生命周期由这里转给它。回调默认什么都不做，子类按需覆盖。
 */
public class BaseMapActivity extends BaseNavActivity implements AMapNaviViewListener {

    /**
     * Null until a subclass assigns it, which is why every forwarding call checks it first.
     */
    protected AMapNaviView mapView;

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The base teardown runs first; only then is the view destroyed and navigation stopped.
        super.onDestroy();
        if (mapView != null) mapView.onDestroy();
        // 导航引擎全应用共用，这里只停止导航（本页的监听由 BaseNavActivity 取消）
        mAMapNavi.stopNavi();
    }

    /**
     * Empty by default; subclasses override it to react to a cancelled navigation.
     */
    @Override
    public void onNaviCancel() {
    }

    @Override
    public boolean onNaviBackClick() {
        // Returns false without doing anything; subclasses override it to handle the back click.
        return false;
    }
}
