// 替身：高德搜索 SDK 的 com.amap.api.services.geocoder.GeocodeSearch（地理编码服务）。
// 不连服务器：逆地理编码由请求的点本身作答——地址是“省市(纬度,经度)”，省市取
// AMapLocationClient.mockProvince/mockCity；周边 POI 是点旁几十米内的三个“周边地点”。
// 结果以 1000（成功）在主线程稍后送给监听器。
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        double lat = query.getPoint().getLatitude();
        double lng = query.getPoint().getLongitude();
        List<PoiItem> pois = new ArrayList<>();
        double[][] offsets = {{0.0005, 0}, {0, 0.0006}, {-0.0004, -0.0004}};
        for (int i = 0; i < offsets.length; i++) {
            double pLat = lat + offsets[i][0], pLng = lng + offsets[i][1];
            PoiItem poi = new PoiItem("regeo" + i, new LatLonPoint(pLat, pLng), "周边地点" + (i + 1), addressOf(pLat, pLng));
            poi.setProvinceName(AMapLocationClient.mockProvince);
            pois.add(poi);
        }
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(addressOf(lat, lng),
                AMapLocationClient.mockProvince, AMapLocationClient.mockCity, pois));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRegeocodeSearched(result, 1000);
            }
        });
    }

    /** 由经纬度拼出的地址，如 “北京市(39.90869,116.39748)” */
    public static String addressOf(double lat, double lng) {
        String city = AMapLocationClient.mockCity.equals(AMapLocationClient.mockProvince) ? "" : AMapLocationClient.mockCity;
        return AMapLocationClient.mockProvince + city + String.format(Locale.US, "(%.5f,%.5f)", lat, lng);
    }
}
