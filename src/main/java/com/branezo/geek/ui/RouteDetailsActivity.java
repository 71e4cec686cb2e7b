/*
 * Comment-list screen for a route: it shows a ListView filled by the inner MyAdapter and a
 * MultiStateView that can switch to a loading state. MyAdapter always reports five rows and
 * inflates details_item for each, reusing row views through a ViewHolder stored in the view tag.
 * getView fills no holder field, so every row shows the layout as it is inflated. Tapping the
 * empty or error state view sets the state view to LOADING.
 */
package com.branezo.geek.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.multi_state_library.MultiStateView;
import com.github.siyamed.shapeimageview.CircularImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 对某个路线的评论
 */
@ContentView(R.layout.activity_route_details)
public class RouteDetailsActivity extends BaseActivity{
    @ViewInject(R.id.route_details_title)
    private TextView route_details_title;
    @ViewInject(R.id.route_details_listView)
    private ListView listView;
    @ViewInject(R.id.route_details_stateView)
    private MultiStateView stateView;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called once here, so the adapter is created and attached; any later call would only
        // refresh it.
        setAdapter();
    }
    @Event(value = {R.id.route_details_back,R.id.route_details_comment,
                    R.id.refresh_state_empty,R.id.refresh_state_error})
    private void onClickListener(View view){
        switch (view.getId()){
            case R.id.route_details_back:
                exit();
                break;
            case R.id.refresh_state_empty:
            case R.id.refresh_state_error:
                // Only the view state changes here; nothing in this class loads data afterward.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                break;
        }
    }
    private void setAdapter(){
        // Creating the adapter only once keeps the same instance attached, and later calls just
        // ask the list to redraw.
        if(adapter == null){
            adapter = new MyAdapter(this);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    //自定义适配器
    class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context){
            this.context = context;
        }
        @Override
        public int getCount() {
            // Fixed at five, independent of any data, so the list always has exactly five rows.
            return 5;
        }

        @Override
        public Object getItem(int i) {
            // No backing data exists, so getItem returns null and getItemId returns 0 for every
            // position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled view already carries its holder in the tag, so inflation and injection
            // happen only for new row views.
            if(view == null){
                holder = new ViewHolder();
                // Inflating with a null parent means the root layout parameters of details_item
                // are not applied against the ListView.
                view = LayoutInflater.from(context).inflate(R.layout.details_item,null);
                // xUtils fills the @ViewInject fields of the holder from this row view.
                x.view().inject(holder,view);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            return view;
        }

        /**
         * Holds the row views looked up once per inflated row; its fields are injected by
         * x.view().inject rather than findViewById.
         */
        class ViewHolder{
            @ViewInject(R.id.details_item_head)
            private CircularImageView details_item_head;
            @ViewInject(R.id.details_item_name)
            private TextView details_item_name;
            @ViewInject(R.id.foot_list_item_foot_num)
            private TextView details_item_time;
            @ViewInject(R.id.details_item_msg)
            private TextView details_item_msg;
        }
    }
}
