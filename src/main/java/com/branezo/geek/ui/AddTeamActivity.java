/*
 * Shows the user's friends as a checkable list, fetched page by page, with members whose ids the
 * caller already chose left out, and returns the checked members to the calling screen. onCreate
 * reads the excluded ids from the intent, starts the first request and wires up the list and the
 * letter sidebar. Each successful response flattens every group's members into data, drops the
 * excluded ids and passes data to setAdapter, which keeps one flag per row index in isSelected.
 * Pulling for more increments page and repeats the request; the confirm button turns flagged rows
 * into GroupModel entries and puts them in the result intent.
 */
package com.branezo.geek.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.geek.R;
import com.branezo.geek.adapter.AddTeamAdapter;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.FriendsModel;
import com.branezo.geek.model.GroupModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;
import com.branezo.geek.view.Sidebar;
import com.branezo.multi_state_library.MultiStateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_team)
public class AddTeamActivity extends BaseActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

    /**
     * Ids the caller passes under "idList"; matching members are removed after every page loads.
     * size() is called on it without a null check, so the caller must supply this extra.
     */
    private ArrayList<Integer> idList;
    private ScrollOverListView refreshListView;
    @ViewInject(R.id.team_PullDownView)
    private PullDownView pullDownView;
    private AddTeamAdapter adapter;
    @ViewInject(R.id.team_sidebar)
    private Sidebar sidebar;
    @ViewInject(R.id.team_stateView)
    private MultiStateView stateView;
    @ViewInject(R.id.show)
    private TextView show;
    @ViewInject(R.id.team_right)
    private TextView team_right;
    private int rows = 50;
    /**
     * Page numbers start at 1 and only onMore increments them; a retry resets this to 1.
     */
    private int page = 1;
    /**
     * Members from every loaded page, flattened in response order; a row's index in this list is
     * its key in isSelected.
     */
    private List<FriendsModel.RootEntity.MembersEntity> data = new ArrayList<>();
    private HashMap<Integer, Boolean> isSelected = new HashMap<>();
    /**
     * Data index of the most recently tapped row, or -1 before any tap; setAdapter uses it to
     * decide whether to keep existing flags.
     */
    private int checkedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        idList = getIntent().getIntegerArrayListExtra("idList");
        // The request is asynchronous, so init runs before any response reaches setAdapter and
        // refreshListView is already set when it is used.
        getData();
        init();
    }

    private void init() {
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideHeader();
        refreshListView.setOnItemClickListener(this);
        sidebar.setOnTouchingLetterChangedListener(new Sidebar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null) {
                    // For example, touching "B" asks the adapter for the first row in section 'B';
                    // -1 means no row has that letter, and the list stays where it is.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        // Header views take list positions ahead of the data, so the data index is
                        // shifted by their count.
                        refreshListView.setSelection(position + refreshListView.getHeaderViewsCount());
                    }
                }

            }
        });
        sidebar.setTextView(show);
    }

    @Event({R.id.team_back, R.id.team_right, R.id.refresh_state_error, R.id.refresh_state_empty})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.team_back:
                exit();
                break;
            case R.id.team_right:
                ArrayList<GroupModel> selectedMembers = new ArrayList<>();
                // setAdapter gives isSelected keys 0 to data.size()-1, so flag i pairs with
                // data.get(i).
                for (int i = 0; i < isSelected.size(); i++) {
                    if (isSelected.get(i)) {
                        GroupModel model = new GroupModel();
                        model.setUrl(data.get(i).getLogo());
                        model.setID(data.get(i).getId());
                        selectedMembers.add(model);
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("model", selectedMembers);
                intent.putExtras(bundle);
                setResult(ActivityRestCode.REQUEST_CODE_TEAM, intent);
                exit();
                break;
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // Pages are appended to data, so a retry must empty data and the flags and start
                // again from page 1.
                page = 1;
                data.clear();
                isSelected.clear();
                getData();
                break;
        }
    }

    private void getData() {
        // Requests page "page" of "rows" (50) entries; each successful page is appended to data,
        // which only a retry clears.
        Http.getFriends(rows, page, null, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取好友列表成功 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // "root" holds an array of groups, and each group carries its own members
                    // list.
                    String json = DataUtil.getData(result, "root");
                    List<FriendsModel.RootEntity> model = JSON.parseArray(json, FriendsModel.RootEntity.class);
                    // An empty page leaves the list and the view state as they were.
                    if (model.size() != 0) {
                        for (int i = 0; i < model.size(); i++) {
                            for (int j = 0; j < model.get(i).getMembers().size(); j++) {
                                FriendsModel.RootEntity.MembersEntity membersEntity = model.get(i).getMembers().get(j);
                                // Each member receives its group's ide before it is appended.
                                membersEntity.setIde(model.get(i).getIde());
                                data.add(membersEntity);
                            }
                        }

//                        剔除已选号码
                        if (idList.size() > 0) {
                            // Members are removed through the iterator, because calling
                            // data.remove inside this loop would throw
                            // ConcurrentModificationException.
                            Iterator<FriendsModel.RootEntity.MembersEntity> iterator = data.iterator();
                            while (iterator.hasNext()) {
                                FriendsModel.RootEntity.MembersEntity member = iterator.next();
                                for (int i = 0; i < idList.size(); i++) {
                                    if (member.getId() == idList.get(i)) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        // data covers all loaded pages, so the empty state appears only when no
                        // member from any page is left after filtering.
                        if (data.size() == 0) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            setAdapter(data);
                        }
                    }
                } else {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("获取好友列表失败 == " + ex);
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and failure, so the footer's loading state is
                // ended either way.
                pullDownView.notifyDidMore();
            }
        });
    }

    private void setAdapter(List<FriendsModel.RootEntity.MembersEntity> data) {
        // Entries already in the map keep their value and new ones start unchecked, so loading
        // another page keeps the checks made so far.
        if (checkedPosition != -1) {
            // For example, when 50 rows already have flags and a second page makes data 100 long,
            // keys 0–49 keep their values and keys 50–99 become false.
            for (int i = 0; i < data.size(); i++) {
                if (isSelected.containsKey(i)) {
                    isSelected.put(i, isSelected.get(i));
                } else {
                    isSelected.put(i, false);
                }
            }
        } else {
            // Before any tap, every row is reset to unchecked.
            for (int i = 0; i < data.size(); i++) {
                isSelected.put(i, false);
            }
        }
        if (adapter == null) {
            adapter = new AddTeamAdapter(this, data, isSelected);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.upData(data);
        }
        pullDownView.setFooter(rows / 3);

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onMore() {
        // The next page is appended to data instead of replacing it.
        page++;
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter stores the row's ViewHolder as the view tag, which gives access to its
        // checkbox.
        AddTeamAdapter.ViewHolder holder = (AddTeamAdapter.ViewHolder) view.getTag();
        holder.checkBox.toggle();
        // Subtracting one turns the list position into a data index, which assumes one header row.
        AddTeamAdapter.getIsSelected().put(position - 1, holder.checkBox.isChecked());
        checkedPosition = position - 1;
        adapter.notifyDataSetChanged();
        // The confirm button becomes visible at the first true flag. It becomes invisible only
        // when every flag is false, and an empty map leaves its visibility unchanged.
        for (int i = 0; i < AddTeamAdapter.getIsSelected().size(); i++) {
            if (AddTeamAdapter.getIsSelected().get(i)) {
                team_right.setVisibility(View.VISIBLE);
                break;
            } else {
                team_right.setVisibility(View.INVISIBLE);
            }
        }
    }
}
