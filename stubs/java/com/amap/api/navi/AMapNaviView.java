// 替身：高德导航 SDK 的 com.amap.api.navi.AMapNaviView（导航界面）。不画地图：一个 FrameLayout，
// 持有一个 AMap，里面只有一个“退出导航”按钮——点它回调 onNaviBackClick()，返回 false 时再回调 onNaviCancel()。
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;

public class AMapNaviView extends FrameLayout {
    private AMap map;
    private AMapNaviViewOptions options = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;

    public AMapNaviView(Context context) {
        super(context);
        init();
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.rgb(0x2b, 0x3a, 0x4a));
        TextView back = new TextView(getContext());
        back.setText("退出导航");
        back.setTextColor(Color.WHITE);
        back.setBackgroundColor(Color.rgb(0xd9, 0x53, 0x4f));
        back.setPadding(30, 20, 30, 20);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !listener.onNaviBackClick()) listener.onNaviCancel();
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
    }

    public AMap getMap() {
        if (map == null) map = new AMap(this);
        return map;
    }

    public AMapNaviViewOptions getViewOptions() {
        return options;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        this.options = options;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
