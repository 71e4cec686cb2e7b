/*
 * Base list adapter that inflates one layout per row and leaves filling the row to subclasses.
 * getView asks ViewHolder for a reusable holder, then passes it to convert along with the row's
 * item, and returns the holder's root view. The list is held by reference, so callers change
 * mDatas in place and then call notifyDataSetChanged.
 */
package com.branezo.geek.CommonAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：一个布局，数据由 convert 填入 ViewHolder
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    private int layoutId;

    /**
     * datas must be non-null, because getCount reads its size directly.
     */
    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
        // convert runs for every row, recycled ones included, so it must set every view it changes
        // or the row keeps an earlier item's values.
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 把一条数据填入条目
     */
    public abstract void convert(ViewHolder holder, T item);
}
