/*
 * Reads the JSON replies the server sends. Each reply has an "errcode", an "errmsg" and a "data"
 * field. Callers first call checkIsSuccess and only then read data, as the profile page does.
 */
package com.branezo.geek.http;

import com.alibaba.fastjson.JSONObject;

public class DataUtil {
    /**
     * 错误码获取
     */
    public static boolean checkIsSuccess(String json) {
        JSONObject object = JSONObject.parseObject(json);
        String errorcode = object.getString("errcode");
        // Success means errcode is exactly "00000". If errcode is absent, it is a failure.
        if ("00000".equals(errorcode)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 返回数据data,不带单独data的用此方法
     */
    public static String getData(String json, String key) {
        JSONObject object = JSONObject.parseObject(json);
        JSONObject dataObject = object.getJSONObject("data");
        // Reads a single field nested inside the "data" object, not the whole data value.
        return dataObject.getString(key);
    }

    /**
     * 返回数据data,去掉所有别的数据只剩data的用此方法。
     */
    public static String getData(String json) {
        JSONObject object = JSONObject.parseObject(json);
        // Returns the "data" value as a JSON string for the caller to parse into its model.
        return object.getString("data");
    }
    /**
     * 错误码信息获取
     */
    public static String getErrorMsg(String json) {
        JSONObject object = JSONObject.parseObject(json);
        return object.getString("errmsg");
    }

}
