// 替身：高德地图 SDK 的 com.amap.api.maps.model.Marker（地图上的标记）。
// 标记是地图视图里的一个子视图（点击即点标记），信息窗是一个先隐藏的文字视图（点击即点信息窗）；
// 标记本身记在地图的标记列表里。只含应用调用的成员。
package com.amap.api.maps.model;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class Marker {
    private static int count = 0;

    private final String id;
    private final String title;
    private LatLng position;
    private final View view;
    private final View infoWindow;
    private final List<Marker> markers;

    /** 由地图替身创建：view 是标记视图，infoWindow 是信息窗（无标题时为 null），markers 是地图的标记列表 */
    public Marker(MarkerOptions options, View view, View infoWindow, List<Marker> markers) {
        this.id = "Marker" + (++count);
        this.title = options.title;
        this.position = options.position;
        this.view = view;
        this.infoWindow = infoWindow;
        this.markers = markers;
        markers.add(this);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * Only the stored value changes and the view does not move, while the SDK redraws the marker
     * at the new point.
     */
    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void showInfoWindow() {
        if (infoWindow != null && markers.contains(this)) {
            infoWindow.setVisibility(View.VISIBLE);
        }
    }

    public void remove() {
        markers.remove(this);
        detach(view);
        detach(infoWindow);
    }

    private static void detach(View v) {
        if (v != null && v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
