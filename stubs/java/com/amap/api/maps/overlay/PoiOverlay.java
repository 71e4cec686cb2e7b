// 替身：高德地图 SDK 的 com.amap.api.maps.overlay.PoiOverlay（把一组 POI 作为标记放到地图上）。
// 每个 POI 一个标记，标题是 POI 名称，信息窗里带地址。只含应用调用的成员。
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
    private final AMap aMap;
    private final List<PoiItem> pois;
    private final List<Marker> poiMarkers = new ArrayList<>();

    public PoiOverlay(AMap aMap, List<PoiItem> pois) {
        this.aMap = aMap;
        this.pois = pois;
    }

    public void addToMap() {
        for (PoiItem poi : pois) {
            poiMarkers.add(aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()))
                    .title(poi.getTitle()).snippet(poi.getSnippet())));
        }
    }

    public void removeFromMap() {
        for (Marker marker : poiMarkers) marker.remove();
        poiMarkers.clear();
    }

    /** 把视角移到这组 POI 的中心 */
    public void zoomToSpan() {
        if (pois.isEmpty()) return;
        double lat = 0, lng = 0;
        for (PoiItem poi : pois) {
            lat += poi.getLatLonPoint().getLatitude();
            lng += poi.getLatLonPoint().getLongitude();
        }
        // This centers on the mean point at a fixed zoom of 14, while the SDK fits the view to the
        // bounds of all POIs.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat / pois.size(), lng / pois.size()), 14));
    }
}
