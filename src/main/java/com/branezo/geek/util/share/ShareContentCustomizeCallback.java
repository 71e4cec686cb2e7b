/*
 * Receives a ShareSDK Platform with its ShareParams, so the parameters can be changed.
 */
package com.branezo.geek.util.share;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback
{
    public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
