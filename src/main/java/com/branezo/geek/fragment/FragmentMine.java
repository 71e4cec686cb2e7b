/*
 * Shows the signed-in user's profile page: avatar, nickname, a badge for unread messages, counts
 * of friends, collections and footmarks, and a paged pull-to-refresh list of footmark routes.
 * onViewCreated loads the first page of routes, and every onResume asks again for the counts. Both
 * requests go through Http, and DataUtil unpacks their replies. The route list lives in
 * footModels, which the load callback fills and MineAdapter reads from. page and isPullOrDown
 * decide whether a reply replaces the list or is appended to it. Clicks on the header, on a list
 * row or on a state view open other screens or retry the load.
 */
package com.branezo.geek.fragment;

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
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseFragment;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.MineCountModel;
import com.branezo.geek.model.MineFootModel;
import com.branezo.geek.model.UserModel;
import com.branezo.geek.ui.FootListDayActivity;
import com.branezo.geek.ui.FootListMonthActivity;
import com.branezo.geek.ui.FriendsActivity;
import com.branezo.geek.ui.MyCollectActivity;
import com.branezo.geek.ui.NoticeActivity;
import com.branezo.geek.ui.SettingActivity;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;
import com.branezo.multi_state_library.MultiStateView;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.frame_mine)
public class FragmentMine extends BaseFragment implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.frame_mine_head)
    private CircularImageView head;
    @ViewInject(R.id.frame_mine_name)
    private TextView name;
    @ViewInject(R.id.frame_mine_num)
    private TextView num;                //未打开消息
    @ViewInject(R.id.frame_mine_friends)
    private TextView friends;
    @ViewInject(R.id.frame_mine_collect)
    private TextView collect;
    @ViewInject(R.id.frame_mine_footmark_num)
    private TextView footmark_num;
    @ViewInject(R.id.mine_count_layout)
    private View mine_count_layout;

    @ViewInject(R.id.mine_pullDownView)
    private PullDownView pullDownView;
    @ViewInject(R.id.mine_stateView)
    private MultiStateView stateView;
    private ScrollOverListView refreshListView;
    private MineAdapter adapter;
    /**
     * Stays null until the first successful count response, so the footmark click checks it before
     * reading the distance.
     */
    public MineCountModel countModel;
    /**
     * The adapter and the load callback share this one list, so rows change only after the list is
     * edited and then setAdapter is called.
     */
    private List<MineFootModel.RootEntity> footModels = new ArrayList<>();
    private UserModel userModel = new UserModel();
    /**
     * Page size sent with each route request.
     */
    private int rows = 10;
    /**
     * Page numbers start at 1; onMore raises the number and a failed load-more lowers it again.
     */
    private int page = 1;
    private boolean isPullOrDown = true;       //true下拉刷新,false上拉加载更多

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        refreshListView.setOnItemClickListener(this);
        getFootData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the avatar is bound again, so the rebind happens once each
        // time it is set.
        if (Constant.isUpdata) {
            x.image().bind(head, Constant.loginModel.getLogo(), MyApplication.head);
            Constant.isUpdata = false;
        }

        // Counts are asked for on every resume, so returning from messages or friends shows fresh
        // numbers.
        getMineCount();
    }

    @Event({R.id.frame_mine_set, R.id.frame_mine_msg, R.id.frame_mine_collect_layout,
            R.id.frame_mine_num, R.id.frame_mine_friends_layout, R.id.frame_mine_footmark,
            R.id.refresh_state_empty, R.id.refresh_state_error})
    private void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.frame_mine_set:              //设置
                goToOtherClass(SettingActivity.class);
                break;
            case R.id.frame_mine_msg:              //消息
            case R.id.frame_mine_num:
                // The badge is hidden as soon as the user opens the notices, before any new count
                // arrives.
                num.setVisibility(View.INVISIBLE);
                goToOtherClass(NoticeActivity.class, ActivityRestCode.REQUEST_CODE_FRIEND);
                break;
            case R.id.frame_mine_friends_layout:  //朋友
                goToOtherClass(FriendsActivity.class);
                break;
            case R.id.frame_mine_collect_layout:  //收藏
                goToOtherClass(MyCollectActivity.class);
                break;
            case R.id.frame_mine_footmark:         //月份获取足迹;
                // Without a count response there is no distance to pass, so the click does
                // nothing.
                if(countModel!=null){
                    userModel.setLogo(Constant.loginModel.getLogo());
                    userModel.setNick(Constant.loginModel.getNick());
                    userModel.setDesc(Constant.loginModel.getDesc().toString());
                    userModel.setDistance(countModel.getDistance());

                    Intent intent = new Intent(getActivity(), FootListMonthActivity.class);
                    Bundle bundle=new  Bundle();
                    bundle.putSerializable("model",userModel);
                    intent.putExtras(bundle);
                    // The signed-in user's id goes along as "mid", next to the serialized
                    // UserModel.
                    intent.putExtra("mid", Constant.loginModel.getId());
                    goToOtherClass(intent);
                }
                break;
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // A retry always starts again from the first page in refresh mode, so the reply
                // replaces whatever was in the list.
                isPullOrDown = true;
                footModels.clear();
                page = 1;
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                getFootData();
                break;
        }
    }

    private void initPullToRefresh() {
        // With rows at 10 this passes 5.
        pullDownView.setFooter(rows / 2);
        pullDownView.setOnPullDownListener(this);
    }

    private void setAdapter() {
        // The adapter is made once and then only told about changes, and the pull listener is set
        // again after every load.
        if (adapter == null) {
            adapter = new MineAdapter(getActivity());
            refreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        initPullToRefresh();
    }

    @Override
    public void onMore() {
        // Moves to the next page in append mode. With rows 10, page 2 adds items 11 to 20 after
        // the first ten.
        page++;
        isPullOrDown = false;
        getFootData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        isPullOrDown = true;
        getFootData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), FootListDayActivity.class);
        // The route is looked up at position - 1, so list position 1 opens footModels entry 0.
        intent.putExtra("title", footModels.get(position - 1).getName());
        intent.putExtra("distance", footModels.get(position - 1).getDistance());
        intent.putExtra("id", footModels.get(position - 1).getId());
        intent.putExtra("mid", Constant.loginModel.getId());
        goToOtherClass(intent);
    }

    private class MineAdapter extends BaseAdapter {
        private Context context;

        public MineAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return footModels.size();
        }

        @Override
        public Object getItem(int position) {
            return footModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a new row inflates the layout and stores its injected holder as
            // the tag, and a reused row reads the holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.frame_mine_ltem, null);
                viewHolder = new ViewHolder();
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            x.image().bind(viewHolder.img, footModels.get(position).getPhoto(), MyApplication.imageOptions);
            viewHolder.name.setText(footModels.get(position).getName());
            // For a count of 3 this reads "共3条足迹".
            viewHolder.footMarks.setText("共" + footModels.get(position).getCount() + "条足迹");
            return convertView;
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

    /**
     * Fetches the profile counts and redraws the header with them when the reply reports success.
     */
    private void getMineCount() {  //统计个人中心红点
        Http.getMineCount(new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("个人中心统计 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // Only a successful response replaces countModel. On failure the previous
                    // counts and views stay.
                    mine_count_layout.setVisibility(View.INVISIBLE);
                    String resultData = DataUtil.getData(result);
                    countModel = JSON.parseObject(resultData, MineCountModel.class);
                    setCountData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("个人中心统计失败 == " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getFootData() {
        Http.getMineFoot(rows, page, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取足迹列表数据  ==  " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    String resultData = DataUtil.getData(result);
                    MineFootModel model = JSON.parseObject(resultData, MineFootModel.class);
                    // A refresh replaces the list, and a load-more appends to it.
                    if (isPullOrDown) {
                        footModels.clear();
                    }
                    footModels.addAll(model.getRoot());
                    setAdapter();
                    // The footer is hidden once every route the server reports has been loaded.
                    if (footModels.size() >= model.getTotal()) {
                        pullDownView.setHideFooter();
                    }
                    // An empty page shows the empty state only when nothing is loaded, so an empty
                    // load-more keeps the rows already shown.
                    if (model.getRoot().size() == 0) {
                        if (footModels.size() == 0) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    } else {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);

                    }
                } else {
                    // A reply whose errcode is not success shows the error state in both refresh
                    // and load-more mode.
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("获取足迹列表数据失败  ==  " + ex);
                // A failed load-more keeps the loaded rows, and the next load more asks for the
                // same page again.
                if (isPullOrDown) {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    page--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error alike, so the refresh or load-more indicator is
                // always stopped for the mode that began the request.
                if (isPullOrDown) {
                    pullDownView.RefreshComplete();
                } else {
                    pullDownView.notifyDidMore();
                }
            }
        });
    }

    public void setCountData() {
        // From 1 to 99 the badge shows the number. Above 99 it shows "99+". Zero or less leaves
        // the badge untouched, e.g. 5 shows "5", 150 shows "99+".
        if (countModel.getMsgs() > 0 && countModel.getMsgs() < 100) {
            num.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the int into text for setText.
            num.setText("" + countModel.getMsgs());
        } else if (countModel.getMsgs() > 99) {
            num.setVisibility(View.VISIBLE);
            num.setText("99+");
        }
        // The avatar and nickname come from the login data, not from the count reply.
        x.image().bind(head, Constant.loginModel.getLogo(), MyApplication.head);
        name.setText(Constant.loginModel.getNick());
        friends.setText(countModel.getFriends() + "");
        collect.setText(countModel.getCollect() + "");
        footmark_num.setText(countModel.getFoots() + "");
    }

    /**
     * countModel must already be filled by a count response. The friend count is raised by one
     * locally, with no request.
     */
    public void upFriend() {
        countModel.setFriends(countModel.getFriends() + 1);
        friends.setText(countModel.getFriends() + "");
    }
}
