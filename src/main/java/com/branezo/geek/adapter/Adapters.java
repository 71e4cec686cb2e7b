/*
 * Factory for list adapters. getImagesAdapter builds a CommonAdapter over strings, where the
 * marker "---" shows a camera icon and every other entry is loaded as an image path.
 */
package com.branezo.geek.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.branezo.geek.CommonAdapter.CommonAdapter;
import com.branezo.geek.CommonAdapter.ViewHolder;
import com.branezo.geek.R;

import org.xutils.x;

import java.util.List;

/**
 * 各列表的适配器
 */
public class Adapters {

    /**
     * 图片列表："---" 为拍照格子，其余为本地图片路径
     */
    public static CommonAdapter<String> getImagesAdapter(Context context, List<String> paths) {
        return new CommonAdapter<String>(context, paths, R.layout.item_images) {
            @Override
            public void convert(ViewHolder holder, String path) {
                ImageView imageView = holder.getView(R.id.iv_item_images);
                // Both branches set the image, so a recycled row never keeps the previous picture.
                // The literal is compared first, so a null path takes the else branch.
                if ("---".equals(path)) {
                    imageView.setImageResource(R.mipmap.imges_camera);
                } else {
                    // This binding uses xUtils' default options, not MyApplication.imageOptions.
                    x.image().bind(imageView, path);
                }
            }
        };
    }
}
