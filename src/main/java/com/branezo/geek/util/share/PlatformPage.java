/*
 * Base for the share platform-picker page, holding the theme object, a requested screen
 * orientation and the cell adapter. onCreate has a subclass build the adapter through newAdapter.
 * Subclasses set the orientation with requestLandscapeOrientation or requestPortraitOrientation,
 * and until then it stays unspecified.
 */
package com.branezo.geek.util.share;

import android.content.pm.ActivityInfo;

import java.util.ArrayList;

/**
 * 一键分享的平台选择页。横屏、竖屏两种由子类决定方向和格子的适配器。
 */
public abstract class PlatformPage {
    protected OnekeyShareThemeImpl impl;
    protected PlatformPageAdapter adapter;
    protected int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public void onCreate() {
        // Every adapter starts with a fresh empty cell list, and adapter stays null until onCreate
        // runs.
        adapter = newAdapter(new ArrayList<Object>());
    }

    protected void requestLandscapeOrientation() {
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    protected void requestPortraitOrientation() {
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> cellList);
}
