/*
 * Loads paged group data for the id passed in the intent extra "carId" and shows it in a
 * pull-to-refresh list. Each group becomes one row for the group and one row per member. getData
 * fills the parallel lists data and imgUrl, which MyAdapter reads by row index; each row's grid
 * gets a MemberAdapter built from that row's ImageModel list. The right title button toggles an
 * edit mode in which tapping a grid image flips its check flag. Leaving edit mode runs
 * deleteMember, which deletes checked rows one request at a time and then reloads from page 1.
 */
package com.branezo.geek.ui;

import android.content.Context;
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
import com.branezo.geek.adapter.MemberAdapter;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.MemberModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.view.MyGridView;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;
import com.branezo.multi_state_library.MultiStateView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_group_msg)
public class GroupMsgActivity extends BaseActivity implements PullDownView.OnPullDownListener {

    /**
     * rows is the page size sent with each request and is compared with the number of groups
     * returned; page starts at 1 and goes back to 1 on every refresh.
     */
    private int rows = 50, page = 1;

    @ViewInject(R.id.group_msg_pullDown)
    private PullDownView pullDownView;

    @ViewInject(R.id.group_msg_title)
    private TextView title;

    @ViewInject(R.id.group_msg_right)
    private TextView right;

    @ViewInject(R.id.group_msg_stateView)
    private MultiStateView stateView;

    private ScrollOverListView refreshListView;

    private MyAdapter adapter;

    /**
     * Read only when a row is bound, so a change takes effect after the list is rebound through
     * setAdapter.
     */
    private boolean isEditing = false;

    private int carId;

    /**
     * data and imgUrl are parallel: index i in both describes list row i, so they are always
     * appended and cleared together.
     */
    private List<MemberModel.RootEntity.MembersEntity> data = new ArrayList<>();
    private List<List<ImageModel>> imgUrl = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // carId is -1 when the intent carries no such extra, and that value is still sent with the
        // request.
        carId = getIntent().getIntExtra("carId", -1);
        init();
        getData();
    }

    private void init() {
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        pullDownView.setOnPullDownListener(this);
        LogUtil.i("车队ID == " + carId);

    }


    @Event({R.id.group_msg_back, R.id.group_msg_right, R.id.refresh_state_empty, R.id.refresh_state_error})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_msg_back:
                exit();
                break;
            case R.id.group_msg_right:
                // Entering edit mode rebinds the list, so every row's grid adapter is rebuilt with
                // isEditing true; leaving it deletes the checked cars and reloads the list.
                if (!isEditing) {
                    isEditing = true;
                    right.setText("删除");
                    setAdapter();

                } else {
                    isEditing = false;
                    right.setText("编辑");
                    deleteMember();
                }

                break;
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // Retrying from the empty or error view works like a pull-to-refresh, but shows
                // the loading state first.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                page = 1;
                isMore = false;
                getData();
                break;
        }
    }

    /**
     * Set just before each getData call, so the shared response handler knows whether to append a
     * further page or replace the list.
     */
    private boolean isMore = false;

    @Override
    public void onRefresh() {
        page = 1;
        isMore = false;
        getData();
    }

    @Override
    public void onMore() {
        // page is advanced before the request is sent, so the request asks for the next page.
        page++;
        isMore = true;
        getData();
    }

    private void getData() {
        Http.getGroupMember(rows, page, carId, new Callback.CacheCallback<String>() {

            // Returning false tells xUtils not to trust a cached result, so the list is filled
            // from the network response.
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取队友信息 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);

                if (isSuccess) {
                    String json = DataUtil.getData(result, "root");
                    List<MemberModel.RootEntity> memberModels = JSON.parseArray(json, MemberModel.RootEntity.class);
                    // On a refresh both lists are cleared only after a successful response, so a
                    // failed refresh leaves the old rows on screen.
                    if (isMore) {
                        pullDownView.notifyDidMore();
                    } else {
                        data.clear();
                        imgUrl.clear();
                        pullDownView.RefreshComplete();
                    }
                    // EMPTY is shown only when nothing is listed and nothing came back; an empty
                    // further page keeps the existing rows.
                    if (data.size() == 0 && memberModels.size() == 0) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else {
                        // rows counts groups, not list rows. With rows 50, a response of 12 groups
                        // is taken as the last page and the load-more footer is hidden.
                        if (memberModels.size() < rows) {
                            pullDownView.setHideFooter();
                        }
                        // Flattening example: a group with 2 members adds 3 entries to data, the
                        // group itself followed by its members, in response order.
                        for (int i = 0; i < memberModels.size(); i++) {
                            MemberModel.RootEntity.MembersEntity entity = new MemberModel.RootEntity.MembersEntity();
                            entity.setNum(memberModels.get(i).getNum());
                            entity.setNick(memberModels.get(i).getNick());
                            entity.setLogo(memberModels.get(i).getLogo());
                            entity.setId(memberModels.get(i).getId());

                            List<ImageModel> imgs = new ArrayList<>();

                            ImageModel imageModel = new ImageModel();
                            imageModel.setUrl(memberModels.get(i).getLogo());
                            imageModel.setCheck(false);
                            imgs.add(imageModel);
                            // The same imgs list is added once for the group row and once for each
                            // member row. Every row of a group therefore shows all of the group's
                            // logos, and a check flag set in one row appears in all of them.
                            imgUrl.add(imgs);
                            data.add(entity);
                            if (memberModels.get(i).getMembers().size() > 0) {
                                for (int j = 0; j < memberModels.get(i).getMembers().size(); j++) {
                                    MemberModel.RootEntity.MembersEntity model = memberModels.get(i).getMembers().get(j);
                                    entity = new MemberModel.RootEntity.MembersEntity();
                                    entity.setId(model.getId());
                                    entity.setLogo(model.getLogo());
                                    entity.setNick(model.getNick());
                                    entity.setNum(model.getNum());

                                    ImageModel image = new ImageModel();
                                    image.setUrl(model.getLogo());
                                    image.setCheck(false);
                                    imgs.add(image);
                                    data.add(entity);
                                    imgUrl.add(imgs);
                                }
                            }
                        }
                        // data can still be empty here when a further page comes back empty after
                        // the list was cleared elsewhere, so the state is chosen again.
                        if (data.size() > 0) {
                            setAdapter();
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        } else {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }

                    }
                } else {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("获取队友信息失败  == " + ex);
                // The footer is reset and the error state shown for both refresh and load-more
                // failures.
                pullDownView.notifyDidMore();
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //逐个删除勾选头像所在的车辆，全部处理后刷新列表
    private void deleteMember() {
        // Each pass scans rows from 0, reads the checks of a row and clears them, then deletes the
        // first checked row and returns. The next pass starts from onFinished. Rows of one group
        // share an image list, so once a group's first row has been handled its later rows read as
        // unchecked.
        for (int i = 0; i < data.size(); i++) {
            boolean checked = false;
            for (ImageModel image : imgUrl.get(i)) {
                checked |= image.isCheck();
                image.setCheck(false);
            }
            if (checked) {
                // Only one delete request is in flight at a time. The id sent is that of the row,
                // whether it is a group row or a member row.
                Http.deleteGroupMember(data.get(i).getId(), new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.i("删除车辆成员 == " + result);
                        if (!DataUtil.checkIsSuccess(result)) {
                            toast(DataUtil.getErrorMsg(result));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        toast("删除失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // onFinished follows both success and error, so a failed delete does not
                        // stop the remaining deletes.
                        deleteMember();
                    }
                });
                return;
            }
        }
        // Reached only when no checked row is left. The list is then reloaded from page 1, which
        // also rebinds it outside edit mode.
        onRefresh();
    }

    /**
     * The adapter is created once. Later calls only notify it, so the visible rows rebind and pick
     * up the current isEditing.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new MyAdapter(this);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class MyAdapter extends BaseAdapter {
        private Context context;
        private MemberAdapter memberAdapter;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One list row per entry in data; getItem and getItemId are not used for lookups here.
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Views are recycled through the tag-held ViewHolder, whose fields xUtils injects once
            // when the row is inflated.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.group_msg_item_layout, null);
                holder = new ViewHolder();
                x.view().inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Only the first row gets the orange badge and first car icon; every row shows its
            // 1-based position.
            if (i == 0) {
                holder.num.setBackgroundResource(R.drawable.orange);
                holder.car.setImageResource(R.mipmap.icon_car1);
                holder.num.setText("" + (i + 1));
            } else {
                holder.num.setBackgroundResource(R.drawable.green);
                holder.car.setImageResource(R.mipmap.icon_car2);
                holder.num.setText("" + (i + 1));
            }
            // A fresh MemberAdapter is built on every bind, so the grid always reflects the
            // current isEditing and check flags.
            setGridAdapter(holder.gridView, imgUrl.get(i));

            // Toggling the flag changes the ImageModel object held in imgUrl itself, which is how
            // deleteMember later sees the selection.
            if (isEditing) {
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        ImageModel image = (ImageModel) adapterView.getItemAtPosition(i);
                        image.setCheck(!image.isCheck());
                        ((BaseAdapter) adapterView.getAdapter()).notifyDataSetChanged();
                    }

                });
            }
            return view;
        }

        private void setGridAdapter(MyGridView gridView, List<ImageModel> img) {
            LogUtil.i("img 的长度 == " + img.size());

            // memberAdapter is overwritten on each bind and holds only the most recently bound
            // row's adapter.
            memberAdapter = new MemberAdapter(context, img, isEditing);
            gridView.setAdapter(memberAdapter);
        }

        class ViewHolder {
            @ViewInject(R.id.group_msg_item_gridView)
            private MyGridView gridView;
            @ViewInject(R.id.group_msg_item_num)
            private TextView num;
            @ViewInject(R.id.group_msg_item_car)
            private ImageView car;
        }
    }


    /**
     * One grid image: its logo URL and whether it is checked for deletion. It is an inner class,
     * so each instance keeps a reference to the activity.
     */
    public class ImageModel implements Serializable {
        private String url;
        private boolean isCheck;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }


}
