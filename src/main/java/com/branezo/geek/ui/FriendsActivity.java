/*
 * Shows friends page by page in a swipeable list with letter headers and a letter sidebar for
 * jumping. Each reply from Http.getFriends holds groups; every member is stamped with its group's
 * ide and appended to data. The activity and MyAdapter hold that same list, so paging and swipe
 * deletes both change what the other sees. A MultiStateView moves between loading, content, empty
 * and error. Tapping the empty or error view restarts at page 1, and onMore appends the next page.
 */
package com.branezo.geek.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.FriendsModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;
import com.branezo.geek.view.Sidebar;
import com.branezo.geek.view.swipe.BaseSwipeAdapter;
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

@ContentView(R.layout.activity_friends)
public class FriendsActivity extends BaseActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
    @ViewInject(R.id.friends_PullDownView)
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    @ViewInject(R.id.friends_sidebar)
    private Sidebar friends_sidebar;
    @ViewInject(R.id.show)
    private TextView show;
    private MyAdapter adapter;
    /**
     * Page size sent with every request; setAdapter also derives the footer value from it.
     */
    private int rows = 50;
    /**
     * One-based page number: onMore increments it and the retry click resets it to 1.
     */
    private int page = 1;
    /**
     * Members from all loaded pages, flattened in server order. MyAdapter receives this same list
     * object, so a delete there also removes the entry here.
     */
    private List<FriendsModel.RootEntity.MembersEntity> data = new ArrayList<>();
    @ViewInject(R.id.friends_stateView)
    private MultiStateView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFriendsData();
        init();
    }

    private void init() {
        // The list view comes from PullDownView rather than injection, and is used for selection,
        // clicks and the adapter.
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        pullDownView.setOnPullDownListener(this);
        // The header is hidden, so loading is driven only through onMore at the footer.
        pullDownView.setHideHeader();
        refreshListView.setOnItemClickListener(this);
        friends_sidebar.setOnTouchingLetterChangedListener(new Sidebar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = 0;
                if (adapter != null) {
                    // The sidebar letter's first char widens to an int and is matched against the
                    // first char of each ide, case-sensitively. For example, touching "C" finds
                    // the first member whose ide starts with 'C'. The result is -1 when there is
                    // none, and the list then stays where it is.
                    position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        // Adding the header count makes the selection land on the data row instead
                        // of a header row.
                        refreshListView.setSelection(position + refreshListView.getHeaderViewsCount());

                    }
                }
            }
        });
        friends_sidebar.setTextView(show);
    }

    /**
     * xUtils binds this method to clicks on every listed view id.
     */
    @Event(
            {R.id.friends_back, R.id.friends_right, R.id.friends_add_friend, R.id.friends_group, R.id.refresh_state_error,
                    R.id.refresh_state_empty
            })
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.friends_back:
                exit();
                break;
            case R.id.friends_right:
                goToOtherClass(CreateGroupActivity.class);
                break;
            case R.id.friends_add_friend:
                goToOtherClass(AddFriendActivity.class);
                break;
            case R.id.friends_group:
                goToOtherClass(GroupActivity.class);
                break;
            // Empty and error share the retry path: show loading, go back to page 1 and clear
            // data, so the fresh reply is not appended to stale rows.
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                page = 1;
                data.clear();
                getFriendsData();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {
        // The page is advanced and the reply is appended; data is not cleared.
        page++;
        getFriendsData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OtherUserCenterActivity.class);
        // The code treats list position 1 as data index 0, so one is subtracted before reading the
        // member. Its id is sent as the "mid" extra.
        intent.putExtra("mid",data.get(position-1).getId());
        goToOtherClass(intent);
    }

    private void getFriendsData() {
        Http.getFriends(rows, page, null, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false declines the cached response, leaving onSuccess to fill the
                // list.
                return false;
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.i("获取好友列表成功 == " + s);
                boolean isSuccess = DataUtil.checkIsSuccess(s);
                if (isSuccess) {
                    // The "root" field is parsed as an array of groups, each carrying an ide and
                    // its members.
                    String json = DataUtil.getData(s, "root");
                    List<FriendsModel.RootEntity> model = JSON.parseArray(json, FriendsModel.RootEntity.class);
                    // An empty page shows the empty view only when nothing was loaded before;
                    // otherwise the loaded rows stay visible.
                    if (model.size() == 0) {
                        if (data.size() == 0) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    } else {
                        // Flattening works group by group, then member by member, and copies the
                        // group's ide onto each member so the adapter can read its letter. For
                        // example, group "a" with two members and group "b" with one give three
                        // rows, ides a, a, b.
                        for (int i = 0; i < model.size(); i++) {
                            for (int j = 0; j < model.get(i).getMembers().size(); j++) {
                                FriendsModel.RootEntity.MembersEntity membersEntity = model.get(i).getMembers().get(j);
                                membersEntity.setIde(model.get(i).getIde());
                                data.add(membersEntity);
                            }
                        }
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                    // This runs for every successful reply, including an empty page.
                    setAdapter();
                } else {
                    // A reply that is not a success hides the footer. The error view appears only
                    // when the list is still empty, so rows already shown remain.
                    pullDownView.setHideFooter();
                    if (data.size() == 0) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.i("获取好友列表失败 == " + throwable);
                // A transport error always switches to the error view, even when rows are already
                // loaded.
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The adapter is created and attached only on the first load; later loads refresh it through
     * upData.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new MyAdapter(this, data);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.upData(data);
        }
        // rows / 3 is 16 here by integer division.
        pullDownView.setFooter(rows / 3);
    }


    /**
     * Swipe adapter whose section key is the char code of each member's first ide character.
     * Headers and sidebar jumps both rely on members with equal first characters being adjacent.
     */
    private class MyAdapter extends BaseSwipeAdapter implements SectionIndexer {
        private Context context;
        private List<FriendsModel.RootEntity.MembersEntity> data;

        public MyAdapter(Context context, List<FriendsModel.RootEntity.MembersEntity> data) {
            this.context = context;
            this.data = data;
        }

        /**
         * From the activity this receives the same list it already holds, so the call mainly
         * triggers a redraw.
         */
        public void upData(List<FriendsModel.RootEntity.MembersEntity> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Linear scan that returns the first index whose ide starts with that char code, or -1
            // when none does.
            for (int i = 0; i < data.size(); i++) {
                char first = data.get(i).getIde().charAt(0);
                if (first == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The first ide char is returned as an int, so "b" gives 98. Each ide needs at least
            // one character, since charAt(0) throws on an empty string.
            return data.get(position).getIde().charAt(0);
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.friends_item_swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.friends_item_layout, parent, false);
        }

        @Override
        public void fillValues(final int position, View convertView) {
            // A new holder is injected on every bind, so its views are looked up again each time.
            final ViewHolder holder = new ViewHolder();
            x.view().inject(holder, convertView);

            x.image().bind(holder.head, data.get(position).getLogo(), MyApplication.head);

            holder.name.setText("" + data.get(position).getNick());
            int section = getSectionForPosition(position);
            // The letter header shows only on the first row of each first-character run. With ides
            // a, a, b, rows 0 and 2 show "A" and "B". The whole ide is uppercased for display.
            if (position == getPositionForSection(section)) {
                holder.letter.setVisibility(View.VISIBLE);
                holder.letter.setText(data.get(position).getIde().toUpperCase());
            } else {
                holder.letter.setVisibility(View.GONE);
            }
            // The position and id are fixed when the row is bound, and the delete request uses
            // them later.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFriend(holder, position, data.get(position).getId());
                }
            });
        }

        /**
         * Shows a progress dialog and asks the server to delete the friend. On success it removes
         * the entry at position, refreshes and closes the row's swipe.
         */
        private void deleteFriend(final ViewHolder holder, final int position, int id) {
            final ProgressDialog dialog = new ProgressDialog(context);
            dialog.setHint("正在删除");
            dialog.show();
            Http.deleteFriends(id, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String s) {
                    return false;
                }

                @Override
                public void onSuccess(String s) {
                    LogUtil.i("删除好友成功 == " + s);
                    boolean isSuccess = DataUtil.checkIsSuccess(s);
                    if (isSuccess) {
                        // Because the list is shared, this removal also shrinks the activity's
                        // data.
                        data.remove(position);
                        upData(data);
                        holder.swipe.close();
                        toast("删除好友成功");
                    } else {
                        toast("删除好友失败");
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    LogUtil.i("删除好友失败 == " + throwable);
                    toast("删除好友失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // onFinished follows success, error and cancel alike, so the dialog is always
                    // dismissed.
                    dialog.dismiss();
                }
            });
        }

        /**
         * Row views filled in by xUtils injection from the ids on each field.
         */
        class ViewHolder {
            @ViewInject(R.id.friends_item_swipe)
            private ZSwipeItem swipe;
            @ViewInject(R.id.friends_item_head)
            private CircularImageView head;
            @ViewInject(R.id.friends_item_name)
            private TextView name;
            @ViewInject(R.id.friends_item_letter)
            private TextView letter;
            @ViewInject(R.id.friends_item_delete)
            private TextView delete;
        }

    }


}
