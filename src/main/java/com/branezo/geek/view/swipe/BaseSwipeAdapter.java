/*
 * Supplies list rows that contain a swipe item. A row is created only when none is recycled, any
 * ZSwipeItem inside it is closed, and then the subclass fills in the position's data.
 */
package com.branezo.geek.view.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 条目可侧滑的列表适配器：子类给出条目布局（generateView）、其中 ZSwipeItem 的 id
 * （getSwipeLayoutResourceId）并填充数据（fillValues）；条目重新绑定时先合上
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : generateView(position, parent);
        // A recycled row may still be open from the position it showed before, so it is closed
        // before new values go in. Rows without a ZSwipeItem under that id are filled unchanged.
        View swipe = view.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof ZSwipeItem) {
            ((ZSwipeItem) swipe).close();
        }
        fillValues(position, view);
        return view;
    }
}
