/*
 * Static helpers shared by pages: a list of open activities that exit finishes together, a
 * timestamp, input checks, showing and hiding the soft keyboard for an EditText, and conversions
 * between GCJ-02 and BD-09 coordinates. The activity list is the only shared state. Pages register
 * with addActivity and leave with removeActivity, so exit only reaches registered pages.
 */
package com.branezo.geek.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.amap.api.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具：页面管理、校验、键盘、坐标转换
 */
public class Utils {

    /**
     * 打开着的页面，退出时一起关闭
     */
    private static List<Activity> activities = new ArrayList<>();

    /**
     * Shared factor for the angle and radius perturbations in both coordinate conversions.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static void addActivity(Activity activity) {
        // A page that is added twice is ignored, so each page appears at most once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有页面
     */
    public static void exit() {
        // Walks a copy and clears the list first, so removeActivity calls made while pages finish
        // cannot change the list being iterated.
        List<Activity> list = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭所有页面（包括传入的页面）
     */
    public static void exit(Activity activity) {
        // The given page is finished even if it was never registered.
        exit();
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 请求时间戳
     */
    public static String getTimestamp() {
        // Gives 14 digits, from year to second, in local time.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * 是否为手机号码
     */
    public static boolean checkPhoneNum(String phone) {
        // Accepts eleven digits that start with 1 and have a second digit from 3 to 9;
        // "12345678901" fails on its second digit.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 是否同时含有字母和数字，且只由字母和数字组成
     */
    public static boolean isLetterDigit(String str) {
        // "abc123" passes, "abcdef" and "123456" each fail one lookahead, and "abc_12" fails on
        // the underscore.
        return str != null && str.matches("^(?=.*[a-zA-Z])(?=.*\\d)[a-zA-Z0-9]+$");
    }

    /**
     * 输入框获得焦点并弹出软键盘
     */
    public static void openKeyword(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The keyboard request is posted 300 ms later, so it runs after the focus request instead
        // of in the same step.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    /**
     * 收起软键盘
     */
    public static void closeKeyword(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 高德（GCJ-02）坐标转百度（BD-09）坐标
     */
    public static LatLng gdToBd(double lat, double lng) {
        // Converts to polar form, adjusts the radius and angle by terms based on X_PI, then shifts
        // the result; bdToGd removes the shift before reversing the adjustments, so the two are
        // approximate inverses.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    /**
     * 百度（BD-09）坐标转高德（GCJ-02）坐标
     */
    public static LatLng bdToGd(Context context, double lat, double lng) {
        // The BD-09 shift is removed first, which reverses the last step of gdToBd.
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
