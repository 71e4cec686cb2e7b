// 替身：高德导航 SDK 的 com.amap.api.navi.AMapNaviViewListener（导航界面按钮回调）。只含应用实现的方法。
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();

    /** 返回 false 时导航界面接着按“取消导航”处理（回调 onNaviCancel） */
    boolean onNaviBackClick();
}
