/*
 * Shows a paged, pull-to-refresh list of nearby footprints for the city passed in the "city"
 * extra. The list can be reloaded from page 1 or extended page by page, and it also drives the
 * empty, error and content states of a MultiStateView. The activity and its adapter share one list
 * object, so clearing or appending to data and then calling notifyDataSetChanged redraws the rows.
 * Row clicks open details, comments or a user page. Like and collect toggles call the server and
 * update the row's count locally. When the details screen returns, onActivityResult patches the
 * row remembered in positionItem.
 */
package com.branezo.geek.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.MainModel;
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

@ContentView(R.layout.activity_nearby)
public class NearbyActivity extends BaseActivity implements PullDownView.OnPullDownListener {
    @ViewInject(R.id.nearby_stateView)
    private MultiStateView stateView;
    @ViewInject(R.id.pullDownView)
    private PullDownView pullDownView;
    // 城市
    @ViewInject(R.id.nearby_city)
    private TextView city;
    @ViewInject(R.id.nearby_title_address)
    private TextView title_address;
    // 地址
    @ViewInject(R.id.nearby_address)
    private TextView address;
    // 数量
    @ViewInject(R.id.nearby_num)
    private TextView num;

    private String cityName; //城市名
    private String addressName;
    private ScrollOverListView refreshListView;
    private MyAdapter adapter;
    private List<MainModel> data;
    /**
     * Page size sent with every request.
     */
    private int rows = 10;
    /**
     * One-based page number. onRefresh and the retry buttons reset it to 1, and onMore increments
     * it.
     */
    private int page = 1;
    /**
     * True means the next response replaces the list and ends the pull-down refresh; false means
     * it is appended and ends the load-more footer.
     */
    private boolean isPullOrDown = true; //上拉还是下拉
    /**
     * Index of the row whose details were last opened. onActivityResult writes the returned counts
     * into this row.
     */
    private int positionItem; //点击item位置

    public NearbyActivity() {
        // Created here and never reassigned, so the same list is handed to the adapter and later
        // cleared or appended in place.
        data = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        getNearbyList();
    }

    private void init() {
        cityName = getIntent().getStringExtra("city");
        addressName = getIntent().getStringExtra("address");
        city.setText(cityName);
        title_address.setText(addressName);
        address.setText(addressName);

        // The pull view supplies its own list view; this activity is its listener, which is how
        // onRefresh and onMore are invoked.
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        pullDownView.setOnPullDownListener(this);
    }

    @Event({R.id.nearby_back, R.id.refresh_state_empty, R.id.refresh_state_error})
    private void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.nearby_back:
                exit();
                break;
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // The empty and error retry buttons behave like onRefresh, but they also show the
                // loading state while the first page is fetched again.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                page = 1;
                getNearbyList();
                // The flag is set after the request is issued, but only the response callbacks
                // read it, so it still applies to this request.
                isPullOrDown = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //详情页返回，刷新点击的条目
        if (resultCode == ActivityRestCode.REQUEST_CODE_MAIN) {
            onRefresh();
        }
        if (resultCode == ActivityRestCode.REQUEST_CODE_ZAN_COL) {
            // Like and collect counts and flags come back together. A missing extra becomes 0.
            adapter.upZanNum(positionItem, intent.getIntExtra("zan", 0), intent.getIntExtra("isZan", 0));
            adapter.upCollect(positionItem, intent.getIntExtra("col", 0), intent.getIntExtra("isCol", 0));
        }
        if (resultCode == ActivityRestCode.REQUEST_CODE_VAL) {
            data.get(positionItem).setIsval(intent.getIntExtra("isVal", 0));
            data.get(positionItem).setVal(intent.getIntExtra("valNum", 0));
            // data is the adapter's list too, so the changes made directly to the model only need
            // this redraw.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is created on the first successful response only. After that the shared list has
     * already been changed in place, so a redraw is enough.
     */
    private void setAdapter(List<MainModel> data) {
        if (adapter == null) {
            adapter = new MyAdapter(this, data);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        pullDownView.setFooter(1);
    }

    @Override
    public void onMore() {
        // Asks for the next page; the response will be appended because isPullOrDown is set to
        // false.
        page++;
        getNearbyList();
        isPullOrDown = false;
    }

    @Override
    public void onRefresh() {
        page = 1;
        getNearbyList();
        isPullOrDown = true;
    }

    //获取附近足迹列表
    private void getNearbyList() {
        // Queries by city name with rows and page. Each callback below runs when the response
        // arrives.
        Http.getNearbyFootList(cityName, rows, page, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false means a cached copy is not used in place of the network result.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取附近足迹 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);

                if (isSuccess) {
                    String json = DataUtil.getData(result, "root");
                    List<MainModel> resultData = JSON.parseArray(json, MainModel.class);
                    // total is the server's full item count. Integer.valueOf throws if that field
                    // is not a number.
                    int total = Integer.valueOf(DataUtil.getData(result, "total")); //总条数

                    // A refresh clears the list before appending, so page 1 replaces the old rows
                    // while later pages add to them.
                    if (isPullOrDown) {
                        data.clear();
                    }
                    data.addAll(resultData);
                    setAdapter(data);

                    // The footer is hidden once every item has arrived. For example, with rows 10
                    // and total 25, pages 1, 2 and 3 bring the list to 10, 20 and 25 items, and
                    // the third response hides it.
                    if (data.size() == total) {
                        pullDownView.setHideFooter(); //隐藏FOOTER
                    }

                    // An empty page shows the empty state only when the whole list is empty. An
                    // empty later page leaves the current view as it is.
                    if (resultData.size() == 0) {
                        if (data.size() == 0) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    } else {
                        num.setText("(" + total + "条)");
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                } else {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("获取附近足迹失败 == " + ex);
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Ends whichever indicator the current mode started: the pull-down refresh or the
                // load-more footer.
                if (isPullOrDown) {
                    pullDownView.RefreshComplete();
                } else {
                    pullDownView.notifyDidMore();
                }
            }
        });
    }

    /**
     * Binds MainModel rows to the frame_main_item layout. The list it holds is the activity's data
     * list, not a copy.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<MainModel> data;

        public MyAdapter(Context context, List<MainModel> data) {
            this.context = context;
            this.data = data;
        }

        /**
         * Sets the like count and flag for one row and redraws. Because the redraw rebinds the
         * listeners, the next tap on that row performs the opposite action.
         */
        public void upZanNum(int position, int num, int isFlag) {
            data.get(position).setZan(num);
            data.get(position).setIszan(isFlag);
            notifyDataSetChanged();
        }

        public void upCollect(int position, int num, int isFlag) {
            data.get(position).setCol(num);
            data.get(position).setIscol(isFlag);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A recycled row keeps its injected ViewHolder in its tag, so views are looked up only
            // when a row is first inflated.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.frame_main_item, null);
                x.view().inject(viewHolder, view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.city.setText(data.get(i).getCity());
            viewHolder.location.setText(data.get(i).getAddress());
            // The nearby badge is hidden but still takes its space in the row layout.
            viewHolder.nearby.setVisibility(View.INVISIBLE);
            x.image().bind(viewHolder.img, data.get(i).getFace(), MyApplication.imageOptions);
            viewHolder.name.setText("" + data.get(i).getNick());
            x.image().bind(viewHolder.headImg, data.get(i).getLogo(), MyApplication.head);
            viewHolder.time.setText(data.get(i).getTime());
            viewHolder.content.setText(data.get(i).getDesc());
            viewHolder.like_num.setText("" + data.get(i).getZan());
            viewHolder.collection_num.setText("" + data.get(i).getCol());
            viewHolder.msg_num.setText("" + data.get(i).getVal());

            // A flag value of 1 selects the highlighted icon. Any other value shows the plain
            // icon.
            if (data.get(i).getIszan() == 1) {
                viewHolder.like_img.setImageResource(R.mipmap.icon_like_pre);
            } else {
                viewHolder.like_img.setImageResource(R.mipmap.icon_like);
            }

            if (data.get(i).getIscol() == 1) {
                viewHolder.collection_img.setImageResource(R.mipmap.icon_collection_pre);
            } else {
                viewHolder.collection_img.setImageResource(R.mipmap.icon_collection);
            }

            if (data.get(i).getIsval() == 1) {
                viewHolder.msg_img.setImageResource(R.mipmap.icon_msg_pre);
            } else {
                viewHolder.msg_img.setImageResource(R.mipmap.icon_msg);
            }
            // Listeners are set again on every bind because a recycled row would otherwise keep
            // the listeners of the item it showed before.
            setOnClickListener(viewHolder, data, i);
            return view;
        }

        private void setOnClickListener(ViewHolder viewHolder, final List<MainModel> data, final int position) {
            viewHolder.img.setOnClickListener(new DetailsListener(data, position));  //图片
            viewHolder.content.setOnClickListener(new DetailsListener(data, position));     //内容
            viewHolder.msg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NearbyActivity.this, CommentActivity.class);
                    intent.putExtra("name", data.get(position).getNick());
                    intent.putExtra("footId", data.get(position).getId());
                    goToOtherClass(intent);
                }
            });

            //点赞
            if (data.get(position).getIszan() == 0) {
                viewHolder.like_layout.setOnClickListener(new TwoListener(0, data.get(position).getId(), 0, position, viewHolder));
            } else if (data.get(position).getIszan() == 1) {
                viewHolder.like_layout.setOnClickListener(new TwoListener(0, data.get(position).getId(), 1, position, viewHolder));
            }

            //收藏
            if (data.get(position).getIscol() == 0) {
                viewHolder.collect_layout.setOnClickListener(new TwoListener(1, data.get(position).getId(), 0, position, viewHolder));
            } else if (data.get(position).getIscol() == 1) {
                viewHolder.collect_layout.setOnClickListener(new TwoListener(1, data.get(position).getId(), 1, position, viewHolder));
            }

            viewHolder.headImg.setOnClickListener(new OtherCenterListener(data, position));
            viewHolder.name.setOnClickListener(new OtherCenterListener(data, position));
        }

        private class ViewHolder {
            @ViewInject(R.id.frame_main_img)
            private ImageView img; //背景图
            @ViewInject(R.id.frame_main_time)
            private TextView time; //享记时间
            @ViewInject(R.id.frame_main_city)
            private TextView city; //城市
            @ViewInject(R.id.frame_main_num)
            private TextView num; //附近数
            @ViewInject(R.id.frame_main_headImg)
            private ImageView headImg; //头像
            @ViewInject(R.id.frame_main_name)
            private TextView name; //昵称
            @ViewInject(R.id.frame_main_location)
            private TextView location; //定位地址
            @ViewInject(R.id.frame_main_content)
            private TextView content; //内容
            @ViewInject(R.id.frame_mine_nearby)
            private LinearLayout nearby; //附近
            @ViewInject(R.id.main_like_layout)
            private LinearLayout like_layout;
            @ViewInject(R.id.main_collect_layout)
            private LinearLayout collect_layout;
            @ViewInject(R.id.main_msg_layout)
            private LinearLayout msg_layout;

            @ViewInject(R.id.main_like_img)
            private ImageView like_img;
            @ViewInject(R.id.main_collection_img)
            private ImageView collection_img;
            @ViewInject(R.id.main_msg_img)
            private ImageView msg_img;

            @ViewInject(R.id.main_like_num)
            private TextView like_num;
            @ViewInject(R.id.main_collection_num)
            private TextView collection_num;
            @ViewInject(R.id.main_msg_num)
            private TextView msg_num;
        }

        /**
         * Handles a like (type 0) or collect (type 1) tap for one row. isFlag is fixed when the
         * row is bound, and the server result decides whether the row changes.
         */
        private class TwoListener implements View.OnClickListener {
            private int type; //0表示点赞  1表示收藏
            private long footId; //足迹Id
            private int isFlag; //0表示未点赞、收藏  1表示已点赞、收藏
            private int position;
            private ViewHolder viewHolder;

            public TwoListener(int type, long footId, int isFlag, int position, ViewHolder viewHolder) {
                this.type = type;
                this.footId = footId;
                this.isFlag = isFlag;
                this.viewHolder = viewHolder;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // A row is updated only after the server reports success, through upZanNum or
                // upCollect. A failed request is only logged and the row stays as it was.
                if (isFlag == 0) { //点赞   收藏
                    zanAndCollection(type);
                } else { //取消  点赞  收藏
                    cancel(type);
                }
            }

            private void zanAndCollection(final int type) {
                Http.Three(type, footId, null, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.i("点赞、收藏 获取成功 == " + result);
                        boolean isSuccess = DataUtil.checkIsSuccess(result);

                        if (isSuccess) {
                            if (type == 0) {
                                viewHolder.like_img.setImageResource(R.mipmap.icon_like_pre);
                                // Increments from the current model value. For example, zan 4 with
                                // iszan 0 becomes zan 5 with iszan 1, and the row is rebound with
                                // a cancel listener.
                                upZanNum(position, data.get(position).getZan() + 1, 1);
                            } else {
                                viewHolder.collection_img.setImageResource(R.mipmap.icon_collection_pre);
                                upCollect(position, data.get(position).getCol() + 1, 1);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtil.i("点赞、收藏 获取失败 == " + ex);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            private void cancel(final int type) {
                // The foot id is read from the model at the bound position here, whereas
                // zanAndCollection uses the footId captured when the listener was built.
                Http.cancel(data.get(position).getId(), type, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.i("取消点赞收藏成功 == " + result);
                        boolean isSuccess = DataUtil.checkIsSuccess(result);

                        if (isSuccess) {
                            if (type == 0) {
                                viewHolder.like_img.setImageResource(R.mipmap.icon_like);
                                // Decrements the count and clears the flag. For example, zan 5
                                // becomes 4 with iszan 0, so the next tap adds the like again.
                                upZanNum(position, data.get(position).getZan() - 1, 0);
                            } else {
                                viewHolder.collection_img.setImageResource(R.mipmap.icon_collection);
                                upCollect(position, data.get(position).getCol() - 1, 0);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogUtil.i("取消点赞收藏失败 == " + ex);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }

        //跳转详情页
        private class DetailsListener implements View.OnClickListener {
            private List<MainModel> data;
            private int position;

            public DetailsListener(List<MainModel> data, int position) {
                this.data = data;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // Saves the row index before leaving, so the counts returned to onActivityResult
                // go to this row.
                positionItem = position;
                Intent intent = new Intent(NearbyActivity.this, DetailsActivity.class);
                intent.putExtra("footId", data.get(position).getId());
                intent.putExtra("mid", data.get(position).getMid());
                // Started for a result so that the counts changed on the details screen can be
                // copied back into this list.
                startActivityForResult(intent, ActivityRestCode.REQUEST_CODE_MAIN);
            }
        }

        //跳转他人中心
        private class OtherCenterListener implements View.OnClickListener {
            private List<MainModel> data;
            private int position;

            public OtherCenterListener(List<MainModel> data, int position) {
                this.data = data;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NearbyActivity.this, OtherUserCenterActivity.class);
                // Only the user's mid is passed; unlike the details screen, nothing is expected
                // back.
                intent.putExtra("mid", data.get(position).getMid());
                goToOtherClass(intent);
            }
        }
    }
}
