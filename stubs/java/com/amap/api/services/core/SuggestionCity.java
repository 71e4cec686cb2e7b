// 替身：高德搜索 SDK 的 com.amap.api.services.core.SuggestionCity（搜不到时建议的城市）。
// 搜索替身从不给出建议城市。
package com.amap.api.services.core;

public class SuggestionCity {
    private String cityName;
    private String cityCode;
    private String adCode;

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }
}
