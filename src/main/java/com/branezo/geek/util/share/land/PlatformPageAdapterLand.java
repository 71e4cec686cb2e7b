/*
 * Landscape variant of the platform-page cell adapter; it passes the page and cell list straight
 * to the base class and adds no behaviour.
 */
package com.branezo.geek.util.share.land;

import com.branezo.geek.util.share.PlatformPage;
import com.branezo.geek.util.share.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * 横屏平台页的格子适配器。
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {
    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cellList) {
        super(page, cellList);
    }
}
