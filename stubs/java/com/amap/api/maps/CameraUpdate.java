// 替身：高德地图 SDK 的 com.amap.api.maps.CameraUpdate（一次视角变化）。
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
