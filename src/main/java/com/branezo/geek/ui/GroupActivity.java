/*
 * Lists CarModel entries ten per page from Http.getCarList in a swipeable list. Each row can be
 * deleted, and tapping a row opens NavActivity with its id and name. MyAdapter keeps no list of
 * its own and reads the activity's data directly, so loads, deletes and reloads all act on one
 * list. A page shorter than rows hides the footer as the last page. Returning from
 * CreateGroupActivity, or tapping the empty or error view, reloads from page 1.
 */
package com.branezo.geek.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.CarModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;
import com.branezo.geek.view.swipe.BaseSwipeAdapter;
import com.branezo.geek.view.swipe.DragEdge;
import com.branezo.geek.view.swipe.ShowMode;
import com.branezo.geek.view.swipe.ZSwipeItem;
import com.branezo.multi_state_library.MultiStateView;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_group)
public class GroupActivity extends BaseActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.group_pullDownView)
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    @ViewInject(R.id.group_stateView)
    private MultiStateView stateView;
    private MyAdapter adapter;
    /**
     * Page size; a reply with fewer entries than this is treated as the last page.
     */
    private int rows = 10;
    private int page = 1;
    /**
     * Loaded entries from all pages. MyAdapter reads this field directly and its delete removes
     * from it.
     */
    private List<CarModel> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so refreshListView is assigned before any reply sets the adapter.
        init();
        getData();

    }

    private void init() {
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideHeader();
        refreshListView.setOnItemClickListener(this);
        // The grey colour resource serves as the divider drawable, with a height of one pixel.
        refreshListView.setDivider(getResources().getDrawable(R.color.grey));
        refreshListView.setDividerHeight(1);
    }

    @Event({R.id.group_back, R.id.group_right, R.id.refresh_state_empty, R.id.refresh_state_error})
    private void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.group_back:
                exit();
                break;
            case R.id.group_right:
                // Started with a request code so that onActivityResult can reload once creation
                // ends.
                goToOtherClass(CreateGroupActivity.class, ActivityRestCode.REQUEST_CODE_CREATE);
                break;
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // Retry: show loading, return to page 1 and clear data so the reply rebuilds the
                // list.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                page = 1;
                data.clear();
                getData();
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {
        page++;
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for the create request triggers a full reload; other request codes are
        // ignored.
        if (requestCode == ActivityRestCode.REQUEST_CODE_CREATE) {
            this.data.clear();
            page = 1;
            getData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List position 1 maps to data index 0. The entry's id and name go out as "carId" and
        // "title".
        CarModel model = this.data.get(position - 1);
        Intent intent = new Intent(this, NavActivity.class);
        intent.putExtra("carId", model.getId());
        intent.putExtra("title", model.getName());
        goToOtherClass(intent);
    }

    private void getData() {
        Http.getCarList(rows, page, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.i("获取车队成功 == " + s);
                boolean isSuccess = DataUtil.checkIsSuccess(s);
                // A reply that is not a success leaves the list as it is and shows the error view.
                if (isSuccess) {
                    String json = DataUtil.getData(s, "root");
                    List<CarModel> models = JSON.parseArray(json, CarModel.class);
                    // A short page hides the footer. For example, 7 of 10 hides it; exactly 10
                    // keeps it, so the next onMore may return nothing.
                    if (models.size() < rows) {
                        pullDownView.setHideFooter();
                    }
                    data.addAll(models);
                    // Emptiness is checked after appending, so the empty view appears only when no
                    // page holds entries; no adapter is set in that case.
                    if (data.size() == 0) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        setAdapter();
                    }
                } else {
                    // A reply that is not a success shows the error view even when rows are
                    // already loaded.
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.i("获取失败  == " + throwable);
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // This runs after success, error or cancel, so the load-more state always ends.
                pullDownView.notifyDidMore();
            }
        });
    }

    /**
     * Creates and attaches the adapter once, and on later loads only notifies it.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new MyAdapter(this);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // rows / 3 is 3 here by integer division.
        pullDownView.setFooter(rows / 3);
    }

    /**
     * Swipe adapter that reads the outer data list for its count, items and rows.
     */
    private class MyAdapter extends BaseSwipeAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CarModel getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            return R.id.group_swipe_item;
        }

        @Override
        public View generateView(int i, ViewGroup viewGroup) {
            return getLayoutInflater().inflate(R.layout.group_item_layout, viewGroup, false);
        }

        @Override
        public void fillValues(final int i, View view) {
            // A fresh holder is injected on each bind, and the row is set to pull out from the
            // right edge to reveal the delete view.
            final ViewHolder holder = new ViewHolder();
            x.view().inject(holder, view);
            holder.swipe_item.setShowMode(ShowMode.PullOut);
            holder.swipe_item.setDragEdge(DragEdge.Right);
            holder.name.setText("" + data.get(i).getName());
            holder.notice_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and index are read when the row is bound and passed to the delete
                    // request.
                    deleteCar(holder, data.get(i).getId(), i);
                }
            });
        }

        /**
         * Shows a progress dialog while the server deletes the entry. On success the row is
         * removed and its swipe closed; on failure the server's message is shown.
         */
        private void deleteCar(final ViewHolder holder, int id, final int position) {
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setHint("正在删除");
            dialog.show();
            Http.deleteCar(id, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String s) {
                    LogUtil.i("'删除车队 == '" + s);
                    boolean isSuccess = DataUtil.checkIsSuccess(s);
                    if (isSuccess) {
                        toast("删除成功");
                        // The entry is removed from the activity's list before the adapter is
                        // notified, so the row disappears.
                        data.remove(position);
                        holder.swipe_item.close();
                        adapter.notifyDataSetChanged();
                    } else {
                        // For a rejected reply the toast shows the server's error message rather
                        // than a fixed text.
                        String error = DataUtil.getErrorMsg(s);
                        toast(error);

                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    LogUtil.i("删除失败== " + throwable);
                    toast("删除失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // Dismissed in onFinished so the dialog closes whatever the outcome.
                    dialog.dismiss();
                }
            });
        }

        /**
         * Row views that xUtils fills in from the ids on each field.
         */
        private class ViewHolder {
            @ViewInject(R.id.group_item_head)
            private CircularImageView head;
            @ViewInject(R.id.group_item_name)
            private TextView name;
            @ViewInject(R.id.group_swipe_item)
            private ZSwipeItem swipe_item;
            @ViewInject(R.id.notice_delete)
            private TextView notice_delete;
        }

    }
}
