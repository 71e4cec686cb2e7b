/*
 * Shows one footprint's entries as a list grouped by year, loaded page by page from
 * Http.getFootListMonth. Each reply is flattened into listData as a year header followed by that
 * year's day entries. MyAdapter then picks a header or day row layout by the type of each element.
 * PullDownView asks for further pages through onMore, and the isMore flag tells onFinished to
 * close its loading footer. The empty and error views reset the list to page 1 and load again. The
 * share button appears only when the footprint belongs to the logged-in user.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.FootDayModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.ViewUtil;
import com.branezo.geek.view.MyGridView;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;
import com.branezo.geek.view.share.SharePopupWindow;
import com.branezo.multi_state_library.MultiStateView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_day_footlist)
public class FootListDayActivity extends BaseActivity implements PullDownView.OnPullDownListener {


    /*title布局*/
    @ViewInject(R.id.foot_day_title)
    private TextView title_tv;//标题
    @ViewInject(R.id.foot_day_share)
    private ImageView foot_day_share;//分享
    @ViewInject(R.id.foot_day_distance)
    private TextView distance_tv;//距离


   /*内容布局*/
    @ViewInject(R.id.foot_day_pullDown)
    private PullDownView pullDownView;
    /**
     * Taken from pullDownView in init; the adapter is attached to it on the first successful load.
     */
    private ScrollOverListView refreshListView;//刷新和加载更多


    @ViewInject(R.id.foot_day_stateView)
    private MultiStateView stateView;//状态布局

    /*
    ListView加载更多数据
    */
    private int rows = 10;
    /**
     * Page numbers start at 1; onMore increments the page and the retry buttons set it back to 1.
     */
    private int page = 1;
    /**
     * True only for a load started by onMore, so that onFinished closes the "more" footer just for
     * those loads.
     */
    private boolean isMore = false;
    private MyAdapter adapter;
    /**
     * Mixed list of year headers and day entries in display order; the adapter reads it directly,
     * so it is only appended to or cleared on the UI thread callbacks.
     */
    private LinkedList<Object> listData = new LinkedList<>();


    //接收传递的参数
    private String title;//标题
    private double distance;//距离
    private int id;//足迹id
    private int mid;//用户id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        getData();
    }

    private void init() {
        title = getIntent().getStringExtra("title");
        distance = getIntent().getDoubleExtra("distance", 0.0);
        // A missing extra gives -1 for both id and mid.
        id = getIntent().getIntExtra("id", -1);
        mid = getIntent().getIntExtra("mid", -1);


        title_tv.setText(title);
        // E.g. a distance of 3.5 shows as "3.5KM".
        distance_tv.setText(distance + "KM");

        refreshListView = (ScrollOverListView) pullDownView.getListView();
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideHeader();

        // Constant.loginModel must already hold the logged-in user here; the share button is shown
        // only when that user's id equals mid.
        if (mid == Constant.loginModel.getId()) {
            foot_day_share.setVisibility(View.VISIBLE);
        }

    }


    /*
   按钮点击事件
    */
    @Event({R.id.foot_day_back, R.id.foot_day_share, R.id.refresh_state_empty, R.id.refresh_state_error})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.foot_day_back://返回
                exit();
                break;
            case R.id.foot_day_share://分享按钮

                // The shared content is built from the logged-in user's id and this footprint's
                // id.
                SharePopupWindow popupWindow = new SharePopupWindow(this, Constant.shareOne(Constant.loginModel.getId(), id));
                popupWindow.init();
                popupWindow.showMoreWindow(title_tv, 100);
                break;
            case R.id.refresh_state_empty://空视图点击
            case R.id.refresh_state_error://错误视图点击
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                // Clearing before reloading page 1 is needed because getData only appends.
                listData.clear();
                page = 1;

                getData();
                break;
        }
    }


    /**
     * Left empty; the header is hidden in init, so this list does not offer pull-to-refresh.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {
        isMore = true;
        // E.g. after the first page, onMore requests page 2 and appends its rows below the
        // existing ones.
        page++;
        getData();
    }


    private void getData() {
        // Requests page `page` of `rows` entries for footprint id; the results are appended to
        // listData.
        Http.getFootListMonth(rows, page, id, new CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取足迹列表成功 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);

                if (isSuccess) {
                    // Flattening example: roots for two years, with two days and one day, give
                    // five rows: header, day, day, header, day.
                    String rootString = DataUtil.getData(result, "root");
                    List<FootDayModel.RootEntity> rootEntities = JSON.parseArray(rootString, FootDayModel.RootEntity.class);

                    for (int i = 0; i < rootEntities.size(); i++) {
                        listData.add(rootEntities.get(i).getYear());
                        for (int j = 0; j < rootEntities.get(i).getData().size(); j++) {
                            listData.add(rootEntities.get(i).getData().get(j));
                        }
                    }

                    // The empty state is shown only when the whole list is empty, so an empty
                    // later page keeps the content visible.
                    if (listData.size() == 0) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                    setAdapter();

                    // An empty page means there is nothing more to load, so the footer is hidden.
                    if (rootEntities.size() == 0) {
                        pullDownView.setHideFooter();
                    }
                } else {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("获取足迹列表失败 == " + ex);
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the more-loading footer is always closed
                // for onMore loads.
                if (isMore) {
                    isMore = false;
                    pullDownView.notifyDidMore();
                }
            }
        });
    }

    private void setAdapter() {
        // The first successful load creates and attaches the adapter; later loads only notify it
        // of the new data.
        if (adapter == null) {
            adapter = new MyAdapter(this);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // With rows at 10 this passes 5.
        pullDownView.setFooter(rows / 2);
    }





    private class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        /**
         * The type values must stay 0 and 1 to fit inside getViewTypeCount's 2.
         */
        private final int YEAR = 0;
        private final int DAY = 1;

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A String element becomes a year header and a DataEntity becomes a day row; any other
         * element gets -1.
         */
        @Override
        public int getItemViewType(int position) {
            Object object = listData.get(position);
            int result = -1;
            if (object instanceof String) {
                result = YEAR;
            } else if (object instanceof FootDayModel.RootEntity.DataEntity) {
                result = DAY;
            }
            return result;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // ListView only hands back a recycled view of the same type, so its tag holds the
            // holder for that same layout.
            int type = getItemViewType(i);

            switch (type) {
                case YEAR:
                    ViewHolder viewHolder;
                    if (view == null) {
                        viewHolder = new ViewHolder();
                        view = LayoutInflater.from(context).inflate(R.layout.foot_list_item_title, null);
                        // Both layouts share one ViewHolder class; each row type uses only the
                        // fields its own layout provides.
                        x.view().inject(viewHolder, view);
                        view.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) view.getTag();
                    }

                    viewHolder.foot_list_item_year.setText(listData.get(i) + "");

                    break;
                case DAY:
                    ViewHolder viewHolder2;
                    if (view == null) {
                        viewHolder2 = new ViewHolder();
                        view = LayoutInflater.from(context).inflate(R.layout.foot_list_item_content, null);
                        x.view().inject(viewHolder2, view);
                        view.setTag(viewHolder2);
                    } else {
                        viewHolder2 = (ViewHolder) view.getTag();
                    }

                    final FootDayModel.RootEntity.DataEntity result = (FootDayModel.RootEntity.DataEntity) listData.get(i);
                    viewHolder2.foot_list_item_city.setText(result.getCity());
                    viewHolder2.foot_list_item_month.setText(result.getDay() + "日");


                    // The grid shows the logo of every foot in the day, and the label shows how
                    // many there are, e.g. three foots give a three-footprint count.
                    ArrayList<String> pic = new ArrayList<>();
                    for (int j = 0; j < result.getFoots().size(); j++) {
                        pic.add(result.getFoots().get(j).getLogo());
                    }
                    ViewUtil.getInstance().picture(context, viewHolder2.myGridView, pic);
                    viewHolder2.foot_list_item_foot_num.setText("共" + pic.size() + "条足迹");
                    // The listener is replaced on every bind; it reads listData at click time
                    // using the captured row i, and the grid position selects the foot.
                    viewHolder2.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            FootDayModel.RootEntity.DataEntity model = (FootDayModel.RootEntity.DataEntity) listData.get(i);

                            Intent intent = new Intent(FootListDayActivity.this, DetailsActivity.class);
                            intent.putExtra("footId", model.getFoots().get(position).getId());
                            // mid is passed on so that DetailsActivity gets the owner of the
                            // footprint.
                            intent.putExtra("mid", mid);

                            goToOtherClass(intent);
                        }
                    });

                    pic.clear();
                    break;
            }

            return view;
        }

        class ViewHolder {
            @ViewInject(R.id.foot_list_item_year)
            private TextView foot_list_item_year;//年
            @ViewInject(R.id.foot_list_item_month)
            private TextView foot_list_item_month;//日
            @ViewInject(R.id.foot_list_item_city)
            private TextView foot_list_item_city;//城市
            @ViewInject(R.id.myGridView)
            private MyGridView myGridView;
            @ViewInject(R.id.foot_list_item_foot_num)
            private TextView foot_list_item_foot_num;
        }
    }
}
