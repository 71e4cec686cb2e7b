/*
 * Shows a group of cars on a map, keeps the user's own position flowing to a bound SocketService,
 * and starts turn-by-turn guidance toward a chosen point or a followed car. onCreate binds the
 * service and fetches the cars over HTTP. getCarData fills data, the id strings, one marker per
 * car and the horizontal list, and these share the same index order. Each location fix is uploaded
 * and all positions are requested once the binder has arrived (isStart). Replies and destination
 * notices come back as local broadcasts that move markers or show the destination. Confirming a
 * marker or info-window dialog opens NavGuideActivity, and onActivityResult recalculates a route
 * when it returns.
 */
package com.branezo.geek.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseNavActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.model.CarLatLngModel;
import com.branezo.geek.model.NavCarModel;
import com.branezo.geek.service.SocketService;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.Utils;
import com.branezo.geek.view.ContentDialog;
import com.branezo.geek.view.helper.ItemTouchHelperAdapter;
import com.branezo.geek.view.helper.ItemTouchHelperViewHolder;
import com.branezo.geek.view.helper.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_nav)
public class NavActivity extends BaseNavActivity implements
        LocationSource, AMapLocationListener, PoiSearch.OnPoiSearchListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {

    @ViewInject(R.id.nav_title)
    private TextView nav_title;
    @ViewInject(R.id.nav_num)
    private TextView nav_num;

    /**
     * Car list from the last fetch, in server order; index 0 is the leading car, and every index
     * matches markerList and the adapter positions. Each fetch replaces the list object, and the
     * adapter reads this field on every call.
     */
    private List<NavCarModel> data = new ArrayList<>();
    /**
     * Labels of the markers of cars 1..n, so car i's label sits at index i - 1; car 0 uses a
     * layout without one.
     */
    private List<TextView> other_title = new ArrayList<>();

    @ViewInject(R.id.nav_recyclerView)
    private RecyclerView recyclerView;

    private MyAdapter adapter;

    @ViewInject(R.id.nav_map)
    private MapView mMapView;
    private AMap aMap;

    /**
     * Supplied by the map in activate and cleared in deactivate; onLocationChanged ignores fixes
     * while it is null.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    @ViewInject(R.id.nav_et)
    private EditText nav_et;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    private GeocodeSearch mSearch;
    @ViewInject(R.id.nav_voice)
    private ImageView nav_voice;
    @ViewInject(R.id.nav_notice)
    private TextView nav_notice;
    @ViewInject(R.id.nav_search_layout)
    private RelativeLayout nav_search_layout;//搜索栏布局

    private ProgressDialog dialog;

    private String nowAddress;
    private LatLng nowLatLng;
    /**
     * Own position after Utils.gdToBd, in the form that is uploaded with SETPOS.
     */
    private LatLng upLatLng;

    private RouteOverLay mRouteOverLay;
    private Marker carMarker;
    /**
     * Reused by onActivityResult to recalculate the route whenever guidance returns without
     * following a car.
     */
    private LatLng destinationLatLng;//设置的终点经纬度

    /**
     * City of the latest fix, used to scope POI searches; null until the first successful fix.
     */
    private String city;

    /**
     * Group id from the launching intent, -1 when absent; sent with the HTTP fetch, SETPOS and
     * GETPOS.
     */
    private int carId;
    private String title;

    /**
     * Reused one-element lists that hold the start and end for each route calculation.
     */
    private ArrayList<NaviLatLng> mStartPoints = new ArrayList<>();
    private ArrayList<NaviLatLng> mEndPoints = new ArrayList<>();

    private ContentDialog contentDialog;
    private ContentDialog flowDialog;
    /**
     * Markers in the same order as data, so socket positions are applied to them by index.
     */
    private List<Marker> markerList = new ArrayList<>();

    /**
     * Latest positions from a GETPOS reply. It stays empty until the first reply, and while it is
     * empty the follow logic falls back to data.
     */
    private List<CarLatLngModel> carLatLngModels = new ArrayList<>();

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Null until onServiceConnected runs; every send is guarded by isStart.
     */
    private SocketService.MyBinder binder;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * After getCarData this holds the member ids of the last car only, and setAdapter checks the
     * logged-in account against it.
     */
    private List<Integer> memberIds = new ArrayList<>();
    /**
     * Underscore-joined member ids of all cars, used as the receivers of DES messages; members 3,
     * 7 and 9 give "3_7_9".
     */
    private StringBuilder idList = new StringBuilder();
    /**
     * Underscore-joined car ids, used as the receivers of SETPOS; cars 12 and 15 give "12_15".
     */
    private StringBuilder carString = new StringBuilder();

    /**
     * Set when the service connects; gates socket sends and decides whether onDestroy unbinds.
     */
    private boolean isStart = false;
    /**
     * Only the first good fix is forwarded to the map's location layer and recentres the camera,
     * so the user can pan freely afterwards.
     */
    private boolean isFirst = true;
    private boolean isFlow = false;//是否跟随  如果选择跟随  那么在导航摧毁回调的时候  进入跟随导航

    /**
     * Set when a car marker is tapped. It is looked up by id on return from guidance because that
     * car keeps moving.
     */
    private int flowCarId = -1;//跟随车辆的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView needs its lifecycle calls forwarded, starting with the saved state here.
        mMapView.onCreate(savedInstanceState);

        carId = getIntent().getIntExtra("carId", -1);
        LogUtil.i("车队ID == " + carId);
        title = getIntent().getStringExtra("title");

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Binding is asynchronous; the binder arrives later in connection, and until then fixes
        // are not uploaded.
        bindService(new Intent(this, SocketService.class), connection, BIND_AUTO_CREATE);

        dialog = new ProgressDialog(this);
        dialog.setHint("正在加载");
        dialog.show();

        // The request runs asynchronously and is handled later, after init has set the aMap that
        // setMarker draws on.
        getCarData();
        init();
        initView();
    }

    /**
     * Fetches the map once and configures the my-location layer with a custom icon and a
     * transparent accuracy circle. It then registers the marker listeners and creates an empty
     * route overlay.
     */
    private void init() {
        if (aMap == null) {
            aMap = mMapView.getMap();
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_instructions));
            myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent));
            myLocationStyle.strokeColor(getResources().getColor(R.color.transparent));
            myLocationStyle.strokeWidth(5);
            aMap.setMyLocationStyle(myLocationStyle);
            // The source must be set before the layer is enabled, because enabling it makes the
            // map call activate on this source.
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 是否显示定位按钮
            aMap.setMyLocationEnabled(true);//开启定位图层
        }

        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);

        // Created without a path; onCalculateRouteSuccess supplies the path whenever a route is
        // computed.
        mRouteOverLay = new RouteOverLay(aMap, null);
    }

    /**
     * Both branches need result code REQUEST_CODE_NAV from NavGuideActivity. REQUEST_CODE_NAV
     * comes from following a car (flowCar), and REQUEST_CODE_NAV_FIRST comes from setting a
     * destination (navListener). The route drawn afterwards appears through
     * onCalculateRouteSuccess.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityRestCode.REQUEST_CODE_NAV && resultCode == ActivityRestCode.REQUEST_CODE_NAV) {//导航摧毁 回调函数
            //跟随前往  继续导航到指定车辆
            LogUtil.i("跟随车辆回调");
            if (isFlow) {
                //如果跟随  那么跟随的那量车辆也在变化位置
                //那么需要立即获取到车辆的信息  然后跟随
                if (carLatLngModels.size() > 0) {
                    // Prefers the positions from the last socket reply, which are newer than the
                    // HTTP snapshot used in the else branch.
                    for (int i = 0; i < carLatLngModels.size(); i++) {
                        if (flowCarId == carLatLngModels.get(i).getId()) {
                            // A null conversion skips that car, so no route is requested.
                            LatLng latLng = Utils.bdToGd(this, carLatLngModels.get(i).getLat(), carLatLngModels.get(i).getLng());
                            if (latLng != null) {
                                calculateDriveRoute(nowLatLng, latLng);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < this.data.size(); i++) {
                        if (flowCarId == this.data.get(i).getId()) {
                            LatLng latLng = Utils.bdToGd(this, this.data.get(i).getLat(), this.data.get(i).getLng());
                            if (latLng != null) {
                                calculateDriveRoute(nowLatLng, latLng);
                            }
                        }
                    }
                }
            } else {
                //继续导航到终点
                calculateDriveRoute(nowLatLng, destinationLatLng);
            }
        } else if (requestCode == ActivityRestCode.REQUEST_CODE_NAV_FIRST && resultCode == ActivityRestCode.REQUEST_CODE_NAV) {
            // Here data is the Intent parameter, which shadows the car list; that is why the
            // branch above writes this.data.
            boolean isEnd = data.getBooleanExtra("isEnd", false);//获取到点击结束导航按钮
            if (!isEnd) {//没有点击结束导航  那继续启动导航
                calculateDriveRoute(nowLatLng, destinationLatLng);
            }
        }
    }

    @Event({R.id.nav_back, R.id.nav_sure, R.id.nav_right})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back:
                exit();
                break;
            case R.id.nav_sure:
                // Hides the keyboard before the search progress dialog appears.
                Utils.closeKeyword(this, nav_et);
                search();
                break;
            case R.id.nav_right:
                Intent intent = new Intent(this, GroupMsgActivity.class);
                intent.putExtra("carId", carId);
                goToOtherClass(intent);
                break;
        }
    }

    /**
     * Sets up the car list to scroll horizontally and starts listening for the two socket-driven
     * actions; onDestroy unregisters the receiver.
     */
    private void initView() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        nav_title.setText(title + "");

        IntentFilter mIntentFilter = new IntentFilter();
        //监听车辆位置
        mIntentFilter.addAction("com.branezo.getpos_ACTION");
        //监听车辆目的地设置
        mIntentFilter.addAction("com.branezo.des_ACTION");
        // Only broadcasts sent through this same LocalBroadcastManager reach the receiver.
        mLocalBroadcastManager.registerReceiver(MessageBackReciver, mIntentFilter);

    }


    //开始进行poi搜索
    private void search() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        String keyWord = nav_et.getText().toString();
        if (keyWord.length() != 0) {
            dialog.setHint("正在检索");
            dialog.show();
            // An empty category searches by keyword only. city is null before the first fix, so
            // early searches are not scoped to a city.
            query = new PoiSearch.Query(keyWord, "", city);
            // 设置每页最多返回多少条poiitem
            query.setPageSize(15);
            // 设置查第一页
            query.setPageNum(0);
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * onDestroy unbinds only if the connection was made, then detaches the receiver registered in
     * initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }

        if (connection != null && isStart) {
            unbindService(connection);
            isStart = false;
        }

        mLocalBroadcastManager.unregisterReceiver(MessageBackReciver);//解除广播
    }

    //获取该车队中的所有人的坐标
    private void getCarData() {
        Http.getCarData(carId, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false makes xUtils ignore any cached copy and wait for the network
                // result.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("获取车辆信息 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    String json = DataUtil.getData(result);

                    // The old list is emptied before the field is replaced, and both id builders
                    // restart from empty so that a refetch does not append to stale ids.
                    data.clear();
                    idList.setLength(0);
                    carString.setLength(0);
                    data = JSON.parseArray(json, NavCarModel.class);
                    // Example: car 12 with mids [3,7] and car 15 with no mids owned by member 9
                    // give carString "12_15" and idList "3_7_9", provided 9 is not the logged-in
                    // account.
                    for (int i = 0; i < data.size(); i++) {
                        carString.append(data.get(i).getId()).append("_");

                        // memberIds is replaced for every car, so after the loop it holds only the
                        // last car's list; setAdapter reads it.
                        memberIds = data.get(i).getMids();//把车队中的账号全部获取到
                        // A car without member ids falls back to its owner's id, unless the owner
                        // is the logged-in user, who should not message themselves.
                        if (memberIds.size() == 0) {
                            if (data.get(i).getMid() != Constant.loginModel.getId()) {
                                memberIds.add(data.get(i).getMid());
                            }
                        }
                        for (int j = 0; j < memberIds.size(); j++) {
                            idList.append(memberIds.get(j)).append("_");
                        }
                    }
                    // Drops the trailing underscore that the loops leave behind.
                    if (idList.length() > 0) {
                        idList.deleteCharAt(idList.length() - 1);
                    }
                    if (carString.length() > 0) {
                        carString.deleteCharAt(carString.length() - 1);
                    }

                    // Markers and list are rebuilt only after the strings are complete; setAdapter
                    // also relies on the memberIds left by the loop.
                    setMarker();
                    setAdapter();
                    nav_num.setText("当前共有" + data.size() + "辆车");

                    // The owner of the first car counts as the leader, and only the leader gets
                    // the search bar for choosing a destination.
                    if (data.get(0).getMid() == Constant.loginModel.getId()) {//如果自己是队长
                        nav_search_layout.setVisibility(View.VISIBLE);
                    }

                } else {
                    toast("获取车辆信息失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("获取车辆信息失败   ==  " + ex);
                toast("获取车辆信息失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the loading dialog always closes.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Removes every old marker, then adds one per car in data order. Car 0 gets the first-car
     * layout with its number; the others get the "未跟随" label, which is kept in other_title for
     * onMarkerClick to change.
     */
    private void setMarker() {
        for (Marker marker : markerList) {
            marker.remove();
        }
        markerList.clear();
        other_title.clear();
        for (int i = 0; i < data.size(); i++) {
            NavCarModel model = data.get(i);
            LatLng latLng = Utils.bdToGd(this, model.getLat(), model.getLng());
            LogUtil.i("经纬度 == " + model.getLat() + "      " + model.getLng() + "      " + latLng.latitude + "    " + latLng.longitude);
            View view;
            if (i == 0) {
                // Inflated without a parent because the view is only turned into a bitmap by
                // fromView and is never attached.
                view = LayoutInflater.from(this).inflate(R.layout.firest_car_layout, null);
                TextView num = (TextView) view.findViewById(R.id.first_num);
                num.setText(model.getNum() + "");
            } else {
                view = LayoutInflater.from(this).inflate(R.layout.other_car_layout, null);
                TextView title = (TextView) view.findViewById(R.id.other_title);
                title.setText("未跟随");
                TextView title_num = (TextView) view.findViewById(R.id.title_num);
                title_num.setText(model.getNum() + "");
                other_title.add(title);
            }
            carMarker = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromView(view)));
            carMarker.setPosition(latLng);
            markerList.add(carMarker);
        }
    }

    /**
     * Fires every 10 s once activate has started the client. Error code 0 is a usable fix.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                nowLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                if (isFirst) {
                    mListener.onLocationChanged(aMapLocation);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(nowLatLng, 16));
                    isFirst = false;
                }

                nowAddress = aMapLocation.getAddress();
                if (aMapLocation.getCity() != null && aMapLocation.getProvince() != null) {
                    // Strips the leading province and city; with province "A" and city "B", "AB
                    // Road 1" becomes "Road 1".
                    nowAddress = nowAddress.replace(aMapLocation.getProvince() + aMapLocation.getCity(), "");
                }

                //如果已经连接上服务  开始上传信息和获取坐标
                if (isStart) {
                    // Uploads the fix as "lat_lng" after gdToBd, for example "30.1_120.2", then
                    // asks for everyone's positions. The reply arrives as a getpos broadcast.
                    upLatLng = Utils.gdToBd(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                    String lat_lng = upLatLng.latitude + "_" + upLatLng.longitude;

                    binder.sendMessage(setPosMessage(lat_lng));
                    // GETPOS is sent only after the car list has loaded, because the reply is
                    // applied to markerList by index.
                    if (data.size() > 0) {
                        binder.sendMessage(getPosMessage());
                    }
                }

                city = aMapLocation.getCity();
            }
        } else {
            toast("定位失败");
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // The dialog closes before the result is checked, so it also closes on failure.
        dialog.dismiss();
        if (code == 1000) {//检索成功
            if (result != null && result.getQuery() != null) {
                // Compares against the latest stored query, so the reply to a superseded search is
                // reported as no data.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();
                    if (poiItems != null && poiItems.size() > 0) {
                        // Draws the POIs as a new overlay and fits the camera to them.
                        PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
                        poiOverlay.removeFromMap();
                        poiOverlay.addToMap();
                        poiOverlay.zoomToSpan();
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        // Without POIs, cities suggested by the search are shown in a toast
                        // instead.
                        showSuggestCity(suggestionCities);
                    }

                    if (poiItems != null && poiItems.size() > 0) {
                        // Centres on the first POI at zoom 16, which overrides the span set by
                        // zoomToSpan above.
                        LatLng latLng = convertToLatLng(poiResult.getPois().get(0).getLatLonPoint());
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                    }
                } else {
                    toast("抱歉，未检索到数据");
                }
            }
        } else {
            toast("抱歉，未检索到数据");
        }
    }

    /**
     * 点转经纬坐标
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    @Override
    public void onCalculateRouteFailure(int i) {
        toast("路线规划失败");
    }

    /**
     * Reads the path from the inherited mAMapNavi after a calculation finishes and draws it on the
     * shared overlay.
     */
    @Override
    public void onCalculateRouteSuccess() {
        AMapNaviPath naviPath = mAMapNavi.getNaviPath();
        if (naviPath == null) {
            return;
        }
        // 获取路径规划线路，显示到地图上
        mRouteOverLay.setAMapNaviPath(naviPath);
        mRouteOverLay.addToMap();

    }

    /**
     * Requests a driving route with a single start and end, no waypoints and strategy 0. The
     * outcome arrives later through onCalculateRouteSuccess or onCalculateRouteFailure, so false
     * here only means the request was not accepted.
     */
    private void calculateDriveRoute(LatLng start, LatLng end) {
        mStartPoints.clear();
        mEndPoints.clear();
        NaviLatLng mNaviStart = new NaviLatLng(start.latitude, start.longitude);
        NaviLatLng mNaviEnd = new NaviLatLng(end.latitude, end.longitude);
        mStartPoints.add(mNaviStart);
        mEndPoints.add(mNaviEnd);
        boolean isSuccess = mAMapNavi.calculateDriveRoute(mStartPoints, mEndPoints,
                null, 0);
        if (!isSuccess) {
            toast("路线计算失败");
        }
    }

    /**
     * Scans every car marker. On a match it offers to follow that car, marks its label "已跟随" and
     * records its id. The label and id change as soon as the dialog opens, before the user
     * confirms. Returning false keeps the map's own click handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        for (int i = 0; i < markerList.size(); i++) {
            if (markerList.get(i).getId().equals(marker.getId())) {//点击当前车辆marker
                flowDialog = new ContentDialog(this, new flowCar(marker.getPosition()), "跟随", "是否跟随该车？", true);
                flowDialog.show();
                //other_title 中没有第一辆车的标签
                if (i > 0) {
                    other_title.get(i - 1).setText("已跟随");
                }
                flowCarId = data.get(i).getId();
            } else {
                // Runs once for each car marker that does not match, so tapping a non-car marker
                // such as a POI opens its info window.
                marker.showInfoWindow();
            }
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Built for each click, so its listener holds the clicked marker's position and title.
        contentDialog = new ContentDialog(this, new navListener(nowLatLng, marker.getPosition(), marker.getTitle()), "设置终点", "是否设置该点为终点", true);
        contentDialog.show();
    }

    /**
     * Collects every suggested city's name, area code and adcode into one multi-line toast.
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        toast(infomation);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位间隔,单位毫秒
            mLocationOption.setInterval(10 * 1000);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }


    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Creates the adapter on the first load and only refreshes it afterwards, because the adapter
     * always reads the data field directly.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new MyAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // Drag-to-reorder is attached only when the logged-in account appears in memberIds, and only
        // once.
        for (int i = 0; i < memberIds.size(); i++) {
            if (memberIds.get(i) == Constant.loginModel.getId() && mItemTouchHelper == null) {
                recyclerView.setHasFixedSize(true);
                //声明Callback对象，并设置给ItemTouchHelper
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
                mItemTouchHelper = new ItemTouchHelper(callback);
                //将ItemTouchHelper关联到RecyclerView
                mItemTouchHelper.attachToRecyclerView(recyclerView);
            }
        }


    }

    /**
     * Shows one item per car and supports reordering by drag. During a drag the data list moves
     * step by step. When the item is released, ViewHolder.onItemClear compares the start position
     * with the final one and calls sortCar to persist the swap. The isFirst field here shadows the
     * activity's field of the same name.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements ItemTouchHelperAdapter {
        private int fromPosition;
        private int toPosition;
        /**
         * Starts true, so the first onItemMove of a drag records the start position in first;
         * onItemClear resets it.
         */
        private boolean isFirst = true;
        private int first;

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.nav_item_layout, null);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.num.setText(data.get(position).getNum() + "");

            // Position 0 is the leading car, so whichever car is dragged to the front takes the
            // orange style on the next bind.
            if (position == 0) {
                holder.img.setImageResource(R.mipmap.icon_car1);
                holder.num.setBackgroundResource(R.drawable.orange);
            } else {
                holder.img.setImageResource(R.mipmap.icon_car2);
                holder.num.setBackgroundResource(R.drawable.green);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onItemDismiss(int position) {

        }

        /**
         * Called for each step of a drag; data is reordered at once so the list and the order sent
         * to the server on the drop stay consistent.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            NavCarModel model = data.remove(fromPosition);
            data.add(toPosition, model);
            notifyItemMoved(fromPosition, toPosition);

            this.fromPosition = fromPosition;
            this.toPosition = toPosition;

            // Example: dragging from 2 to 0 moves in the steps 2→1 and 1→0, which leaves first =
            // 2, fromPosition = 1 and toPosition = 0.
            if (isFirst) {
                isFirst = false;
                first = fromPosition;
            }
        }

        /**
         * 调整位置后进行排序
         */
        private void sortCar() {
            // data is already reordered: the dragged car sits at toPosition, and the car whose
            // place it took is its neighbour on the side the drag came from.
            int fromId = data.get(toPosition).getId();
            // By the time sortCar runs, onItemClear has set fromPosition to the drag start. For
            // the drag 2→0 this gives fromId = data[0], the dragged car, and toId = data[1], the
            // car that used to be first.
            int toId = data.get(toPosition + (fromPosition < toPosition ? -1 : 1)).getId();

            dialog.setHint("正在交换");
            dialog.show();

            Http.sortCar(fromId, toId, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.i("交换车辆  == " + result);
                    boolean isSuccess = DataUtil.checkIsSuccess(result);
                    if (isSuccess) {
                        // On success the list is reloaded, which also rebuilds markers, labels and
                        // the id strings in the new order.
                        getCarData();
                    } else {
                        toast("交换失败");
                        // Undoes the drag.
                        NavCarModel model = data.remove(toPosition);
                        data.add(fromPosition, model);
                        notifyItemMoved(toPosition, fromPosition);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    toast("交换失败");
                    // Moves the car straight back from toPosition to fromPosition, undoing the
                    // whole drag rather than only its last step.
                    NavCarModel model = data.remove(toPosition);
                    data.add(fromPosition, model);
                    notifyItemMoved(toPosition, fromPosition);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    dialog.dismiss();
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

            @ViewInject(R.id.nav_item_car)
            private ImageView img;
            @ViewInject(R.id.nav_item_num)
            private TextView num;

            public ViewHolder(View itemView) {
                super(itemView);
                // xUtils fills img and num from the item view.
                x.view().inject(this, itemView);
            }

            //状态开始改变
            @Override
            public void onItemSelected() {
                itemView.setBackgroundColor(Color.LTGRAY);
            }

            //状态结束改变
            @Override
            public void onItemClear() {
                // Clears the highlight and arms the adapter to record the start of the next drag.
                itemView.setBackgroundColor(0);
                isFirst = true;

                // Example: a drag from 2 to 0 leaves first = 2 and toPosition = 0, so the two
                // differ and a sort request is sent.
                if (first != toPosition) {//只有位置更换后才进行排序更换
                    fromPosition = first;
                    first = toPosition;//不移动就放下时不再发送
                    sortCar();
                }
            }
        }
    }

    /**
     * Click handler of the set-destination dialog. It keeps the start position, the tapped point
     * and its title as they were when the info window was clicked.
     */
    private class navListener implements View.OnClickListener {
        private String address;
        private LatLng startLatLng;
        private LatLng endLatLng;

        public navListener(LatLng startLatLng, LatLng endLatLng, String address) {
            this.startLatLng = startLatLng;
            this.endLatLng = endLatLng;
            this.address = address;
        }

        @Override
        public void onClick(View v) {
            Marker endMarker = aMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end)));
            endMarker.setPosition(endLatLng);

            // Stored so that onActivityResult can recalculate the route to this point after
            // guidance returns.
            destinationLatLng = endLatLng;
            contentDialog.dismiss();

            Intent intent = new Intent(NavActivity.this, NavGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("start", startLatLng);
            bundle.putParcelable("end", endLatLng);
            intent.putExtras(bundle);
            // The REQUEST_CODE_NAV_FIRST request code makes onActivityResult restart guidance
            // unless the user ended it.
            goToOtherClass(intent, ActivityRestCode.REQUEST_CODE_NAV_FIRST);

            //延迟发送目的地信息
            Handler handler = new Handler();
            // Sends the destination one second later, and only if the service is bound by then;
            // otherwise it is logged and not sent.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    //确保连接后配置信息
                    if (isStart && binder != null) {
                        //发送终点信息
                        String destinantion = "目的地-" + address + " 设置成功";

                        // Converted back with gdToBd so that receivers can apply bdToGd, as
                        // MessageBackReciver does.
                        LatLng bdLatLng = Utils.gdToBd(endLatLng.latitude, endLatLng.longitude);

                        JSONObject object = new JSONObject();
                        object.put("address", destinantion);
                        object.put("lat", bdLatLng.latitude);
                        object.put("lng", bdLatLng.longitude);

                        binder.sendMessage(destinationMessage(object.toJSONString()));
                    } else {
                        LogUtil.i("长连接失败");
                    }
                }
            }, 1000);
        }
    }

    //跟随车辆
    private class flowCar implements View.OnClickListener {
        private LatLng latLng;

        public flowCar(LatLng latLng) {
            this.latLng = latLng;
        }

        @Override
        public void onClick(View v) {
            isFlow = true;
            flowDialog.dismiss();
            Intent intent = new Intent(NavActivity.this, NavGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("start", nowLatLng);
            bundle.putParcelable("end", latLng);
            intent.putExtras(bundle);
            goToOtherClass(intent, ActivityRestCode.REQUEST_CODE_NAV);
        }
    }

    //生成发送目的地的socket消息
    private String destinationMessage(String destination) {
        JSONObject object = new JSONObject();
        object.put("from", "jk_" + Constant.loginModel.getId());
        object.put("to", idList);
        object.put("cmd", "DES");
        object.put("msg", destination);

        return object.toJSONString();
    }

    //生成上传经纬度的socket消息
    private String setPosMessage(String latLng) {
        JSONObject object = new JSONObject();
        object.put("from", "jk_" + Constant.loginModel.getId());
        object.put("to", carString);
        object.put("id", carId);
        object.put("msg", latLng);
        object.put("cmd", "SETPOS");
        object.put("code", Constant.loginModel.getId());

        return object.toString();
    }

    //获取车队中的所有车的坐标
    private String getPosMessage() {
        JSONObject object = new JSONObject();
        object.put("from", "jk_" + Constant.loginModel.getId());
        object.put("code", carId);
        object.put("cmd", "GETPOS");

        return object.toJSONString();
    }

    /**
     * Hands the binder to the activity and opens the isStart gate used by the location upload and
     * the delayed destination send.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (SocketService.MyBinder) service;
            isStart = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Both actions carry the socket payload as JSON in the "data" extra; null payloads are
     * ignored.
     */
    private BroadcastReceiver MessageBackReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            String message = intent.getStringExtra("data");

            LogUtil.i("广播消息  ==  " + message);
            if (message != null) {
                if (action.equals("com.branezo.des_ACTION")) {//有人设置终点了
                    LogUtil.i("设置目的地" + message);

                    // A destination message puts an end marker on the map and shows its address in
                    // the notice bar. Missing or malformed fields are caught and printed, so no
                    // marker is added.
                    JSONObject object = JSON.parseObject(message);
                    JSONObject msg = object.getJSONObject("msg");

                    try {
                        String address = msg.getString("address");
                        double lat = msg.getDouble("lat");
                        double lng = msg.getDouble("lng");
                        LatLng latLng = Utils.bdToGd(NavActivity.this, lat, lng);

                        Marker endMarker = aMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end)));
                        endMarker.setPosition(latLng);

                        nav_voice.setImageResource(R.mipmap.icon_vioce_pre);
                        nav_notice.setVisibility(View.VISIBLE);
                        nav_notice.setText(address);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("com.branezo.getpos_ACTION")) {
                    LogUtil.i("更新车辆在地图上的位置" + message);
                    // Replaces the stored positions with the reply's msg array. Each entry moves
                    // the marker at the same index, so the reply order must match the order of
                    // data.
                    carLatLngModels = JSON.parseArray(JSON.parseObject(message).getString("msg"), CarLatLngModel.class);

                    for (int i = 0; i < carLatLngModels.size(); i++) {
                        LatLng latLng = Utils.bdToGd(NavActivity.this, carLatLngModels.get(i).getLat(), carLatLngModels.get(i).getLng());

                        markerList.get(i).setPosition(latLng);
                    }
                }
            }
        }
    };
}
