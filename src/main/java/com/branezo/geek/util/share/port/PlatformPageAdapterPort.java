/*
 * Portrait variant of the platform-page cell adapter; it passes the page and cell list straight to
 * the base class and adds no behaviour.
 */
package com.branezo.geek.util.share.port;

import com.branezo.geek.util.share.PlatformPage;
import com.branezo.geek.util.share.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * 竖屏平台页的格子适配器。
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cellList) {
        super(page, cellList);
    }
}
