/*
 * A CheckBox that reports checked-state changes to a second listener kept apart from the standard
 * one. Every setChecked call that really changes the state notifies that listener, including taps,
 * which go through toggle.
 */
package com.branezo.geek.view.CheckSwitchButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮：点击切换选中状态；setOnCheckedChangeWidgetListener 的监听在每次状态改变时回调
 */
public class CheckSwitchButton extends CheckBox {
    private OnCheckedChangeListener widgetListener;

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        widgetListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // The state is compared before super.setChecked updates it, so setting the same value
        // again sends no callback, and no callback is sent while no listener is set.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && widgetListener != null) {
            widgetListener.onCheckedChanged(this, checked);
        }
    }
}
