/*
 * Base cell adapter that keeps its owning page and cell list for subclasses, holding the list by
 * reference.
 */
package com.branezo.geek.util.share;

import java.util.ArrayList;

/**
 * 平台页的格子适配器：持有所在页面和格子列表。
 */
public class PlatformPageAdapter {
    protected PlatformPage page;
    protected ArrayList<Object> cellList;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> cellList) {
        this.page = page;
        this.cellList = cellList;
    }
}
