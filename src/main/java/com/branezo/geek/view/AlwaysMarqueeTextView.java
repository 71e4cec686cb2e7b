/*
 * A TextView whose isFocused always reports true; TextView runs its marquee only for a focused
 * view, so the text keeps scrolling even while another view holds real focus.
 */
package com.branezo.geek.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 总是处于焦点状态的 TextView，标题过长时一直跑马灯滚动
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
