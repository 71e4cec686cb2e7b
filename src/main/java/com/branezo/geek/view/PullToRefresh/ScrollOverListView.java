package com.branezo.geek.view.PullToRefresh;

import android.content.Context;
import android.widget.ListView;

/**
 * PullDownView 里的列表，下拉和加载更多由 PullDownView 处理
 */
public class ScrollOverListView extends ListView {

    /**
     * Plain ListView; pulling and loading more are handled by the enclosing PullDownView.
     */
    public ScrollOverListView(Context context) {
        super(context);
    }
}
