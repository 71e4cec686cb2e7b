// 替身：高德地图 SDK 的 com.amap.api.maps.model.BitmapDescriptor（标记图标）。
// 替身只记下图片资源或视图，由地图替身直接当作标记的视图显示。
package com.amap.api.maps.model;

import android.view.View;

public final class BitmapDescriptor {
    public final int resId;
    public final View view;

    BitmapDescriptor(int resId, View view) {
        this.resId = resId;
        this.view = view;
    }
}
