/*
 * Shows the user's notices in a pull-to-refresh list with paging, and lets each row be deleted or
 * a friend request be accepted or rejected, with a clear-all action on the header button. getData
 * fetches one page of rows entries. Its callback replaces or extends the data list depending on
 * isMore, switches the MultiStateView between content, empty and error, and hands the list to
 * setAdapter. The adapter holds the same list object, so its per-row MsgOnClickListener edits that
 * list after a successful server reply and then refreshes the views. onFinished tells PullDownView
 * which gesture has completed.
 */
package com.branezo.geek.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.NoticeModel;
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

/**
 * description：个人消息中心
 */

@ContentView(R.layout.activity_notice)
public class NoticeActivity extends BaseActivity implements PullDownView.OnPullDownListener {

    /**
     * Header button that, once the first page has loaded, triggers clearing all notices through a
     * listener built in setAdapter.
     */
    @ViewInject(R.id.notice_right)
    private TextView notice_right;

    @ViewInject(R.id.notice_pullDownView)
    private PullDownView pullDownView;
    /**
     * The list inside pullDownView; it is set in init and is null until then.
     */
    private ScrollOverListView refreshListView;

    @ViewInject(R.id.notice_stateView)
    private MultiStateView stateView;

    /**
     * Created on the first successful load and reused after that.
     */
    private ListViewAdapter adapter;

    /**
     * Page size sent with every request; setAdapter also passes half of it, 5, to the footer.
     */
    private int rows = 10;
    /**
     * Page index starting at 1; refresh and retry reset it to 1, and onMore increments it.
     */
    private int page = 1;
    /**
     * Tells the callbacks whether the current request appends (true) or replaces (false); once set
     * by onMore it stays true until a refresh or retry sets it back.
     */
    private boolean isMore = false;
    private TextView foot;
    /**
     * Backing list passed by reference to the adapter, so the adapter's removes and clears change
     * this list too.
     */
    private List<NoticeModel> data = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getData only starts the request; init below wires the list and the pull listener before
        // the reply is handled.
        getData();
        init();
    }

    @Event(value = {R.id.notice_back, R.id.refresh_state_error, R.id.refresh_state_empty})
    private void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.notice_back://返回键
                exit();
                break;
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // Retry from the empty or error screen shows the loading view and refetches the
                // first page in replace mode.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                page = 1;
                isMore = false;
                getData();
                break;

            default:
                break;
        }


    }


    private void init() {
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        // A colour resource is used as the divider drawable, drawn 1 pixel high.
        refreshListView.setDivider(getResources().getDrawable(R.color.lowgrey));
        refreshListView.setDividerHeight(1);
        pullDownView.setOnPullDownListener(this);

    }


    @Override
    public void onRefresh() {
        // A pull-down reloads from page 1 and replaces the list.
        page = 1;
        isMore = false;
        getData();

    }

    @Override
    public void onMore() {
        // Load more asks for the next page (for example page 2 after the first load) and appends
        // it.
        page++;
        isMore = true;
        getData();
    }

    /**
     * 获取消息
     */
    private void getData() {
        Http.getNoticeMsg(rows, page, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false ignores any cached reply, so only the network result is used.
                return false;
            }

            @Override
            public void onSuccess(String s) {
                LogUtil.i("获取消息中心数据成功 == " + s);
                boolean isSuccess = DataUtil.checkIsSuccess(s);
                if (isSuccess) {
                    // The page's records are read from the "root" field of the reply and parsed
                    // into NoticeModel objects.
                    String json = DataUtil.getData(s, "root");
                    List<NoticeModel> models = JSON.parseArray(json, NoticeModel.class);
                    // Appending keeps the earlier pages; otherwise the list is emptied first so
                    // that a refresh does not duplicate rows.
                    if (isMore) {
                        data.addAll(models);
                    } else {
                        data.clear();
                        data.addAll(models);
                    }
                    // After a load more, the old rows still count, so an empty extra page keeps
                    // the content view; only an empty list overall shows the empty screen.
                    if (data.size() == 0) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                    setAdapter(data);

                } else {
                    // A reply that fails DataUtil's check switches to the error screen, whose tap
                    // retries through onClickListener.
                    stateView.setViewState(MultiStateView.ViewState.ERROR);

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.i("获取消息中心数据失败 == " + throwable);
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Ends the gesture that started the request, whether it succeeded or failed: the
                // footer for a load more, the header for a refresh or the first load.
                if (isMore) {
                    pullDownView.notifyDidMore();
                } else {
                    pullDownView.RefreshComplete();
                }
            }
        });
    }

    /**
     * 设置适配器
     */
    private void setAdapter(List<NoticeModel> data) {
        // The first call builds the adapter around the shared list and binds the clear-all
        // listener; later calls only refresh the adapter.
        if (adapter == null) {
            adapter = new ListViewAdapter(NoticeActivity.this, data);
            refreshListView.setAdapter(adapter);
            // Inner-class listener with id -1 and state -2, the clear-all action; its position
            // stays 0 and its holder null.
            ListViewAdapter.MsgOnClickListener listener = adapter.new MsgOnClickListener(-1, -2);
            notice_right.setOnClickListener(listener);

        } else {
            adapter.upData(data);
        }

        // Passes rows / 2, which is 5 with the current page size, to PullDownView's footer setup.
        pullDownView.setFooter(rows / 2);

    }

    /**
     * Swipe list adapter. Each row slides out from the right edge to show a delete action, and
     * friend-request rows also carry accept and reject buttons.
     */
    public class ListViewAdapter extends BaseSwipeAdapter {
        private Activity context;

        /**
         * Same list object as the activity's data field; upData can replace the reference.
         */
        private List<NoticeModel> data;

        public ListViewAdapter(Activity context, List<NoticeModel> data) {
            this.context = context;
            this.data = data;
        }

        public void upData(List<NoticeModel> data) {
            this.data = data;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return this.data.size();
        }

        @Override
        public Object getItem(int i) {
            return this.data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the ID, so IDs shift when rows above are removed.
            return i;
        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            return R.id.swipe_item;
        }

        @Override
        public View generateView(int i, ViewGroup viewGroup) {
            return context.getLayoutInflater().inflate(R.layout.swipe_notice_item, viewGroup, false);
        }

        @Override
        public void fillValues(int i, View view) {
            // A fresh holder is injected on every bind instead of being cached in a view tag.
            final ViewHolder holder = new ViewHolder();
            x.view().inject(holder, view);
            holder.swipe_item.setShowMode(ShowMode.PullOut);
            holder.swipe_item.setDragEdge(DragEdge.Right);
            // Loads the sender's logo, using MyApplication.head as the image options.
            x.image().bind(holder.head_img, data.get(i).getLogo(), MyApplication.head);
            holder.name.setText(data.get(i).getNick() + "");
            holder.time.setText(data.get(i).getTime());
            holder.content.setText(data.get(i).getMsg());
            // In a type 1 row the state picks the controls: 0 shows the accept and reject buttons,
            // while 1 and 2 show a coloured status label instead.
            int state = data.get(i).getState();
            if (data.get(i).getType() == 1) {//请求添加好友
                if (state == 0) {//等待接受
                    holder.accept_reject.setVisibility(View.VISIBLE);
                    holder.state.setVisibility(View.INVISIBLE);
                    // Accept sends state 1 and reject sends state 2 for this notice id; the holder
                    // and position let the callback update this row.
                    holder.accept.setOnClickListener(new MsgOnClickListener(data.get(i).getId(), 1, i, holder));
                    holder.reject.setOnClickListener(new MsgOnClickListener(data.get(i).getId(), 2, i, holder));

                } else if (state == 1) {//已接受
                    holder.accept_reject.setVisibility(View.INVISIBLE);
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state.setText("已接受");
                    holder.state.setTextColor(context.getResources().getColor(R.color.lowgreen));
                } else if (state == 2) {//已拒绝
                    holder.accept_reject.setVisibility(View.INVISIBLE);
                    holder.state.setVisibility(View.VISIBLE);
                    holder.state.setText("已拒绝");
                    holder.state.setTextColor(context.getResources().getColor(R.color.orange));
                }

            } else if (data.get(i).getType() == 0) {
                holder.accept_reject.setVisibility(View.INVISIBLE);
                holder.state.setVisibility(View.INVISIBLE);
            }
            // Every row's delete action sends state -1 for its notice id.
            holder.notice_delete.setOnClickListener(new MsgOnClickListener(data.get(i).getId(), -1, i, holder));
        }

        class ViewHolder {
            @ViewInject(R.id.swipe_item)
            private ZSwipeItem swipe_item;
            @ViewInject(R.id.notice_item_head)
            private CircularImageView head_img;
            @ViewInject(R.id.notice_item_name)
            private TextView name;
            @ViewInject(R.id.notice_item_time)
            private TextView time;
            @ViewInject(R.id.notice_item_state)
            private TextView state;
            @ViewInject(R.id.notice_item_msg)
            private TextView content;
            @ViewInject(R.id.notice_item_accept_reject)
            private LinearLayout accept_reject;
            @ViewInject(R.id.notice_item_accept)
            private Button accept;
            @ViewInject(R.id.notice_item_reject)
            private Button reject;
            @ViewInject(R.id.notice_delete)
            private TextView notice_delete;

        }

        /**
         * Sends one notice action to the server and applies it locally only when the reply passes
         * the success check. The two-argument constructor, for clear all, leaves holder null and position 0.
         */
        private class MsgOnClickListener implements View.OnClickListener {
            private int id;//ID
            private int state;//状态 -1删除 -2清空 1已同意 2已拒绝
            private int position;//下标
            /**
             * Views of the bound row; onFinished closes its swipe item after a delete.
             */
            private ViewHolder holder;

            public MsgOnClickListener(int id, int state, int position, ViewHolder holder) {
                this.id = id;
                this.state = state;
                this.position = position;
                this.holder = holder;
            }

            public MsgOnClickListener(int id, int state) {
                this.id = id;
                this.state = state;
            }

            @Override
            public void onClick(View view) {
                doNoticeMsg(id, state);


            }

            private void doNoticeMsg(int id, final int state) {
                // A progress dialog is shown while the request runs and is dismissed in
                // onFinished, whatever the outcome.
                final ProgressDialog dialog = new ProgressDialog(context);
                dialog.setHint("正在处理");
                dialog.show();
                Http.doNoticeMsg(id, state, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String s) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String s) {
                        LogUtil.i("消息处理成功 == " + s);
                        boolean isSuccess = DataUtil.checkIsSuccess(s);
                        if (isSuccess) {
                            // A delete removes the row at the position recorded at bind time; for
                            // example, deleting row 3 of 5 leaves 4 rows, and deleting the only
                            // remaining row shows the empty screen.
                            if (state == -1) {
                                data.remove(position);
                                if (data.size() == 0) {
                                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                                }
                                notifyDataSetChanged();

                            } else if (state == -2) {
                                // Clear all empties the shared list and shows the empty screen.
                                data.clear();
                                adapter.upData(data);
                                stateView.setViewState(MultiStateView.ViewState.EMPTY);

                            } else if (state == 1 || state == 2) {
                                // Accept or reject stores the new state on the model, so the row
                                // is redrawn with its status label in place of the buttons.
                                data.get(position).setState(state);
                                adapter.upData(data);
                                // Reports to the activity that started this one for a result that
                                // a friend request was accepted.
                                if (state == 1) {
                                    setResult(ActivityRestCode.REQUEST_CODE_FRIEND);
                                }
                            }

                        } else {
                            // A reply that fails the check gets a toast naming the action that
                            // failed.
                            if (state == -1) {
                                toast("删除失败");
                            } else if (state == -2) {
                                toast("清理失败");
                            } else if (state == 1) {
                                toast("添加好友失败");
                            } else if (state == 2) {
                                toast("拒绝好友失败");
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        LogUtil.i("消息处理失败 == " + throwable);
                        // A network error shows one generic toast, and the list is left unchanged.
                        toast("处理失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                    }

                    @Override
                    public void onFinished() {
                        dialog.dismiss();
                        // Only a delete closes the row's swipe; clear all has no holder.
                        if (state == -1) {
                            holder.swipe_item.close();
                        }
                    }
                });
            }
        }
    }

}
