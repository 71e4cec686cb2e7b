/*
 * Shows one user's footprints as a paged list grouped by year, under a header filled from the
 * UserModel passed in the intent. getData requests one page for the "mid" extra and flattens each
 * year into a year String followed by its month entries in listData. MyAdapter renders that flat
 * list as two row types. onMore appends the next page, and retry clears the list and starts again
 * at page 1. The isMore flag and the page counter are shared between the request callback and the
 * pull-down view.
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
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.FootYearModel;
import com.branezo.geek.model.UserModel;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.ViewUtil;
import com.branezo.geek.view.MyGridView;
import com.branezo.geek.view.PullToRefresh.PullDownView;
import com.branezo.geek.view.PullToRefresh.ScrollOverListView;
import com.branezo.geek.view.share.SharePopupWindow;
import com.branezo.multi_state_library.MultiStateView;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_foot_list)
public class FootListMonthActivity extends BaseActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.foot_stateView)
    private MultiStateView stateView;
    @ViewInject(R.id.foot_head_img)
    private CircularImageView foot_head_img;
    @ViewInject(R.id.foot_title)
    private TextView foot_title;
    @ViewInject(R.id.foot_name)
    private TextView foot_name;
    @ViewInject(R.id.foot_list_distance)
    private TextView foot_list_distance;
    @ViewInject(R.id.foot_pullDown)
    private PullDownView pullDownView;
    @ViewInject(R.id.foot_share)
    private ImageView foot_share;

    /**
     * Page size sent with every request. setAdapter also passes half of it to the footer.
     */
    private int rows = 10;
    /**
     * 1-based page number. onMore increments it, and retry resets it to 1.
     */
    private int page = 1;

    private ScrollOverListView refreshListView;
    /**
     * True only while a load-more request is running, so that onFinished tells the pull-down view
     * just for those requests.
     */
    private boolean isMore = false;

    /**
     * Id of the user whose footprints are listed. It is -1 when the intent carries no "mid" extra.
     */
    private int mid;

    private UserModel model;

    private MyAdapter adapter;
    /**
     * Flat list that MyAdapter indexes directly: a String marks a year header and a DataEntity is
     * a month row. Pages are appended, so it grows across onMore calls.
     */
    private LinkedList<Object> listData = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list view belongs to the pull-down container, so item clicks and the adapter are
        // attached to it rather than to pullDownView.
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        refreshListView.setOnItemClickListener(this);
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideHeader();


        // The share icon appears only when the listed user is the logged-in user.
        mid = getIntent().getIntExtra("mid", -1);
        if(mid == Constant.loginModel.getId()) foot_share.setVisibility(View.VISIBLE);

        // setData must run first because it reads the "model" extra used by the header. getData
        // then fills the list asynchronously.
        setData();
        getData();
    }

    /**
     * Fills the header from the serialized UserModel extra. The nick is used twice: with a suffix
     * for the title and on its own for the name.
     */
    private void setData() {
        model = (UserModel) getIntent().getSerializableExtra("model");
        x.image().bind(foot_head_img, model.getLogo(), MyApplication.head);
        foot_title.setText(model.getNick() + "的足迹");
        foot_name.setText(model.getNick() + "");
        foot_list_distance.setText(model.getDistance() + "KM");
    }

    @Event({R.id.foot_back, R.id.foot_share, R.id.refresh_state_empty, R.id.refresh_state_error})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.foot_back:
                exit();
                break;
            case R.id.foot_share: {
                SharePopupWindow popupWindow = new SharePopupWindow(this, Constant.shareAll(Constant.loginModel.getId()));
                popupWindow.init();
                popupWindow.showMoreWindow(foot_title, 100);
                break;
            }
            // The empty and error states share one retry path, so either view's button triggers a
            // fresh load.
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // Retrying restarts from the first page, with the rows shown so far cleared.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                listData.clear();
                page = 1;
                getData();
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {
        // page is advanced before the request is sent, so getData asks for the next page. The
        // results are appended to listData rather than replacing it.
        page++;
        isMore = true;
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list position is shifted down by one before it indexes listData.
        Object object = listData.get(position - 1);
        if (object instanceof FootYearModel.RootEntity) {

        }

    }


    /**
     * @function getData:获取数据
     * @function setAdapter:设置适配器
     */
    private void getData() {
        // The same callback serves the first load, retries and load-more. Which case it is follows
        // only from page and isMore.
        Http.getFootListDataYear(rows, page, mid, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取足迹列表年月成功 == " + result);
                // A response that DataUtil does not accept as successful shows the error state,
                // and the already loaded rows stay in listData.
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    String rootString = DataUtil.getData(result, "root");
                    List<FootYearModel.RootEntity> data = JSON.parseArray(rootString, FootYearModel.RootEntity.class);
                    // Each year is added as its String, then its months in order. For example, a
                    // page with year A holding two months and year B holding one adds [A, m1, m2,
                    // B, m3], five rows.
                    for (int i = 0; i < data.size(); i++) {
                        listData.add(data.get(i).getYear());
                        for (int j = 0; j < data.get(i).getData().size(); j++) {
                            listData.add(data.get(i).getData().get(j));
                        }
                    }
                    // Emptiness is judged on the whole accumulated list. An empty later page
                    // therefore keeps the content view.
                    if (listData.size() == 0) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                    setAdapter();
                    // A page with no years means there is nothing further to load, so the footer
                    // is hidden and no more onMore calls come from it.
                    if (data.size() == 0) {
                        pullDownView.setHideFooter();
                    }
                } else {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("获取足迹列表年月失败 == " + ex);
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the load-more spinner is always
                // released. The flag is cleared first so the next first-page load does not notify.
                if (isMore) {
                    isMore = false;
                    pullDownView.notifyDidMore();
                }
            }
        });
    }

    /**
     * Creates and attaches the adapter on the first successful load and only refreshes it
     * afterwards. Both paths read listData directly.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new MyAdapter(this);
            refreshListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Passes half the page size, 5 for the default 10 rows.
        pullDownView.setFooter(rows / 2);
    }


    /**
     * Inner class, so it reads the activity's listData and starts DetailsActivity from the
     * activity itself.
     */
    private class MyAdapter extends BaseAdapter {


        /**
         * These values double as the view-type ids, so they must stay within 0 to
         * getViewTypeCount() - 1.
         */
        private final int YEAR = 0, MONTH = 1;
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The type is chosen from the runtime class of the listData entry. Any entry that is
         * neither a String nor a DataEntity yields -1, which getView's switch does not handle.
         */
        @Override
        public int getItemViewType(int position) {
            int result = -1;
            Object object = listData.get(position);
            if (object instanceof String) {
                result = YEAR;
            } else if (object instanceof FootYearModel.RootEntity.DataEntity) {
                result = MONTH;
            }
            return result;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two constants, YEAR and MONTH.
            return 2;
        }

        /**
         * convertView is recycled only within the same view type, so a holder taken from getTag
         * was created for the same layout.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            int type = getItemViewType(position);

            switch (type) {
                case YEAR:
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.foot_list_item_title, null);
                        x.view().inject(holder, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    // Year rows hold the String that getData added, so concatenating with "" just
                    // prints it.
                    holder.foot_list_item_year.setText(listData.get(position) + "");
                    break;
                case MONTH:
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.foot_list_item_content, null);
                        x.view().inject(holder, convertView);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    // The cast is safe because getItemViewType returned MONTH only for DataEntity
                    // entries.
                    FootYearModel.RootEntity.DataEntity result = (FootYearModel.RootEntity.DataEntity) listData.get(position);

                    holder.foot_list_item_city.setText(result.getCity());
                    holder.foot_list_item_month.setText(getMonth(result.getMonth()));

                    // Collects one logo URL per footprint in this month for the picture grid.
                    ArrayList<String> pic = new ArrayList<>();
                    for (int j = 0; j < result.getFoots().size(); j++) {
                        pic.add(result.getFoots().get(j).getLogo());
                    }

                    ViewUtil.getInstance().picture(context, holder.myGridView, pic);
                    // The count shown is the number of footprints in the month. It is read before
                    // pic is cleared below.
                    holder.foot_list_item_foot_num.setText("共" + pic.size() + "条足迹");

                    // The listener captures this row's position and reads listData when the grid
                    // is tapped. The tapped grid index selects which footprint of that month
                    // opens.
                    holder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            Intent intent = new Intent(FootListMonthActivity.this, DetailsActivity.class);
                            intent.putExtra("footId", ((FootYearModel.RootEntity.DataEntity) listData.get(position)).getFoots().get(index).getId());
                            // The "mid" sent to details is the logged-in user's id, not the listed
                            // user's mid.
                            intent.putExtra("mid", Constant.loginModel.getId());
                            goToOtherClass(intent);
                        }
                    });

                    pic.clear();
                    break;
            }


            return convertView;
        }

        /**
         * Maps a two-digit month string such as "03" to "3月". Any other input, such as "3", yields
         * an empty string, and a null input throws.
         */
        private String getMonth(String num) {
            String result = "";
            // The comparisons are exact, so the leading zero is required for months 1 to 9.
            if (num.equals("01")) result = "1月";
            else if (num.equals("02")) result = "2月";
            else if (num.equals("03")) result = "3月";
            else if (num.equals("04")) result = "4月";
            else if (num.equals("05")) result = "5月";
            else if (num.equals("06")) result = "6月";
            else if (num.equals("07")) result = "7月";
            else if (num.equals("08")) result = "8月";
            else if (num.equals("09")) result = "9月";
            else if (num.equals("10")) result = "10月";
            else if (num.equals("11")) result = "11月";
            else if (num.equals("12")) result = "12月";
            return result;
        }


        /**
         * One holder class serves both layouts. Each row type reads only the fields that its own
         * layout provides.
         */
        class ViewHolder {
            @ViewInject(R.id.foot_list_item_year)
            private TextView foot_list_item_year;

            @ViewInject(R.id.foot_list_item_month)
            private TextView foot_list_item_month;
            @ViewInject(R.id.foot_list_item_city)
            private TextView foot_list_item_city;
            @ViewInject(R.id.foot_list_item_foot_num)
            private TextView foot_list_item_foot_num;
            @ViewInject(R.id.myGridView)
            private MyGridView myGridView;

        }
    }


}
