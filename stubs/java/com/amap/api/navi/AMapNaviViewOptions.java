// 替身：高德导航 SDK 的 com.amap.api.navi.AMapNaviViewOptions（导航界面设置）。只记下设置。
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private int tilt;
    private boolean settingMenuEnabled;
    private boolean naviNight;
    private boolean reCalculateRouteForYaw;
    private boolean reCalculateRouteForTrafficJam;
    private boolean trafficInfoUpdateEnabled;
    private boolean cameraInfoUpdateEnabled;
    private boolean screenAlwaysBright;

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public void setSettingMenuEnabled(boolean enabled) {
        this.settingMenuEnabled = enabled;
    }

    public void setNaviNight(boolean naviNight) {
        this.naviNight = naviNight;
    }

    public void setReCalculateRouteForYaw(boolean enabled) {
        this.reCalculateRouteForYaw = enabled;
    }

    public void setReCalculateRouteForTrafficJam(boolean enabled) {
        this.reCalculateRouteForTrafficJam = enabled;
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
        this.trafficInfoUpdateEnabled = enabled;
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
        this.cameraInfoUpdateEnabled = enabled;
    }

    public void setScreenAlwaysBright(boolean enabled) {
        this.screenAlwaysBright = enabled;
    }
}
