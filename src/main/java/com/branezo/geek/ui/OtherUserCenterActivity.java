/*
 * Shows another user's profile header and a paged list of that user's footprint groups, both
 * fetched by the user id passed in the "mid" extra. onCreate wires the list, hides the pull-down
 * header and starts two requests: setHeadData fills the avatar, name, description and footprint
 * count, and getListData appends one page of groups to data. Reaching the footer calls onMore,
 * which requests the next page, while a retry tap clears the list and restarts at page 1. Tapping
 * a group opens the day view, and tapping the footprint count opens the month view; both receive
 * the same mid.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.MineFootModel;
import com.branezo.geek.model.UserModel;
import com.branezo.geek.util.LogUtil;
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

/**
 * description：其他用户的足迹中心
 */

@ContentView(R.layout.activity_other)

public class OtherUserCenterActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {
    @ViewInject(R.id.other_head_img)
    private ImageView other_head_img;

    @ViewInject(R.id.other_name)
    private TextView other_name;

    @ViewInject(R.id.other_city)
    private TextView other_city;

    @ViewInject(R.id.other_dec)
    private TextView other_dec;

    @ViewInject(R.id.other_foot_num)
    private TextView other_foot_num;
    /**
     * Container that is hidden when the profile reply fails DataUtil's check.
     */
    @ViewInject(R.id.foot)
    private LinearLayout foot;

    @ViewInject(R.id.other_pullDown)
    private PullDownView pullDownView;

    private ScrollOverListView refreshListView;
    private MyAdapter adapter;//适配器

    @ViewInject(R.id.other_stateView)
    private MultiStateView stateView;


    /**
     * Page size; a non-empty page shorter than this is treated as the last one.
     */
    private int rows = 10;

    private int page = 1;

    /**
     * True only while a load more is in flight; onFinished sets it back to false.
     */
    private boolean isMore = false;

    /**
     * Filled by the profile reply and passed on to the month view; null until that reply arrives.
     */
    private UserModel userModel;

    private List<MineFootModel.RootEntity> data = new ArrayList<>();//数据源
    /**
     * Set to -1 when the extra is missing, and setHeadData treats -1 as an invalid user.
     */
    private int mid;//用户id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshListView = (ScrollOverListView) pullDownView.getListView();
        refreshListView.setOnItemClickListener(this);
        // With the header hidden and onRefresh empty, new rows come only from load more or a
        // retry.
        pullDownView.setHideHeader();
        pullDownView.setOnPullDownListener(this);
        mid = getIntent().getIntExtra("mid", -1);

        setHeadData();
        // The list request starts without waiting for the profile reply.
        getListData();

    }

    @Event(value = {R.id.other_back, R.id.other_foot_num, R.id.refresh_state_empty, R.id.refresh_state_error})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.other_back://返回
                exit();
                break;
            case R.id.other_foot_num:
                // Passes the loaded UserModel, serialized in a bundle, along with mid.
                Intent intent = new Intent(this, FootListMonthActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("model", userModel);
                intent.putExtras(bundle);
                intent.putExtra("mid", mid);
                goToOtherClass(intent);
                break;
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                // Retry clears the rows first, because getListData always appends.
                data.clear();
                page = 1;
                getListData();
                break;


            default:
                break;
        }

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {
        page++;
        isMore = true;
        getListData();
    }

    /**
     * 设置用户头部信息
     */
    private void setHeadData() {
        if (mid != -1) {
            Http.getUserDetails(mid, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.i("获取用户的个人信息成功 == " + mid + "   " + result);
                    boolean isSuccess = DataUtil.checkIsSuccess(result);
                    if (isSuccess) {
                        String json = DataUtil.getData(result);
                        userModel = JSON.parseObject(json, UserModel.class);
                        x.image().bind(other_head_img, userModel.getLogo(), MyApplication.head);
                        other_name.setText(userModel.getNick() + "");
                        other_dec.setText(userModel.getDesc() + "");
                        other_foot_num.setText("全部" + userModel.getFoots() + "条足迹");
                    } else {
                        // A reply that fails the check hides the foot container.
                        foot.setVisibility(View.INVISIBLE);
                    }

                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    LogUtil.i("获取用户的个人信息失败 == " + throwable);
                    // A network error on the profile disables the footprint-count tap that opens
                    // the month view.
                    other_foot_num.setEnabled(false);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // With no valid id the profile request is skipped and the error screen is shown;
            // onCreate still calls getListData.
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            toast("用户ID错误");
        }
    }

    private void getListData() {
        Http.getUserListData(rows, page, mid, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.i("获取个人中心数据成功 ==  " + s);
                boolean isSuccess = DataUtil.checkIsSuccess(s);
                if (isSuccess) {
                    // DataUtil.getData without a key returns the payload, which is parsed as a
                    // MineFootModel holding the page in root and the overall count in total.
                    String result = DataUtil.getData(s);
                    MineFootModel model = JSON.parseObject(result, MineFootModel.class);
                    // Every successful page is appended; only the retry path empties the list.
                    data.addAll(model.getRoot());
                    setAdapter();
                    // The footer hides once every row is loaded; for example, a total of 23 is
                    // reached after pages of 10, 10 and 3.
                    if (data.size() >= model.getTotal()) {
                        pullDownView.setHideFooter();
                    }
                    if (data.size() == 0) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else if (model.getRoot().size() > 0 && model.getRoot().size() < rows) {
                        pullDownView.setHideFooter();
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    } else {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }


                } else {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.i("获取个人中心数据失败 == " + throwable);
                // A failed load-more keeps the loaded rows, and the next load more asks for the
                // same page again.
                if (isMore) {
                    page--;
                } else {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Only a load more has a footer gesture to finish; the first load and retries
                // leave the footer as it is.
                if (isMore) {
                    isMore = false;
                    pullDownView.notifyDidMore();
                }

            }
        });
    }


    private void setAdapter() {
        if (adapter == null) {
            adapter = new MyAdapter(this);
            refreshListView.setAdapter(adapter);
        } else {
            // The adapter reads data directly, so a notify is enough to show the appended rows.
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The click position is one past the data index, so position 1 opens item 0.
        MineFootModel.RootEntity entity = adapter.getItem(i - 1);
        Intent intent = new Intent(this, FootListDayActivity.class);
        intent.putExtra("title", entity.getName());
        intent.putExtra("id", entity.getId());
        intent.putExtra("distance", entity.getDistance());
        intent.putExtra("mid",mid);
        goToOtherClass(intent);

    }

    private class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public MineFootModel.RootEntity getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Recycles row views: a new row is inflated and its holder is stored in the view tag,
            // and a reused row takes the holder back from that tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.frame_mine_ltem, null);
                x.view().inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            x.image().bind(holder.img, data.get(i).getPhoto(), MyApplication.imageOptions);
            holder.name.setText(data.get(i).getName());
            // The group's footprint count is shown inside the fixed label text.
            holder.footMarks.setText("共"+data.get(i).getCount()+"条足迹");

            return view;
        }

        class ViewHolder {
            @ViewInject(R.id.frame_mine_item_img)
            private ImageView img;
            @ViewInject(R.id.frame_mine_item_name)
            private TextView name;

            @ViewInject(R.id.frame_mine_item_footMarks)
            private TextView footMarks;
        }
    }
}
