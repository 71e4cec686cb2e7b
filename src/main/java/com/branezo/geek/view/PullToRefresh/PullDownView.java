/*
 * A vertical container that wraps a ScrollOverListView and adds pull-to-refresh through a header
 * and tap-to-load-more through a footer. dispatchTouchEvent sees every touch before the list and
 * grows the header while the list is at its top. Releasing past refreshHeight calls onRefresh, and
 * the header stays open until RefreshComplete. Tapping the footer calls onMore and shows a spinner
 * until notifyDidMore. Both callbacks need a listener, and the page must report each finish, or
 * later pulls or loads stay blocked.
 */
package com.branezo.geek.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branezo.geek.R;

/**
 * 下拉刷新、点击底部加载更多的列表容器。
 * 列表固定有一个头（下拉提示，位置 0），调用者自己加的头从位置 1 开始；底部“加载更多”点击后回调 onMore
 */
public class PullDownView extends LinearLayout implements View.OnClickListener {
    private ScrollOverListView listView;
    private View header, footer, footerLoading;
    private TextView headerTips, footerText;
    private OnPullDownListener listener;

    private int refreshHeight;//刷新时头部高度，下拉超过它松手即刷新
    private float downY;
    private boolean isPulling, isRefreshing, isLoading;
    private boolean isHeaderHidden, isFooterHidden;

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The threshold is 60 dp, which is 120 px at density 2.0.
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        listView = new ScrollOverListView(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        header = inflater.inflate(R.layout.pull_down_head, listView, false);
        headerTips = (TextView) header.findViewById(R.id.head_tipsTextView);
        // The header starts collapsed at height 0 and is added as non-selectable, so it takes no
        // space and no clicks until a pull.
        setHeaderHeight(0);
        listView.addHeaderView(header, null, false);

        footer = inflater.inflate(R.layout.pull_down_footer, listView, false);
        footerText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
        footerLoading = footer.findViewById(R.id.pulldown_footer_loading);
        // Both the footer and its text take clicks, so a tap on the text also reaches onClick.
        footer.setOnClickListener(this);
        footerText.setOnClickListener(this);
        listView.addFooterView(footer, null, false);

        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        this.listener = listener;
    }

    /**
     * 不再允许下拉刷新（头仍在列表里，高度为 0）
     */
    public void setHideHeader() {
        // Only blocks new pulls in dispatchTouchEvent; a refresh already under way still needs
        // RefreshComplete.
        isHeaderHidden = true;
    }

    /**
     * 隐藏“加载更多”
     */
    public void setHideFooter() {
        isFooterHidden = true;
        updateFooter();
    }

    /**
     * 列表数据不少于 minCount 条时显示“加载更多”，否则隐藏
     */
    public void setFooter(int minCount) {
        // Header and footer views, including headers the caller added, are not counted: 12 rows
        // with one header and one footer leave 10 items, so setFooter(10) shows the footer and
        // setFooter(11) hides it.
        int count = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        isFooterHidden = count < minCount;
        updateFooter();
    }

    /**
     * 下拉刷新结束
     */
    public void RefreshComplete() {
        isRefreshing = false;
        // Collapsing the header also resets the tip text to the pull prompt.
        setHeaderHeight(0);
    }

    /**
     * 加载更多结束
     */
    public void notifyDidMore() {
        isLoading = false;
        updateFooter();
    }

    //点击底部加载更多
    @Override
    public void onClick(View v) {
        // Taps are ignored while the footer is hidden, while a load is running or when no listener
        // is set, so repeated taps start only one onMore.
        if (isFooterHidden || isLoading || listener == null) {
            return;
        }
        // The loading state is shown before onMore, so a listener that finishes at once and calls
        // notifyDidMore still leaves the footer correct.
        isLoading = true;
        updateFooter();
        listener.onMore();
    }

    private void updateFooter() {
        footerText.setVisibility(isFooterHidden ? GONE : VISIBLE);
        footerText.setText(isLoading ? R.string.p2refresh_doing_end_refresh : R.string.p2refresh_end_click_load_more);
        // The spinner only shows while a load is running and the footer is visible.
        footerLoading.setVisibility(!isFooterHidden && isLoading ? VISIBLE : GONE);
    }

    private void setHeaderHeight(int height) {
        // The layout params are changed in place, so the header must already have params, which
        // inflating it with the list as parent provides.
        header.getLayoutParams().height = height;
        header.requestLayout();
        if (height == 0) {
            headerTips.setText(R.string.p2refresh_pull_to_refresh);
        }
    }

    //列表在顶部时向下拖动显示头部，松手超过 refreshHeight 即刷新
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While refreshing, hidden or without a listener, touches pass straight to the list with
        // no pull handling.
        if (!isHeaderHidden && !isRefreshing && listener != null) {
            // Half the finger travel becomes the header height: a 300 px drag gives 150, which
            // passes a 120 px threshold. On ACTION_DOWN this value is computed from the old downY
            // and is not used.
            int distance = (int) (ev.getY() - downY) / 2;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    isPulling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The list counts as at its top when position 0 (the pull header) is first and
                    // its top edge is not above the list, or when the list has no children.
                    boolean atTop = listView.getFirstVisiblePosition() == 0
                            && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
                    // Once a pull starts, it keeps following the finger even if the finger moves
                    // back up; the header height never goes below 0.
                    if (isPulling || (atTop && distance > 0)) {
                        isPulling = true;
                        setHeaderHeight(Math.max(distance, 0));
                        headerTips.setText(distance >= refreshHeight ? R.string.p2refresh_release_refresh
                                : R.string.p2refresh_pull_to_refresh);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isPulling) {
                        isPulling = false;
                        // Only ACTION_UP past the threshold starts a refresh; a cancelled gesture
                        // or a short pull collapses the header.
                        if (distance >= refreshHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                            isRefreshing = true;
                            // The header is held at refreshHeight for the whole refresh, until
                            // RefreshComplete.
                            setHeaderHeight(refreshHeight);
                            headerTips.setText(R.string.p2refresh_doing_head_refresh);
                            listener.onRefresh();
                        } else {
                            setHeaderHeight(0);
                        }
                    }
                    break;
            }
        }
        // Events always go on to the list as well, so it still scrolls and takes clicks while the
        // header grows.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }
}
