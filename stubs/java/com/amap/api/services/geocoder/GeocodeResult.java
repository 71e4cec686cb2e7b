// 替身：高德搜索 SDK 的 com.amap.api.services.geocoder.GeocodeResult（正向地理编码结果）。应用不用其内容。
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
