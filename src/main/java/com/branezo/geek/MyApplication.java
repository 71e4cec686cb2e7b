/*
 * Application start-up: it initialises xUtils, stores the application context in Constant and
 * builds two shared image-loading configurations that adapters pass to x.image().bind.
 */
package com.branezo.geek;

import android.app.Application;
import android.widget.ImageView;

import com.branezo.geek.constant.Constant;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 应用入口：初始化 xUtils 和全局的图片加载配置
 */
public class MyApplication extends Application {

    /**
     * 普通图片（足迹照片）的加载配置
     */
    public static ImageOptions imageOptions;
    /**
     * 圆形头像的加载配置
     */
    public static ImageOptions head;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any x.view() or x.image() call. Application.onCreate runs before
        // any activity, so the base classes can rely on it when they inject views.
        x.Ext.init(this);
        x.Ext.setDebug(false);
        Constant.appContext = this;

        // Both option sets stay null until onCreate runs, and each uses one default image for both
        // the loading and the failure state.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.image_default)
                .setFailureDrawableId(R.mipmap.image_default)
                .build();

        head = new ImageOptions.Builder()
                .setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.mipmap.headimage_default)
                .setFailureDrawableId(R.mipmap.headimage_default)
                .build();
    }
}
