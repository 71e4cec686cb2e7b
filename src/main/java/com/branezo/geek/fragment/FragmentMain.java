/*
 * Shows a paged home feed: each request asks Http.getMainData for one page of 10 posts, parses the
 * "root" array into MainModel items and the "total" count, and feeds them to a pull-to-refresh
 * list whose MultiStateView switches between loading, empty, error and content. The fragment and
 * its adapter hold the same list object, so the fragment's edits to data show up in the adapter
 * once it is notified. Each row shows counts for likes, collections and comments, toggles like and
 * collect through the server, and opens the details, comment, user-center or nearby screens.
 * Opening the details or comment screen records the row in positionItem, which the public update
 * methods then edit.
 */
package com.branezo.geek.fragment;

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
import com.branezo.geek.base.BaseFragment;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.MainModel;
import com.branezo.geek.ui.CommentActivity;
import com.branezo.geek.ui.DetailsActivity;
import com.branezo.geek.ui.NearbyActivity;
import com.branezo.geek.ui.OtherUserCenterActivity;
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
 * Description : 首页
 */
@ContentView(R.layout.frame_main)
public class FragmentMain extends BaseFragment implements PullDownView.OnPullDownListener {

    @ViewInject(R.id.pullDownView)
    private PullDownView pullDownView;
    /**
     * The list view owned by pullDownView, taken from it in init rather than injected.
     */
    private ScrollOverListView refreshListView;
    /**
     * Created on the first successful load; stays null until then, so the public update methods
     * need at least one load to have happened.
     */
    private MyAdapter adapter;

    @ViewInject(R.id.main_stateView)
    private MultiStateView stateView;
    /**
     * Page size sent with every request; setAdapter also derives the footer value from it.
     */
    private int rows = 10;
    /**
     * 1-based page number: onRefresh and the retry click reset it to 1, and onMore increments it
     * before fetching.
     */
    private int page = 1;
    /**
     * True makes the next response replace the list and end the pull-down refresh; false appends
     * it and ends the load-more.
     */
    private boolean isPullOrDown = true;//判断是否为下拉刷新
    /**
     * Index of the row whose details or comment screen was opened last; reFreshView, upZanAndCol
     * and both upVal methods edit the row at this index.
     */
    private int positionItem;

    /**
     * The one backing list: setAdapter hands this same object to MyAdapter, and upData passes it
     * back again.
     */
    private List<MainModel> data = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are injected by the base class before init reads pullDownView, so super must run
        // first.
        super.onViewCreated(view, savedInstanceState);
        init();
        // Starts the first load with page 1 and replace mode, the field defaults.
        getMainData();
    }

    private void init() {
        // The cast assumes PullDownView's list is a ScrollOverListView.
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        // Pull-down and scroll-to-end gestures now call onRefresh and onMore on this fragment.
        pullDownView.setOnPullDownListener(this);
    }

    /**
     * Drops the row at positionItem and redraws; removing from data also removes it from the
     * adapter's list, since both are the same object.
     */
    public void reFreshView() {
        data.remove(positionItem);
        adapter.upData(data);
    }

    /**
     * Copies like and collect counts and flags, sent back from another screen, into the recorded
     * row so the list matches that screen.
     */
    public void upZanAndCol(int zan, int col, int isZan, int inCol) {
        data.get(positionItem).setZan(zan);
        data.get(positionItem).setCol(col);
        data.get(positionItem).setIszan(isZan);
        data.get(positionItem).setIscol(inCol);
        adapter.upData(data);
    }

    /**
     * Sets the recorded row's comment flag and count to the given values.
     */
    public void upVal(int isVal, int valNum) {
        data.get(positionItem).setIsval(isVal);
        data.get(positionItem).setVal(valNum);
        adapter.upData(data);
    }
    /**
     * Marks the recorded row as commented and adds one to its count, for example a count of 3
     * becomes 4 with the icon set to the highlighted one.
     */
    public void upVal(){
        LogUtil.i("刷新评论 ==  "+positionItem);
        data.get(positionItem).setIsval(1);
        data.get(positionItem).setVal(data.get(positionItem).getVal()+1);
        adapter.upData(data);
    }

    /**
     * The parameter is always the data field, so a second call only needs to notify; the adapter
     * already holds the updated list.
     */
    private void setAdapter(List<MainModel> data) {
        if (adapter == null) {
            adapter = new MyAdapter(getActivity(), data);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Passes half the page size, 5 with rows at 10, to the footer each time data is shown.
        pullDownView.setFooter(rows / 2);
    }

    /**
     * xUtils binds this method to clicks on the empty and error views; both retry from scratch.
     */
    @Event(value = {R.id.refresh_state_empty, R.id.refresh_state_error})
    private void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // Shows loading and clears the list before refetching page 1 in replace mode, so
                // the retry looks like a first load.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                data.clear();
                page = 1;
                isPullOrDown = true;
                getMainData();
                break;
        }
    }

    @Override
    public void onMore() {
        // Moves to the next page and switches to append mode, so the response is added after the
        // rows already shown.
        page++;
        isPullOrDown = false;
        getMainData();
    }

    @Override
    public void onRefresh() {
        // Returns to page 1 in replace mode; the list is only cleared when the response arrives,
        // so old rows stay visible while loading.
        page = 1;
        isPullOrDown = true;
        getMainData();
    }

    private void getMainData() {
        // Each callback runs against the current page and isPullOrDown values, so those fields
        // must be set before this call.
        Http.getMainData(rows, page, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false lets the network response, not a cached one, reach onSuccess.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("首页数据获取返回 ==" + result);
                // A response that fails DataUtil's check leaves the list as it is and only
                // switches to the error state.
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    String json = DataUtil.getData(result, "root");
                    List<MainModel> resultData = JSON.parseArray(json, MainModel.class);
                    int total = Integer.valueOf(DataUtil.getData(result, "total"));
                    // Replace mode empties the list here, after the new page has been parsed, so a
                    // failed refresh keeps the old rows.
                    if (isPullOrDown) {
                        data.clear();
                    }
                    data.addAll(resultData);
                    setAdapter(data);

                    // Hides the footer once every row the server counts is loaded; with total 23,
                    // pages of 10, 10 and 3 bring the size to 23 on page 3.
                    if (data.size() == total) {
                        pullDownView.setHideFooter();
                    }
                    // An empty page shows the empty state only when the whole list is empty; an
                    // empty later page leaves the rows and the state as they were.
                    if (resultData.size() == 0) {
                        if (data.size() == 0) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    } else {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                } else {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("首页数据获取失败  ==" + ex);
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, and ends whichever gesture started the
                // request, chosen by the same flag that picked replace or append.
                if (isPullOrDown) {
                    pullDownView.RefreshComplete();
                } else {
                    pullDownView.notifyDidMore();
                }
            }
        });
    }

    /**
     * Binds MainModel rows to frame_main_item views and wires every tap on a row, including the
     * like and collect server calls.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private List<MainModel> data;

        public MyAdapter(Context context, List<MainModel> data) {
            this.context = context;
            this.data = data;
        }

        /**
         * The fragment passes its own list here, so this mainly triggers a redraw.
         */
        public void upData(List<MainModel> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Changes a row's like count and flag; the redraw in getView then installs a new
         * TwoListener, so the next tap does the opposite action.
         */
        public void upZanNum(int position, int num, int isFlag) {
            data.get(position).setZan(num);
            data.get(position).setIszan(isFlag);
            notifyDataSetChanged();
        }

        /**
         * Same as upZanNum but for the collect count and flag.
         */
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
            // Uses the position as the id, so ids are not stable across removals.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Reuses recycled row views: a new view is inflated and injected into a ViewHolder
            // once, which is then kept in the tag and read back on reuse.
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
            // A count of zero or less hides the badge but keeps its space, since INVISIBLE still
            // takes part in layout.
            if (data.get(i).getCount()<=0){
                viewHolder.num.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.num.setVisibility(View.VISIBLE);
                viewHolder.num.setText(""+data.get(i).getCount());
            }
            x.image().bind(viewHolder.img, data.get(i).getFace(), MyApplication.imageOptions);
            viewHolder.name.setText("" + data.get(i).getNick());
            x.image().bind(viewHolder.headImg, data.get(i).getLogo(), MyApplication.head);
            viewHolder.time.setText(data.get(i).getTime());
            viewHolder.content.setText(data.get(i).getDesc());
            viewHolder.like_num.setText("" + data.get(i).getZan());
            viewHolder.collection_num.setText("" + data.get(i).getCol());
            viewHolder.msg_num.setText("" + data.get(i).getVal());
            // A flag of 1 shows the highlighted icon; any other value shows the plain one.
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
            // Listeners are set again on every bind because recycled views would otherwise keep
            // the previous row's position.
            setOnClickListener(viewHolder, data, i);
            return view;
        }

        /**
         * Every listener captures the position and list at bind time; the list is the shared one,
         * so later edits to it are visible when a tap happens.
         */
        private void setOnClickListener(ViewHolder viewHolder, final List<MainModel> data, final int position) {
            viewHolder.img.setOnClickListener(new DetailsListener(data, position));
            viewHolder.content.setOnClickListener(new DetailsListener(data, position));
            viewHolder.msg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.putExtra("name",data.get(position).getNick());
                    intent.putExtra("footId",data.get(position).getId());
                    // Records the row before leaving, so the result can update this row through
                    // upVal.
                    positionItem = position;
                    goToOtherClass(intent, ActivityRestCode.REQUEST_CODE_MAIN_COMMENT);
                }
            });
            // Picks add or cancel from the row's current flag; flags other than 0 and 1 install no
            // new listener.
            if (data.get(position).getIszan() == 0) {
                viewHolder.like_layout.setOnClickListener(new TwoListener(0, data.get(position).getId(), 0, position, viewHolder));
            } else if (data.get(position).getIszan() == 1) {
                viewHolder.like_layout.setOnClickListener(new TwoListener(0, data.get(position).getId(), 1, position, viewHolder));
            }
            if (data.get(position).getIscol() == 0) {
                viewHolder.collect_layout.setOnClickListener(new TwoListener(1, data.get(position).getId(), 0, position, viewHolder));
            } else if (data.get(position).getIscol() == 1) {
                viewHolder.collect_layout.setOnClickListener(new TwoListener(1, data.get(position).getId(), 1, position, viewHolder));
            }
            viewHolder.headImg.setOnClickListener(new OtherCenterListener(data,position));
            viewHolder.name.setOnClickListener(new OtherCenterListener(data,position));
            viewHolder.nearby.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//nearby
                    Intent intent = new Intent(getActivity(), NearbyActivity.class);
                    intent.putExtra("city",data.get(position).getCity());
                    intent.putExtra("address",data.get(position).getAddress());
                    goToOtherClass(intent);
                }
            });
        }

        private class ViewHolder {
            @ViewInject(R.id.frame_main_city)
            private TextView city;
            @ViewInject(R.id.frame_main_location)
            private TextView location;
            @ViewInject(R.id.frame_main_num)
            private TextView num;
            @ViewInject(R.id.frame_main_img)
            private ImageView img; //内容图片
            @ViewInject(R.id.frame_main_name)
            private TextView name;//用户名
            @ViewInject(R.id.frame_main_headImg)
            private ImageView headImg;//头像
            @ViewInject(R.id.frame_main_time)
            private TextView time;//时间
            @ViewInject(R.id.frame_main_content)
            private TextView content;//描述内容
            @ViewInject(R.id.main_like_layout)
            private LinearLayout like_layout;//点赞
            @ViewInject(R.id.main_like_img)
            private ImageView like_img;
            @ViewInject(R.id.main_like_num)
            private TextView like_num;
            @ViewInject(R.id.main_collect_layout)
            private LinearLayout collect_layout;//收藏
            @ViewInject(R.id.main_collection_img)
            private ImageView collection_img;
            @ViewInject(R.id.main_collection_num)
            private TextView collection_num;
            @ViewInject(R.id.main_msg_layout)
            private LinearLayout msg_layout;//评论
            @ViewInject(R.id.main_msg_img)
            private ImageView msg_img;
            @ViewInject(R.id.main_msg_num)
            private TextView msg_num;
            @ViewInject(R.id.frame_mine_nearby)
            private LinearLayout nearby;

        }

        private class DetailsListener implements View.OnClickListener {
            private List<MainModel> data;
            private int position;

            public DetailsListener(List<MainModel> data, int position) {
                this.data = data;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // Records the row for the fragment's update methods before leaving.
                positionItem = position;
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("footId", data.get(position).getId());
                intent.putExtra("mid", data.get(position).getMid());
                // Started from the host activity rather than the fragment, so the result with
                // REQUEST_CODE_MAIN is delivered to the activity.
                getActivity().startActivityForResult(intent, ActivityRestCode.REQUEST_CODE_MAIN);
            }
        }

        /**
         * One listener class for two actions: type picks like (0) or collect (1), and isFlag picks
         * adding (0) or cancelling (otherwise).
         */
        private class TwoListener implements View.OnClickListener {
            private int type;//0表示点赞，1表示收藏
            private long footId;
            private int isFlag; //是否 点赞 收藏 等操作
            private int position;
            /**
             * The row's holder at bind time, used to switch the icon as soon as the server
             * confirms.
             */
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
                if (isFlag == 0) {
                    zanAndCollection(type);
                } else {
                    cancel(type);
                }
            }
            /**
             * Adds a like or collection on the server; only a response that passes DataUtil's
             * check changes the icon and raises the count by one.
             */
            private void zanAndCollection(final int type) {
                Http.Three(type,footId, null, new Callback.CacheCallback<String>() {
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
                                // For example 7 likes become 8 with the flag set to 1, and the
                                // redraw then installs a cancelling listener.
                                upZanNum(position, data.get(position).getZan() + 1, 1);
                            } else {
                                viewHolder.collection_img.setImageResource(R.mipmap.icon_collection_pre);
                                upCollect(position, data.get(position).getCol() + 1, 1);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // On a network error the row is left unchanged, so the user can tap again.
                        LogUtil.i("点赞、收藏 获取失败 == " + ex);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
            /**
             * Removes the like or collection by the row's id; if confirmed, the icon goes back to
             * plain and the count drops by one, e.g. 8 becomes 7.
             */
            private void cancel(final int type) {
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
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
        }

        /**
         * Opens the poster's user center, keyed by the row's mid; bound to both the avatar and the
         * name.
         */
        private class OtherCenterListener implements View.OnClickListener{
            private List<MainModel> data;
            private int position;

            public OtherCenterListener(List<MainModel> data, int position) {
                this.data = data;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),OtherUserCenterActivity.class);
                intent.putExtra("mid",data.get(position).getMid());
                goToOtherClass(intent);
            }
        }

    }
}
