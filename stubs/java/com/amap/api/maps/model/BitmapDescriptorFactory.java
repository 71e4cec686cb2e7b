// 替身：高德地图 SDK 的 com.amap.api.maps.model.BitmapDescriptorFactory。只含应用调用的成员。
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId, null);
    }

    /**
     * The SDK turns the view into a bitmap, while here it stays a live view.
     */
    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(0, view);
    }
}
