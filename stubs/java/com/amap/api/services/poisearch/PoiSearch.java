// 替身：高德搜索 SDK 的 com.amap.api.services.poisearch.PoiSearch（关键字搜索 POI）。
// 不连服务器：第 0 页给出三个以关键字命名的 POI（“关键字”“关键字北门”“关键字南门”），
// 位于设备位置（AMapLocationClient.mockLatitude/mockLongitude）东北一公里多；其他页为空。
// 结果以 1000（成功）在主线程稍后送给监听器。只含应用调用的成员。
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        String[] names = {"", "北门", "南门"};
        double[][] offsets = {{0.010, 0.010}, {0.012, 0.010}, {0.008, 0.010}};
        for (int i = 0; query.pageNum == 0 && i < names.length && i < query.pageSize; i++) {
            double lat = AMapLocationClient.mockLatitude + offsets[i][0];
            double lng = AMapLocationClient.mockLongitude + offsets[i][1];
            PoiItem poi = new PoiItem("poi" + i, new LatLonPoint(lat, lng), query.keyword + names[i], GeocodeSearch.addressOf(lat, lng));
            poi.setProvinceName(AMapLocationClient.mockProvince);
            poi.setCityName(query.city == null || query.city.length() == 0 ? AMapLocationClient.mockCity : query.city);
            pois.add(poi);
        }
        final PoiResult result = new PoiResult(query, pois);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onPoiSearched(result, 1000);
            }
        });
    }
}
