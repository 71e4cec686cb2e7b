/*
 * Grid adapter for member avatars. Each cell shows a circular image loaded with MyApplication.head
 * and a checkbox. The checkbox's visibility follows the editing flag fixed at construction, and
 * its checked state comes from the item's isCheck.
 */
package com.branezo.geek.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.ui.GroupMsgActivity;
import com.github.siyamed.shapeimageview.CircularImageView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

/**
 * 车辆成员头像网格，编辑状态下显示复选框
 */
public class MemberAdapter extends BaseAdapter {
    private Context context;
    private List<GroupMsgActivity.ImageModel> data;
    /**
     * Set only by the constructor, so switching between viewing and editing needs a new adapter.
     */
    private boolean isEditing;

    public MemberAdapter(Context context, List<GroupMsgActivity.ImageModel> data, boolean isEditing) {
        this.context = context;
        this.data = data;
        this.isEditing = isEditing;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.circle_imageview_layout, null);
            holder = new ViewHolder();
            // xUtils fills the holder's @ViewInject fields from the new cell, and the tag keeps
            // the holder for reuse.
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        x.image().bind(holder.image, data.get(position).getUrl(), MyApplication.head);
        // Visibility and checked state are set on every call, so a recycled cell shows this item's
        // state. The checked state is applied even while the box is hidden.
        holder.checkBox.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(data.get(position).isCheck());
        return view;
    }

    class ViewHolder {
        @ViewInject(R.id.car_item_image)
        private CircularImageView image;
        @ViewInject(R.id.car_checkBox)
        private CheckBox checkBox;
    }
}
