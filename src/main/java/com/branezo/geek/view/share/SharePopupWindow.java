/*
 * Shows a popup at the bottom of the screen with share targets, and shares a fixed title, a text
 * containing the URL, and the URL itself to the chosen ShareSDK platform. init must run before
 * showMoreWindow, because it inflates and sets the content, size, animation and background and
 * binds the @Event clicks. showMoreWindow then places the window along the bottom of the anchor's
 * window. Every listed click dismisses the popup whether or not it shared. The share result
 * arrives later through the PlatformActionListener methods, each of which shows a toast using the
 * stored context.
 */
package com.branezo.geek.view.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.branezo.geek.R;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 分享弹窗：微信、朋友圈、新浪微博、QQ空间，分享的是传入的链接。
 */
public class SharePopupWindow extends PopupWindow implements PlatformActionListener {

    private Context context;
    private String url;

    public SharePopupWindow(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * init 视图
     */
    @SuppressWarnings("deprecation")
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.share_window, null);
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focus plus outside touch let a back press or a tap outside close the window.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottom);
        // The background is fully transparent, so nothing is drawn behind the inflated layout.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        x.view().inject(this, view);
    }

    /**
     * 在屏幕底部弹出，离底边 bottom 像素
     */
    public void showMoreWindow(View anchor, int bottom) {
        // The y value is measured up from the bottom edge because of the BOTTOM gravity; x stays 0
        // since the width fills the screen.
        showAtLocation(anchor, Gravity.BOTTOM, 0, bottom);
    }

    /**
     * The close id has no case in the switch, so that click only dismisses.
     */
    @Event({R.id.more_window_weix, R.id.more_window_pyq, R.id.more_window_sina, R.id.more_window_qzone, R.id.center_music_window_close})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_window_weix:
                share("Wechat");
                break;
            case R.id.more_window_pyq:
                share("WechatMoments");
                break;
            case R.id.more_window_sina:
                share("SinaWeibo");
                break;
            case R.id.more_window_qzone:
                share("QZone");
                break;
        }
        // Dismissal follows the share call at once; the outcome is shown later by one of the
        // toasts below.
        dismiss();
    }

    private void share(String name) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("我的足迹");
        sp.setText("来看看我的足迹吧 " + url);
        sp.setUrl(url);
        // The platform is looked up by the name strings passed from onClick, and this popup
        // becomes its listener, so the three callbacks below report the result.
        Platform platform = ShareSDK.getPlatform(name);
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
    }
}
