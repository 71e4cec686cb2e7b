/*
 * Portrait form of PlatformPage. It asks for portrait orientation and then runs the base page
 * setup, and it builds its cells with PlatformPageAdapterPort.
 */
package com.branezo.geek.util.share.port;

import com.branezo.geek.util.share.OnekeyShareThemeImpl;
import com.branezo.geek.util.share.PlatformPage;
import com.branezo.geek.util.share.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {
    public PlatformPagePort(OnekeyShareThemeImpl themeImpl) {
        super(themeImpl);
    }

    public void onCreate()
    {
        // The orientation request comes first, ahead of the base page's own setup.
        requestPortraitOrientation();
        super.onCreate();
    }

    protected PlatformPageAdapter newAdapter(ArrayList<Object> cellList) {
        return new PlatformPageAdapterPort(this, cellList);
    }
}
