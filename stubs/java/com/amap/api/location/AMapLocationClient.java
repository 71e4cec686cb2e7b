// 替身：高德定位 SDK 的 com.amap.api.location.AMapLocationClient（设备定位）。
// 不接 GPS：startLocation() 之后在主线程把下面 mock* 设置的位置报给监听器；
// 非单次定位时每隔 interval 毫秒再报一次，直到 stopLocation()/onDestroy()。测试可改 mock* 字段。
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** 设备所在位置（默认北京天安门附近），测试可改 */
    public static double mockLatitude = 39.908692;
    public static double mockLongitude = 116.397477;
    public static String mockProvince = "北京市";
    public static String mockCity = "北京市";
    public static String mockAddress = "北京市东城区东长安街";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started || listener == null) return;
            // Each report is the fixed mock position with error code 0, never a real fix or a
            // failure.
            AMapLocation location = new AMapLocation();
            location.setLatitude(mockLatitude);
            location.setLongitude(mockLongitude);
            location.province = mockProvince;
            location.city = mockCity;
            location.address = mockAddress;
            listener.onLocationChanged(location);
            if (!option.onceLocation && option.interval > 0) {
                handler.postDelayed(this, option.interval);
            } else {
                started = false;
            }
        }
    };

    /**
     * The context is ignored here, while the real client uses it to reach location services.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
