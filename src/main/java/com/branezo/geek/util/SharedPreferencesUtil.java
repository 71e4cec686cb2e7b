/*
 * Wraps one private SharedPreferences file, named by DATA_NAME, behind static getters and setters
 * shared by the whole app. Each method first opens the file lazily into the static share field.
 * Reads then return fixed defaults for missing keys, and writes go through an editor committed at
 * once. Lists are flattened into a count plus one string entry per index. getData copies the
 * first-run flag from the store into Constant.
 */
package com.branezo.geek.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.branezo.geek.constant.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据存储工具类
 */
public class SharedPreferencesUtil {
    /**
     * The preferences file name. Changing it makes every earlier stored value unreachable.
     */
    public static final String DATA_NAME = "Geek_1.0";

    /**
     * Cached handle, filled by whichever method runs first and reused after that.
     */
    public static SharedPreferences share = null;

    public static void setParameter(String key, String value) {
        // The store is opened by whichever accessor runs first, so Constant.appContext must already be
        // set before any of these methods is called.
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    public static void setParameter(String key, long value) {
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setParameter(String key, Boolean value) {
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setParameter(String key, int value) {
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static boolean getBooleanData(String key) {
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);
        // A missing key reads as true, not false.
        return share.getBoolean(key, true);
    }

    public static long getLongData(String key) {
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return share.getLong(key, 0);
    }

    public static int getIntData(String key) {
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);
        return share.getInt(key, 0);
    }

    public static String getStringData(String key) {
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);
        // A missing key reads as an empty string, never null.
        return share.getString(key, "");
    }

    public static List<String> getListData(String key) {
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);
        List<String> data = new ArrayList<String>();
        // The count stored under the bare key sets how many indexed entries are read.
        int size = share.getInt(key, 0);
        for (int i = 0; i < size; i++) {
            data.add(share.getString(key + i, ""));
        }
        return data;
    }

    public static void setParameter(String key, List<String> list) {
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // The list is stored as a count under key and one item per index under key+i. For example,
        // "tags" holding ["a","b"] becomes tags=2, tags0="a" and tags1="b". Because the bare key
        // holds an int, getIntData on it returns the list size.
        editor.putInt(key, list.size());
        for (int i = 0; i < list.size(); i++) {
            editor.putString(key + i, list.get(i));
        }
        editor.commit();
    }

    /* 初始化本地数据 */
    public static void getData() {
        if (share == null)
            share = Constant.appContext.getSharedPreferences(DATA_NAME,
                    Context.MODE_PRIVATE);

        if (share != null) {
            // A first launch with nothing stored yet yields true.
            Constant.isFirstIntoApp = share.getBoolean("isFirstIntoApp", true);
        }
    }

}
