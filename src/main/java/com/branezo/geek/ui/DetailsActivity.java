/*
 * Shows one footprint's detail page: a header with author, place, text, image and like, collect
 * and comment counts, followed by a paged list of comments in which each reply becomes its own row
 * after its parent comment. onCreate runs init, initView and getData in that order, so the header
 * views are injected before getData's response fills them through setData. Pull refresh, load more
 * and returns from the comment and reply screens all reload through getComment, which appends to
 * the one commentData list that the adapter also holds. Like, collect and comment changes are
 * passed back to the caller through setResult so it can update its own copy of the counts.
 */
package com.branezo.geek.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.FootDetailsModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.view.ContentDialog;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;
import com.branezo.geek.view.ReportDialog;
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
 * 足迹详情
 */

@ContentView(R.layout.activity_details)
public class DetailsActivity extends BaseActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ReportDialog.IOnClickListener {

    @ViewInject(R.id.details_stateView)
    private MultiStateView stateView;
    @ViewInject(R.id.details_pullDownView)
    private PullDownView pullDownView;
    @ViewInject(R.id.details_right)
    private TextView details_right;

    @ViewInject(R.id.delete_line)
    private View delete_line;

    /**
     * Taken from pullDownView in init; it carries the inflated detail header and then the comment
     * rows.
     */
    private ScrollOverListView refreshListView;
    /**
     * Created on the first setAdapter call; later calls only notify it.
     */
    private MyAdapter adapter;

    /**
     * Flattened rows: each top-level comment followed by its replies, each reply copied into a
     * ValsEntity that carries the parent comment's id. The adapter is given this same object, so
     * appending here changes the adapter's data before it is notified.
     */
    private List<FootDetailsModel.ValsEntity> commentData = new ArrayList<>();

    /**
     * Read once when the activity object is built and sent as the viewer id in the details
     * request.
     */
    private int MyID = Constant.loginModel.getId();

    private int mid;//用户ID
    private int footId;//足迹ID

    /**
     * Page size for getComment; a page that returns fewer rows than this hides the load-more
     * footer.
     */
    private int rows = 3;
    /**
     * getData fills the first batch from the details response without calling getComment, so the
     * first load more asks for page 2.
     */
    private int page = 1;

    /**
     * Chooses which completion getComment signals: RefreshComplete for a refresh, notifyDidMore
     * for a load more.
     */
    private boolean isMore = false;

    /**
     * Set only by a successful getData; the click handlers, onActivityResult and getComment read
     * it.
     */
    private FootDetailsModel footDetailsModel;

    /**
     * Kept as a field so the delete listener can dismiss it.
     */
    private ContentDialog dialog;

    /**
     * Set after returning from the comment or reply screen so the next successful getComment
     * reports isVal and valNum back with REQUEST_CODE_VAL; cleared there so it is reported once.
     */
    private boolean isFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initView();
        getData();
    }

    //初始化
    private void init() {

        refreshListView = (ScrollOverListView) pullDownView.getListView();

        // With this activity as listener, pulling calls onRefresh and reaching the footer calls
        // onMore.
        pullDownView.setOnPullDownListener(this);

        refreshListView.setOnItemClickListener(this);
        refreshListView.setOnItemLongClickListener(this);

        pullDownView.setHideHeader();

        // Both default to -1 when the extra is missing.
        mid = getIntent().getIntExtra("mid", -1);
        footId = getIntent().getIntExtra("footId", -1);
        // The delete button shows only when the passed author id is the logged-in user; setData
        // repeats the check with the author id from the response. INVISIBLE keeps the button's
        // space in the title bar.
        if(mid == Constant.loginModel.getId()){
            details_right.setVisibility(View.VISIBLE);
        }else {
            details_right.setVisibility(View.INVISIBLE);
        }
    }

    @ViewInject(R.id.details_title)
    private TextView details_title;
    @ViewInject(R.id.details_head)
    private CircularImageView details_head;
    @ViewInject(R.id.details_name)
    private TextView details_name;
    @ViewInject(R.id.details_table)
    private TextView details_table;
    @ViewInject(R.id.details_time)
    private TextView details_time;
    @ViewInject(R.id.details_city)
    private TextView details_city;
    @ViewInject(R.id.details_address)
    private TextView details_address;
    @ViewInject(R.id.details_content)
    private TextView details_content;
    @ViewInject(R.id.details_img)
    private ImageView details_img;
    @ViewInject(R.id.details_like_img)
    private ImageView details_like_img;
    @ViewInject(R.id.details_like_num)
    private TextView details_like_num;
    @ViewInject(R.id.details_collection_img)
    private ImageView details_collection_img;
    @ViewInject(R.id.details_collection_num)
    private TextView details_collection_num;
    @ViewInject(R.id.details_msg_img)
    private ImageView details_msg_img;
    @ViewInject(R.id.details_msg_num)
    private TextView details_msg_num;

    @ViewInject(R.id.details_title_num)
    private TextView details_title_num;

    private void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.incloud_details_layout, null);
        x.view().inject(this, view);
        refreshListView.addHeaderView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("评论后进入 == " + resultCode + "     requestCode == " + requestCode);
        if (resultCode == ActivityRestCode.REQUEST_CODE_COMMENT) {//评论返回的数据
            // Empties the list and shows it empty, then reloads from page 1 so the new comment
            // appears in server order.
            page = 1;
            commentData.clear();
            setAdapter(commentData);
            isFlag = true;
            // Updates the count locally instead of refetching details; for example val 4 is shown
            // and stored as 5, and isval 1 makes the icon show as pressed.
            footDetailsModel.setIsval(1);
            details_msg_img.setImageResource(R.mipmap.icon_msg_pre);
            details_msg_num.setText((footDetailsModel.getVal() + 1) + "");
            footDetailsModel.setVal(footDetailsModel.getVal() + 1);

            getComment();
        }
        // A reply does not change the comment count, so only the icon and the list are refreshed.
        if (resultCode == ActivityRestCode.REQUEST_CODE_REPLAY) {//回复返回的数据

            page = 1;
            commentData.clear();
            setAdapter(commentData);
            isFlag = true;
            details_msg_img.setImageResource(R.mipmap.icon_msg_pre);

            getComment();
        }

    }

    @Event({R.id.details_back, R.id.details_right, R.id.refresh_state_empty, R.id.refresh_state_error,
            R.id.details_table, R.id.details_like_img, R.id.details_collection_img, R.id.details_msg_img})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.details_back:
                exit();
                break;
            case R.id.details_right:
                //删除
                dialog = new ContentDialog(this, listener, "", "删除当前页面", true);
                dialog.show();
                break;
            case R.id.refresh_state_error:
            case R.id.refresh_state_empty:

                // Retry from the empty or error view shows loading and repeats the whole details
                // request.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                getData();

                break;
            case R.id.details_table:

                Intent detail = new Intent(this, FootListDayActivity.class);
                detail.putExtra("title",footDetailsModel.getLname());


                break;
            case R.id.details_like_img:
                //点赞、取消点赞

                if (footDetailsModel.getIszan() == 1) {//取消点赞
                    cancelZanOrCol(0);
                } else {
                    if (footDetailsModel.getIszan() == 0) {//点赞
                        zanOrCol(0);
                    }
                }

                break;
            case R.id.details_collection_img:
                //收藏、取消收藏

                if (footDetailsModel.getIscol() == 1) {//取消收藏
                    cancelZanOrCol(1);
                } else {
                    zanOrCol(1);//收藏
                }
                break;
            case R.id.details_msg_img:

                // The footprint id goes to the comment screen, whose result is handled in
                // onActivityResult.
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("footId", footId);

                startActivityForResult(intent, ActivityRestCode.REQUEST_CODE_COMMENT);

                break;
        }
    }

    //点赞、收藏
    private void zanOrCol(final int type) {
        // type 0 is a like and 1 a collection, as onSuccess shows. Returning false from onCache
        // lets the network request go ahead instead of settling on a cached reply.
        Http.Three(type, footId, null, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("点赞、收藏 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // The view and model change only after the server accepts; for example zan 7
                    // is shown and stored as 8.
                    if (type == 0) {
                        details_like_img.setImageResource(R.mipmap.icon_like_pre);
                        details_like_num.setText((footDetailsModel.getZan() + 1) + "");
                        footDetailsModel.setIszan(1);//设置点赞
                        footDetailsModel.setZan(footDetailsModel.getZan() + 1);
                    } else {
                        if (type == 1) {
                            details_collection_img.setImageResource(R.mipmap.icon_collection_pre);
                            footDetailsModel.setIscol(1);
                            details_collection_num.setText((footDetailsModel.getCol() + 1) + "");
                            footDetailsModel.setCol(footDetailsModel.getCol() + 1);
                        }
                    }
                    // All four values are sent whatever the type, so the caller gets the full like
                    // and collect state; each call replaces the earlier result.
                    Intent intent = new Intent();
                    intent.putExtra("zan",footDetailsModel.getZan());
                    intent.putExtra("col",footDetailsModel.getCol());
                    intent.putExtra("isZan",footDetailsModel.getIszan());
                    intent.putExtra("isCol",footDetailsModel.getIscol());
                    setResult(ActivityRestCode.REQUEST_CODE_ZAN_COL,intent);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //取消点赞、收藏
    private void cancelZanOrCol(final int type) {

        // Note the argument order (footId, type), the reverse of Http.Three; type 0 again means
        // like and 1 collection.
        Http.cancel(footId, type, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("取消赞或者收藏 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // Mirrors zanOrCol with a decrement; for example col 3 becomes 2 and the icon
                    // returns to its unpressed image.
                    if (type == 0) {
                        details_like_img.setImageResource(R.mipmap.icon_like);
                        details_like_num.setText((footDetailsModel.getZan() - 1) + "");
                        footDetailsModel.setIszan(0);
                        footDetailsModel.setZan(footDetailsModel.getZan() - 1);
                    } else {
                        if (type == 1) {
                            details_collection_img.setImageResource(R.mipmap.icon_collection);
                            footDetailsModel.setIscol(0);
                            details_collection_num.setText((footDetailsModel.getCol() - 1) + "");
                            footDetailsModel.setCol(footDetailsModel.getCol() - 1);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("zan",footDetailsModel.getZan());
                    intent.putExtra("col",footDetailsModel.getCol());
                    intent.putExtra("isZan",footDetailsModel.getIszan());
                    intent.putExtra("isCol",footDetailsModel.getIscol());
                    setResult(ActivityRestCode.REQUEST_CODE_ZAN_COL,intent);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("取消赞或者收藏失败 == " + ex);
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
     * 获取详细信息
     */
    private void getData() {

        // MyID is the viewer, so the response's iszan and iscol describe the logged-in user's own
        // state.
        Http.getFootDetails(MyID, footId, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取足迹详情成功 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {

                    // DataUtil.getData takes the data payload out of the response envelope before
                    // it is parsed.
                    String json = DataUtil.getData(result);

                    footDetailsModel = JSON.parseObject(json, FootDetailsModel.class);

                    List<FootDetailsModel.ValsEntity> data = footDetailsModel.getVals();

                    // Flattens comments: comment A with replies r1 and r2, then comment B, gives
                    // rows A, r1, r2, B. r1 and r2 take A's id but their own author id, which
                    // onItemClick sends to the reply screen.
                    for (int i = 0; i < data.size(); i++) {
                        commentData.add(data.get(i));
                        if (data.get(i).getReplys().size() > 0) {
                            for (int j = 0; j < data.get(i).getReplys().size(); j++) {
                                FootDetailsModel.ValsEntity model = new FootDetailsModel.ValsEntity();
                                model.setLogo(data.get(i).getReplys().get(j).getLogo());
                                model.setDesc(data.get(i).getReplys().get(j).getDesc());
                                model.setMid(data.get(i).getReplys().get(j).getMid());
                                model.setTime(data.get(i).getReplys().get(j).getTime());
                                model.setName(data.get(i).getReplys().get(j).getName());
                                model.setId(data.get(i).getId());
                                commentData.add(model);
                            }
                        }
                    }

                    // With no comments, the divider and the load-more footer are hidden.
                    if (commentData.size() == 0) {
                        delete_line.setVisibility(View.GONE);
                        pullDownView.setHideFooter();
                    }

                    // Fills the header first, then binds the rows and leaves the loading state.
                    setData();

                    setAdapter(commentData);

                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                } else {
                    // A failed success check shows the error view, whose tap reruns getData.
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("获取足迹详情失败 == " + ex);
                stateView.setViewState(MultiStateView.ViewState.ERROR);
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
     * Copies footDetailsModel into the header views; it needs a successful getData first.
     */
    private void setData() {

        x.image().bind(details_head, footDetailsModel.getLogo(), MyApplication.head);//头像
        // The title bar shows the city as well as the city line.
        details_title.setText(footDetailsModel.getCity());
        details_city.setText(footDetailsModel.getCity());
        details_name.setText(footDetailsModel.getNick() + "");
        details_address.setText(footDetailsModel.getAddress());
        details_table.setText(footDetailsModel.getLname());
        details_content.setText(footDetailsModel.getDesc() + "");
        x.image().bind(details_img, footDetailsModel.getFace(), MyApplication.imageOptions);

        if (footDetailsModel.getIszan() == 1) {
            details_like_img.setImageResource(R.mipmap.icon_like_pre);
        } else {
            details_like_img.setImageResource(R.mipmap.icon_like);
        }

        // Appending "" picks setText(CharSequence); an int alone would be taken as a string
        // resource id.
        details_like_num.setText(footDetailsModel.getZan() + "");

        if (footDetailsModel.getIscol() == 1) {
            details_collection_img.setImageResource(R.mipmap.icon_collection_pre);
        } else {
            details_collection_img.setImageResource(R.mipmap.icon_collection);
        }

        details_collection_num.setText(footDetailsModel.getCol() + "");

        if (footDetailsModel.getIsval() == 1) {
            details_msg_img.setImageResource(R.mipmap.icon_msg_pre);
        } else {
            details_msg_img.setImageResource(R.mipmap.icon_msg);
        }

        details_msg_num.setText(footDetailsModel.getVal() + "");
        details_time.setText(footDetailsModel.getTime());

        // Repeats the owner check with the author id from the response.
        if(footDetailsModel.getMid() == Constant.loginModel.getId()){
            details_right.setVisibility(View.VISIBLE);
        }else {
            details_right.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMore() {
        // The page is raised before the request; onError lowers it again when a load more fails.
        page++;

        getComment();

        // The response arrives later on the callback, by which time this flag is already true.
        isMore = true;
    }

    @Override
    public void onRefresh() {
        page = 1;

        // The adapter holds this same list object, so clearing it also empties the adapter's data;
        // the list is told at once, so it shows no rows until the page 1 response arrives.
        commentData.clear();
        setAdapter(commentData);

        // Makes getComment finish with RefreshComplete.
        isMore = false;

        getComment();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 1 is skipped and position i is read at commentData index i - 2, so the first
        // comment is expected at list position 2; for example position 5 opens the row at index 3.
        if ((i-1) != 0) {
            Intent intent = new Intent(this, ReplyActivity.class);
            LogUtil.i("commentData == " + commentData.size() + "    " + i + " " + l);
            FootDetailsModel.ValsEntity model = commentData.get(i - 2);

            // fid is the row author's id and id the top-level comment id, which reply rows inherit
            // from their parent.
            intent.putExtra("fid", model.getMid());
            intent.putExtra("id", model.getId());
            LogUtil.i("fid   == " + model.getMid() + "    id == " + model.getId());

            goToOtherClass(intent, ActivityRestCode.REQUEST_CODE_REPLAY);
        }
    }

    private View currentView;
    ReportDialog reportDialog;

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
        // Skips the same header position as onItemClick.
        if((position-1) != 0){
            reportDialog = new ReportDialog(this);

            int []location = new int[2];
            currentView = view;
            // Reads the pressed row's top edge on screen.
            currentView.getLocationOnScreen(location);


            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            WindowManager.LayoutParams params = reportDialog.getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            // With BOTTOM gravity, y is the offset from the screen bottom, so the dialog's bottom
            // edge lands at the row's top; for a 1920 pixel screen and a row at 1200, y is 720.
            params.y = display.getHeight() - location[1];
            reportDialog.getWindow().setAttributes(params);

                reportDialog.setCanceledOnTouchOutside(true);
                reportDialog.show();
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    @Override
    public void onClick() {
        reportDialog.dismiss();

        Http.report(this,footId);

    }

    /**
     * Confirm handler for the delete dialog: closes it, shows a progress dialog and sends the
     * delete request.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();

            final ProgressDialog progressDialog = new ProgressDialog(DetailsActivity.this);
            progressDialog.setHint("正在删除");
            progressDialog.show();

            Http.deleteFoot(footId, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.i("删除足迹 == " + result);
                    boolean isSuccess = DataUtil.checkIsSuccess(result);
                    if (isSuccess) {
                        toast("删除成功");

                        // REQUEST_CODE_MAIN tells the caller the footprint is gone before the
                        // screen closes.
                        setResult(ActivityRestCode.REQUEST_CODE_MAIN);

                        exit();

                    } else {
                        // On a failed success check the server's own message is shown.
                        String error = DataUtil.getErrorMsg(result);
                        toast(error);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.i("删除失败 == " + ex);
                    toast("删除失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error or cancel, so the progress dialog
                    // closes in every case.
                    progressDialog.dismiss();
                }
            });
        }
    };

    private void getComment() {
        // Fetches one page of rows comments for footId and appends it, flattened the same way as
        // in getData.
        Http.getCommentData(rows, page, footId, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取评论信息 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    // Here the comment array sits under the "root" key of the response.
                    String json = DataUtil.getData(result, "root");
                    List<FootDetailsModel.ValsEntity> data = JSON.parseArray(json, FootDetailsModel.ValsEntity.class);

                    // A short page means the end; for example 2 rows when rows is 3 hides the
                    // footer.
                    if (data.size() < rows) {
                        pullDownView.setHideFooter();
                    }

                    for (int i = 0; i < data.size(); i++) {
                        commentData.add(data.get(i));
                        if (data.get(i).getReplys().size() > 0) {
                            for (int j = 0; j < data.get(i).getReplys().size(); j++) {
                                FootDetailsModel.ValsEntity model = new FootDetailsModel.ValsEntity();
                                model.setLogo(data.get(i).getReplys().get(j).getLogo());
                                model.setDesc(data.get(i).getReplys().get(j).getDesc());
                                model.setMid(data.get(i).getReplys().get(j).getMid());
                                model.setTime(data.get(i).getReplys().get(j).getTime());
                                model.setName(data.get(i).getReplys().get(j).getName());
                                model.setId(data.get(i).getId());
                                commentData.add(model);
                            }
                        }
                    }
                    setAdapter(commentData);


                    // Reports the comment count and flag that onActivityResult updated, once per
                    // return from the comment or reply screen.
                    if (isFlag) {
                        isFlag = false;
                        Intent intent = new Intent();
                        intent.putExtra("isVal", footDetailsModel.getIsval());
                        intent.putExtra("valNum", footDetailsModel.getVal());
                        setResult(ActivityRestCode.REQUEST_CODE_VAL, intent);
                    }
                }

                // Runs even when the success check fails, so the pull view always leaves its
                // loading state.
                if (!isMore) {
                    pullDownView.RefreshComplete();
                } else {
                    pullDownView.notifyDidMore();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The page that failed is asked for again by the next load more.
                if (!isMore) {
                    pullDownView.RefreshComplete();
                } else {
                    page--;
                    pullDownView.notifyDidMore();
                }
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
     * The first call creates the adapter and attaches it; later calls pass the same list and only
     * notify, so the list redraws from commentData.
     */
    private void setAdapter(List<FootDetailsModel.ValsEntity> commentData) {
        if (adapter == null) {
            adapter = new MyAdapter(this, commentData);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.upData(commentData);
        }
    }

    /**
     * Renders one row per commentData entry; comments and flattened replies use the same layout.
     */
    class MyAdapter extends BaseAdapter {

        private Context context;
        private List<FootDetailsModel.ValsEntity> commentData;

        public MyAdapter(Context context, List<FootDetailsModel.ValsEntity> commentData) {
            this.context = context;
            this.commentData = commentData;
        }

        /**
         * Replaces the held list and asks the list view to redraw.
         */
        public void upData(List<FootDetailsModel.ValsEntity> commentData) {
            this.commentData = commentData;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return commentData.size();
        }

        @Override
        public Object getItem(int i) {
            return commentData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows use their position as id.
            return i;
        }

        /**
         * Reuses recycled rows through the ViewHolder in the view's tag, so views are injected
         * only when a row is first inflated.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.details_item, null);
                x.view().inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            x.image().bind(holder.details_item_head, commentData.get(i).getLogo(), MyApplication.head);
            // Appending "" turns a missing name into text rather than passing null.
            holder.details_item_name.setText(commentData.get(i).getName() + "");
            holder.details_item_msg.setText(commentData.get(i).getDesc());
            holder.details_item_time.setText(commentData.get(i).getTime());

            return view;
        }

        /**
         * Holds the injected views of one row so getView does not look them up again on reuse.
         */
        class ViewHolder {
            @ViewInject(R.id.details_item_head)
            private CircularImageView details_item_head;
            @ViewInject(R.id.details_item_name)
            private TextView details_item_name;
            @ViewInject(R.id.details_item_msg)
            private TextView details_item_msg;
            @ViewInject(R.id.details_item_time)
            private TextView details_item_time;
        }
    }

}
