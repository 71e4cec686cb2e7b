/*
 * Searches users by typed text and shows them page by page in a pull-down list. An editor action
 * takes the query, clears the old results, resets page to 1 and calls search. onMore advances page
 * and calls search with isMore set, which skips the progress dialog and changes the empty-result
 * message. Each result page is appended to data, the same list the adapter shows. Tapping a row's
 * button opens SendApplyActivity with that user's id. The header is hidden and onRefresh is empty,
 * so loading more is the only pull action.
 */
package com.branezo.geek.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.SearchFriendModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.Utils;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_friends)
public class AddFriendActivity extends BaseActivity implements PullDownView.OnPullDownListener {
    @ViewInject(R.id.add_friends_ed)
    private EditText add_friends_ed;
    @ViewInject(R.id.add_friends_book)
    private TextView add_friends_book;
    @ViewInject(R.id.add_friends_PullDownView)
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    /**
     * Page size sent to the server; setAdapter also passes rows / 3 = 10 to setFooter.
     */
    private int rows = 30;
    /**
     * Page numbers start at 1. Example: if page 2 fails, onError sets page back to 1, and the next
     * onMore asks for 2 again.
     */
    private int page = 1;
    /**
     * True only while a load-more request is running; onFinished resets it.
     */
    private boolean isMore = false;
    /**
     * The same list object is handed to the adapter, so clearing or appending here changes its
     * rows once it is notified.
     */
    private List<SearchFriendModel> data = new ArrayList<>();
    /**
     * Last submitted query; onMore reuses it, so more pages belong to the same search even if the
     * text has since been edited.
     */
    private String content;

    private MyAdapter adapter;
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  //隐藏软键盘
        init();
    }

    @Event({R.id.add_friends_back, R.id.add_friends_book})
    private void OnClick(View v) {
        switch (v.getId()) {
            case R.id.add_friends_back:
                exit();
                break;
            case R.id.add_friends_book:
                goToOtherClass(BookActivity.class);
                break;
        }
    }

    private void init() {
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideHeader();

        add_friends_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key of a hardware keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL
                        ||  actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    //隐藏软键盘
                    content = add_friends_ed.getText().toString();  //获取要查询的内容
                    // An empty query is consumed and the previous results stay on screen.
                    if (content.length() == 0) {
                        return true;
                    }
                    data.clear();
                    // adapter is null until the first results arrive. Notifying it here removes
                    // stale rows before the new request.
                    if (adapter != null) adapter.notifyDataSetChanged();
                    page = 1;
                    search();   //搜索好友

                    return true;
                }
                return false;
            }
        });
        dialog = new ProgressDialog(this);
        dialog.setHint("正在查找");
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {
        page++;
        isMore = true;
        search();
    }

    /**
     * Called with the shared data list itself, so the upData branch mainly triggers a redraw.
     */
    private void setAdapter(List<SearchFriendModel> data) {
        if (adapter == null) {
            adapter = new MyAdapter(this, data);
            refreshListView.setAdapter(adapter);
        }else {
            adapter.upData(data);
        }
        pullDownView.setFooter(rows / 3);
    }

    /**
     * 搜索用户
     */
    private void search() {
        // The dialog is shown only for a new search, not for load-more.
        if (!isMore) {
            dialog.show();
        }
        Http.searchUser(rows, page, content, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("查询用户成功 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // The "root" field holds the array of users for this page.
                    String json = DataUtil.getData(result, "root");
                    List<SearchFriendModel> resultData = JSON.parseArray(json, SearchFriendModel.class);
                    // An empty page ends a load-more with a notice; a new search instead reopens
                    // the keyboard so the query can be edited.
                    if (resultData.size() == 0) {
                        if (isMore) {
                            toast("已没有更多");
                        }else {
                            toast("未查询到相关用户");
                            Utils.openKeyword(add_friends_ed);
                        }
                    }else {
                        // Appends so that earlier pages stay listed.
                        data.addAll(resultData);
                        setAdapter(data);
                    }

                }else {
                    toast("查询失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("查询好友失败" + ex);
                toast("查询失败");
                // The next load more asks for the failed page again.
                if (isMore) {
                    page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // During a load-more the dialog was never shown, hence the isShowing check.
                if (dialog !=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                // Reset after every outcome so the next new search shows the dialog again.
                isMore = false;
            }
        });
    }


    private class MyAdapter extends BaseAdapter{
        private Context context;
        private List<SearchFriendModel> data;
        public MyAdapter(Context context, List<SearchFriendModel> data) {
            this.context = context;
            this.data = data;
        }

        /**
         * Replaces the list reference and redraws the rows.
         */
        public void upData(List<SearchFriendModel> data) {
            this.data = data;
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
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // New rows are inflated and injected once; recycled rows reuse the holder kept in the
            // tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.add_friends_item_layout, null);
                holder = new ViewHolder();
                x.view().inject(holder, view);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            x.image().bind(holder.head,   data.get(i).getLogo(), MyApplication.head);
            // String concatenation turns a null nick into the text "null".
            holder.name.setText("" +   data.get(i).getNick());
            // Set again on every bind so a recycled row opens the user at its current position.
            holder.add_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {    //点添加好友
                    Intent intent = new Intent(AddFriendActivity.this, SendApplyActivity.class);
                    // SendApplyActivity receives the listed user's id under "friend".
                    intent.putExtra("friend",   data.get(i).getId());   //好友的id
                    goToOtherClass(intent);
                 }
            });
            return view;
        }
        class ViewHolder{
            @ViewInject(R.id.friends_search_item_head)
            private CircularImageView head;     //头像
            @ViewInject(R.id.friends_search_item_name)
            private TextView name;      //昵称
            @ViewInject(R.id.friends_search_item_add)
            private Button add_friend;   //添加好友
        }
    }
}
