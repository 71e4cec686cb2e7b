/*
 * Builds a full-width popup that slides from the bottom and holds a WheelView. The wheel is filled
 * with the given strings, starts at the given index and reports picks to the given listener.
 */
package com.branezo.geek.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.branezo.geek.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SexPopupWindow extends PopupWindow {

	@ViewInject(R.id.popup_wheelView)
	private WheelView wheelView;

	private Context context;
	private ArrayList<String> data;
	private int index = 0;
	private WheelView.OnSelectListener listener;

	public SexPopupWindow(Context context, ArrayList<String> data, int index, WheelView.OnSelectListener listener) {
		this.context = context;
		this.data = data;
		this.index = index;
		this.listener = listener;
		// init runs inside the constructor, so the data, index and listener must be assigned
		// before it.
		init();
	}

	/**
	 * init 视图
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		View view = LayoutInflater.from(context).inflate(R.layout.sex_popup_layout, null);
		setContentView(view);
		setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Together with the background drawable set below, this lets a touch outside the popup
		// dismiss it.
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Injection follows inflation, and wheelView stays null until this call.
		x.view().inject(this, view);
		wheelView.setData(data);
		wheelView.setOnSelectListener(listener);
		wheelView.setDefault(index);
	}

}
