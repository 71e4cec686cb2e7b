/*
 * Global constants plus process-wide mutable state. Endpoint strings are built once by appending a
 * fixed path to DEV_URL, which is itself made from HOST, while share links are built on each call.
 * The static fields hold the application context set by MyApplication, the logged-in user set by
 * SplashActivity after auto-login, and two flags.
 */
package com.branezo.geek.constant;

import android.content.Context;

import com.branezo.geek.model.LoginModel;

/**
 * 全局常量和运行时共享的数据
 */
public class Constant {

    /**
     * 服务器地址：所有接口地址和长连接都由它拼成
     */
    public static final String HOST = "127.0.0.1";

    public static final String AppId = "geek";
    public static final String AppKey = "geek_android";

    /**
     * 接口地址（服务器按 interfaceId 分发）
     */
    public static final String DEV_URL = "http://" + HOST + ":8080/geek/api";
    /**
     * Each endpoint is a compile-time constant, so the value is inlined into the classes that use
     * it, and changing HOST needs those classes recompiled.
     */
    public static final String GET_SMS = DEV_URL + "/sms";
    public static final String REGISTER = DEV_URL + "/register";
    public static final String PASSWORD = DEV_URL + "/password";
    public static final String LOGIN = DEV_URL + "/login";
    public static final String GET_MAIN_DATA = DEV_URL + "/main";
    public static final String SEND_THREE = DEV_URL + "/three";
    public static final String GET_MINE_COUONT = DEV_URL + "/count";
    public static final String GET_MINE_FOOT = DEV_URL + "/foot";
    public static final String GET_NEARBY = DEV_URL + "/nearby";
    public static final String DETELE_FOOT = DEV_URL + "/delete";
    public static final String CANCEL_ZAN_COL = DEV_URL + "/cancel";
    public static final String UP_MY_DATA = DEV_URL + "/user";
    public static final String CHANGE_PWD = DEV_URL + "/changepwd";
    public static final String PRIVACY_SET = DEV_URL + "/privacy";

    /**
     * 应用上下文，由 MyApplication 设置
     */
    public static Context appContext;
    /**
     * 当前登录的用户
     */
    public static LoginModel loginModel;
    public static boolean isFirstIntoApp = true;
    /**
     * 个人资料已修改，我的页面需要刷新
     */
    public static boolean isUpdata = false;

    /**
     * 分享某个用户的全部足迹
     */
    public static String shareAll(int mid) {
        // For example, shareAll(7) ends with share?mid=7.
        return "http://" + HOST + ":8080/geek/share?mid=" + mid;
    }

    /**
     * 分享某个用户的一条线路
     */
    public static String shareOne(int mid, int id) {
        // For example, shareOne(7, 3) ends with share?mid=7&id=3.
        return "http://" + HOST + ":8080/geek/share?mid=" + mid + "&id=" + id;
    }
}
