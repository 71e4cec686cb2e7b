// 代替作者的 com.branezo.multi_state_library 库里的 MultiStateView（该库无处可得）：在内容、加载、空、错误四种视图间切换的 FrameLayout。
package com.branezo.multi_state_library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 多状态布局：xml 里的子视图为内容视图，msv_loadingView / msv_emptyView / msv_errorView
 * 指定的布局在创建时即加入（隐藏），setViewState 只显示对应的一个
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, EMPTY, ERROR
    }

    private View loadingView, emptyView, errorView;
    private ViewState viewState;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        loadingView = inflate(a.getResourceId(R.styleable.MultiStateView_msv_loadingView, 0));
        emptyView = inflate(a.getResourceId(R.styleable.MultiStateView_msv_emptyView, 0));
        errorView = inflate(a.getResourceId(R.styleable.MultiStateView_msv_errorView, 0));
        viewState = ViewState.values()[a.getInt(R.styleable.MultiStateView_msv_viewState, 0)];
        a.recycle();
    }

    private View inflate(int layout) {
        if (layout == 0) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        addView(view);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setViewState(viewState);
    }

    public void setViewState(ViewState state) {
        viewState = state;
        View shown = state == ViewState.LOADING ? loadingView
                : state == ViewState.EMPTY ? emptyView
                : state == ViewState.ERROR ? errorView : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean isState = child == loadingView || child == emptyView || child == errorView;
            boolean visible = isState ? child == shown : state == ViewState.CONTENT;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
