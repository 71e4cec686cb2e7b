/*
 * Shows a paged, pull-to-load list of collection entries; each row shows the entry's city, a count
 * of its footprints and a grid of their face pictures. getCollectionData fetches page page of rows
 * items, and the isMore flag tells the shared callback whether to append that page or replace the
 * list, and which pull-down completion call to make. A multi-state view switches between loading,
 * content, empty and error, and a tap on the error or empty view reloads from page 1. A tap on a
 * picture opens its details screen.
 */
package com.branezo.geek.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.CollectionModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.ViewUtil;
import com.branezo.geek.view.MyGridView;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;
import com.branezo.multi_state_library.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_collect)
public class MyCollectActivity extends BaseActivity implements PullDownView.OnPullDownListener {

    @ViewInject(R.id.collect_PullDownView)
    private PullDownView pullDownView;
    /**
     * Taken from the pull-down view in onCreate; the adapter is attached to it.
     */
    private ScrollOverListView refreshListView;
    @ViewInject(R.id.collect_stateView)
    private MultiStateView stateView;

    /**
     * Page size sent with every request; page counts from 1.
     */
    private int rows = 10;
    private int page = 1;
    /**
     * True while a load-more request is in flight; the callback reads it, so it must be set before
     * getCollectionData runs.
     */
    private boolean isMore = false;

    /**
     * Shared with the adapter, which holds this same list, so in-place changes show after
     * notifyDataSetChanged.
     */
    private List<CollectionModel.RootEntity> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        pullDownView.setHideHeader();
        pullDownView.setOnPullDownListener(this);
        // The first load runs with page 1 and isMore false, so it replaces the list.
        getCollectionData();
    }


    @Event({R.id.collect_back, R.id.refresh_state_error, R.id.refresh_state_empty})
    private void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.collect_back:
                exit();
                break;
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // Shows loading, empties the list and starts again from the first page.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                data.clear();
                page = 1;
                getCollectionData();
                break;
        }

    }

    @Override
    public void onMore() {
        // The page counter moves up before the request; onError moves it back if that page fails.
        page++;
        isMore = true;
        getCollectionData();
    }

    @Override
    public void onRefresh() {
        // A refresh asks for page 1 again and replaces every loaded row.
        page = 1;
        isMore = false;
        getCollectionData();
    }

    private void getCollectionData() {
        Http.getCollectionData(rows, page, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false keeps the cached content from being used, so only the network
                // result reaches onSuccess.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取收藏信息成功 == " + result);
                // A response the server marks as unsuccessful shows the error state, during load
                // more as well.
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // The root field holds the array of entries for this page.
                    String collectString = DataUtil.getData(result, "root");

                    List<CollectionModel.RootEntity> collectionModels = JSON.parseArray(collectString, CollectionModel.RootEntity.class);
                    if (isMore) {
                        data.addAll(collectionModels);
                    } else {
                        data.clear();
                        data.addAll(collectionModels);
                    }
                    // With no rows the empty state is shown and the adapter is left as it is.
                    if (data.size() == 0) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        setAdapter(data);
                    }

                } else {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("获取收藏信息失败 == " + ex);
                // A failed load-more keeps the loaded rows, and the next load more asks for the
                // same page again.
                if (isMore) {
                    page--;
                } else {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or failure and ends the pull-down animation that matches the
                // request type.
                if (isMore) {
                    pullDownView.notifyDidMore();
                } else {
                    pullDownView.RefreshComplete();
                }
            }
        });
    }

    private MyAdapter adapter;

    /**
     * The first call creates the adapter over the shared list; later calls only redraw it, because
     * the same list object was changed in place.
     */
    private void setAdapter(List<CollectionModel.RootEntity> data) {
        if (adapter == null) {
            adapter = new MyAdapter(this, data);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Passes half the page size to the footer, which is 5 with rows at 10.
        pullDownView.setFooter(rows / 2);
    }

    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<CollectionModel.RootEntity> data;

        public MyAdapter(Context context, List<CollectionModel.RootEntity> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.collect_item_layout, null);
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.address.setText(data.get(position).getCity());
            // The count is the number of cols in the entry, which is also the number of pictures
            // in the grid.
            holder.num.setText("共" + data.get(position).getCols().size() + "条足迹");
            ArrayList<String> picUrl = new ArrayList<>();
            // Face URLs are added in cols order, so grid position picIndex matches
            // getCols().get(picIndex) in the click handler.
            for (int j = 0; j < data.get(position).getCols().size(); j++) {
                picUrl.add(data.get(position).getCols().get(j).getFace());
            }
            // ViewUtil fills this row's grid from the face URLs.
            ViewUtil.getInstance().picture(context, holder.gridView, picUrl);
            // A new listener is set on each bind, so a recycled row's grid always uses the current
            // position.
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int picIndex, long id) {
                    Intent intent = new Intent(MyCollectActivity.this, DetailsActivity.class);
                    // The footprint id comes from the tapped picture; mid comes from
                    // Constant.loginModel.
                    intent.putExtra("footId", data.get(position).getCols().get(picIndex).getId());
                    intent.putExtra("mid", Constant.loginModel.getId());
                    goToOtherClass(intent);
                }
            });
            return convertView;
        }


        class ViewHolder {
            @ViewInject(R.id.collect_item_address)
            private TextView address;
            @ViewInject(R.id.collect_item_gridView)
            private MyGridView gridView;
            @ViewInject(R.id.collect_item_num)
            private TextView num;
        }
    }
}
