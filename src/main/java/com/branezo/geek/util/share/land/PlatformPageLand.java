/*
 * Landscape form of PlatformPage. It asks for landscape orientation and then runs the base page
 * setup, and it builds its cells with PlatformPageAdapterLand.
 */
package com.branezo.geek.util.share.land;

import com.branezo.geek.util.share.OnekeyShareThemeImpl;
import com.branezo.geek.util.share.PlatformPage;
import com.branezo.geek.util.share.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {
    public PlatformPageLand(OnekeyShareThemeImpl themeImpl) {
        super(themeImpl);
    }

    public void onCreate()
    {
        // The orientation request comes first, ahead of the base page's own setup.
        requestLandscapeOrientation();
        super.onCreate();
    }

    protected PlatformPageAdapter newAdapter(ArrayList<Object> cellList) {
        return new PlatformPageAdapterLand(this, cellList);
    }
}
