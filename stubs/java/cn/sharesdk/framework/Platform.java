// 替身：ShareSDK 的 cn.sharesdk.framework.Platform（一个分享平台）。不连任何平台：share() 记下分享内容，
// 在主线程以 ACTION_SHARE 回调监听器的 onComplete。只含应用调用的成员。
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        private String title;
        private String text;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String name;
    private PlatformActionListener listener;
    /** 最近一次分享的内容 */
    public ShareParams lastShared;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Always reports onComplete with an empty map on the main thread. The real platform sends the
     * share and can also report onError or onCancel.
     */
    public void share(ShareParams params) {
        lastShared = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }
}
