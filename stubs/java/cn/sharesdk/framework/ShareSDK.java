// 替身：ShareSDK 的 cn.sharesdk.framework.ShareSDK。getPlatform 按名称（如 "Wechat"）给出同一个平台对象。
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    /**
     * Any name works here, while ShareSDK gives null for names it does not know.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
