/*
 * Helps pages build views: a shared key listener for password fields, cursor placement, and
 * GridView image grids backed by a private square-cell adapter. picture shows a plain grid of
 * loaded images. pictureRoude shows a car's teammate avatars with an add-button entry; clicking
 * that entry records the car index in CreateGroupActivity.selectedCarIndex and starts
 * AddTeamActivity for a result. An entry equal to the add-button address is drawn from a resource
 * instead of being loaded.
 */
package com.branezo.geek.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.Selection;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.branezo.geek.MyApplication;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.ui.AddTeamActivity;
import com.branezo.geek.ui.CreateGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 视图工具：密码输入限制、光标、九宫格图片
 */
public class ViewUtil {

    /**
     * Created on first use in getInstance; ViewUtil has no instance fields, so all callers share
     * one stateless object.
     */
    private static ViewUtil instance;

    /**
     * 密码输入框只接受字母和数字
     */
    public static final KeyListener listener = new NumberKeyListener() {
        @Override
        protected char[] getAcceptedChars() {
            // Any other typed character, including punctuation and spaces, is filtered out of the
            // field.
            return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        }

        @Override
        public int getInputType() {
            // Reports a text-password input type, so the keyboard offers letters and the input is
            // masked, matching the accepted characters.
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
    };

    public static ViewUtil getInstance() {
        if (instance == null) {
            instance = new ViewUtil();
        }
        return instance;
    }

    /**
     * 光标移到文字末尾
     */
    public static void setCursor(EditText editText) {
        // Putting both ends of the selection at the text length leaves the cursor at the end, so
        // typing appends.
        Selection.setSelection(editText.getText(), editText.getText().length());
    }

    /**
     * 在 GridView 里显示一组图片；列表会被复制，调用者之后可以清空它
     */
    public void picture(Context context, GridView gridView, List<String> urls) {
        // No resource address is given, so every entry is loaded with imageOptions.
        gridView.setAdapter(new ImageAdapter(context, new ArrayList<>(urls), null, MyApplication.imageOptions));
    }

    /**
     * 创建车队时显示一辆车的队友头像，最后一个是添加按钮（地址为 defult，"drawable//资源id"）。
     * 点击添加按钮时记下这辆车的下标（gridView 的 tag）到 CreateGroupActivity.selectedCarIndex，
     * 并打开 AddTeamActivity 选择队友，已在车队里的 idList 不再列出。
     *
     * @return 显示的图片数
     */
    public int pictureRoude(final Context context, final GridView gridView, ArrayList<HashMap<String, String>> allListPic,
                            final String defult, final ArrayList<Integer> idList, int selectedCarIndex) {
        // Each map should carry an "itemImage" entry; a missing one puts null into the list.
        final List<String> urls = new ArrayList<>();
        for (HashMap<String, String> map : allListPic) {
            urls.add(map.get("itemImage"));
        }
        // The adapter and the click listener share this same urls list, so a clicked position
        // matches what is drawn.
        gridView.setAdapter(new ImageAdapter(context, urls, defult, MyApplication.head));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add-button cell reacts, and tapping an avatar does nothing; the
                // gridView's tag must be an Integer, or the cast fails.
                if (defult.equals(urls.get(position))) {
                    CreateGroupActivity.selectedCarIndex = (Integer) gridView.getTag();
                    Intent intent = new Intent(context, AddTeamActivity.class);
                    // The ids are copied into the intent so that AddTeamActivity can leave out
                    // people already in the team.
                    intent.putIntegerArrayListExtra("idList", new ArrayList<>(idList));
                    ((Activity) context).startActivityForResult(intent, ActivityRestCode.REQUEST_CODE_TEAM);
                }
            }
        });
        // Counts every entry, including the add button when the caller put it in the list.
        return urls.size();
    }

    /**
     * 方形图片的适配器；地址等于 resUrl 时显示其中的资源图片
     */
    private static class ImageAdapter extends BaseAdapter {
        private Context context;
        private List<String> urls;
        private String resUrl;
        private ImageOptions options;

        /**
         * The list is kept by reference, so picture passes a copy, while pictureRoude passes the
         * same list its click listener reads.
         */
        ImageAdapter(Context context, List<String> urls, String resUrl, ImageOptions options) {
            this.context = context;
            this.urls = urls;
            this.resUrl = resUrl;
            this.options = options;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused when the grid offers one; only new views get the square
            // measuring and centre crop.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(context) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // 高度等于宽度
                        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                    }
                };
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String url = urls.get(position);
            if (resUrl != null && resUrl.equals(url)) {
                // The resource id is the number after the last '/', so "drawable//123" gives 123;
                // resUrl must end in a valid integer.
                imageView.setImageResource(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1)));
            } else {
                x.image().bind(imageView, url, options);
            }
            return imageView;
        }
    }
}
