/*
 * Lets the user pick a place on an AMap map and hands it back to the calling activity as address,
 * latitude, longitude and city. Each finished camera move reaches onCameraChangeFinish, which
 * reverse-geocodes the new map centre. onRegeocodeSearched then rebuilds the list with a centre
 * entry at index 0 followed by nearby POIs, and updates the picked address, city and latlng. The
 * one-shot location fix, a map tap, a list row tap and a keyword search all move the camera, so
 * the list and the picked values are refreshed through that same reverse geocode. isFirst and
 * selectedPosition decide whether a result takes the new centre's address or keeps a tapped row's
 * snippet.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity itself is the map click, camera, map-loaded, geocode, POI search and list listener,
 * and the location source; only the location client gets the separate locationListener field.
 */
@ContentView(R.layout.activity_map)
public class MapActivity extends BaseActivity implements AdapterView.OnItemClickListener, LocationSource, AMap.OnMapClickListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    /**
     * The map view must get every lifecycle call the activity gets; onCreate, onSaveInstanceState,
     * onPause, onResume and onDestroy forward them.
     */
    @ViewInject(R.id.mapView)
    private MapView mMapView;
    private AMap aMap;

    /**
     * The picked point sent back by map_right, always in AMap LatLng form; while it is null,
     * map_right does nothing and the screen stays open.
     */
    private LatLng latlng;
    /**
     * Picked address text: the formatted address of a geocoded point, or the snippet of a tapped
     * POI row.
     */
    private String address;
    /**
     * City of the last reverse geocode that updated the selection, or its province when the city
     * is empty; it also scopes the keyword search.
     */
    private String city;
    @ViewInject(R.id.map_listView)
    private ListView listView;

    /**
     * Exists only between activate and deactivate; deactivate destroys it and sets it back to
     * null.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Map listener handed over in activate; the location callback passes fixes to it only while it
     * is set.
     */
    private OnLocationChangedListener mListener;
    private boolean isFirstLoc = true;
    @ViewInject(R.id.map_et)
    private EditText map_et;

    /**
     * Rows shown in the list, with the centre entry always at index 0 after a geocode; the adapter
     * holds this same list object.
     */
    private List<PoiItem> data = new ArrayList<>();

    private MyAdapter adapter;
    private ProgressDialog progressDialog;
    private PoiSearch poiSearch;
    /**
     * The latest keyword query; onPoiSearched compares each result's query with it so that results
     * of older searches do not move the camera.
     */
    private PoiSearch.Query query;
    /**
     * True until the first geocode result is taken as the selection; map_sure sets it again so the
     * geocode after a search selects the new centre.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map view is created before init asks it for the map.
        mMapView.onCreate(savedInstanceState);
        init();
    }

    @Event({R.id.map_back, R.id.map_right, R.id.map_sure})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_back:
                exit();
                break;
            case R.id.map_right:
                // Nothing has been picked yet, so the button is ignored.
                if (latlng == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("address", address);
                intent.putExtra("lat", latlng.latitude);
                intent.putExtra("lng", latlng.longitude);
                intent.putExtra("city", city);
                // The caller receives ActivityRestCode.REQUEST_CODE_ADDRESS as the result code and
                // reads the four extras.
                setResult(ActivityRestCode.REQUEST_CODE_ADDRESS, intent);
                exit();
                break;
            case R.id.map_sure:
                // Set before searching so that the centre reached by the search result overrides
                // any tapped row.
                isFirst = true;
                keySearch();
                break;
        }
    }

    /**
     * Styling and the location layer are applied only while aMap is still null; the click, camera
     * and load listeners, the geocoder and the list listener are set on every call.
     */
    private void init() {
        if (aMap == null) {
            aMap = mMapView.getMap();
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_instructions));
            // A transparent accuracy circle fill and stroke leave only the icon on screen.
            myLocationStyle.radiusFillColor(getResources().getColor(R.color.transparent));
            myLocationStyle.strokeColor(getResources().getColor(R.color.transparent));
            myLocationStyle.strokeWidth(5f);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
            // Turning the layer on makes the map call activate, which starts locating.
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        }
        aMap.setOnMapClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapLoadedListener(this);
        // The geocoder must exist before onMapLoaded, because that callback sends the first query
        // through poiNearby.
        mSearch = new GeocodeSearch(this);
        mSearch.setOnGeocodeSearchListener(this);
        listView.setOnItemClickListener(this);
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
        // Stopping location here destroys the client and sets it to null, so a later activate
        // builds a new one.
        deactivate();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The location layer is turned off before the map view is destroyed.
        aMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // After onPause has run deactivate, the client is already null, so this check skips it.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position indexes data directly, so row 0 is the centre entry.
        PoiItem item = data.get(position);
        // Index 0 is the "[位置]" centre entry. Any other index tells onRegeocodeSearched to keep
        // this row's address and take city and point at the row's place.
        selectedPosition = position;
        // The tap sets latlng and address at once, so map_right returns this POI even before the
        // geocode comes back.
        LatLng nowLatLng = convertToLatLng(item.getLatLonPoint());
        latlng = nowLatLng;
        address = item.getSnippet();

        LogUtil.i("城市 == " + city + "    address ==   " + address + "      == " + item.getCityName() + "    item.getProvinceName() == " + item.getProvinceName());
        // Only the highlight changes here; the rows are rebuilt later by the geocode.
        adapter.upSelect(position);

        // When the animation finishes, onCameraChangeFinish runs a new reverse geocode and the
        // list is rebuilt. Only selectedPosition and the adapter highlight carry the tap over.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(nowLatLng, 16));
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener first means a fix that arrives late is not passed to the map.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is built only when none exists; a second activate while one is running only
        // replaces mListener.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(locationListener);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix only: the camera is centred once, and it does not follow the user after
            // that.
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 定位监听
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (mListener != null && aMapLocation != null) {
                // Only error code 0 moves the map; any other code leaves the map and the picked
                // values unchanged.
                if (aMapLocation.getErrorCode() == 0) {
                    mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                    LatLng myLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // The animation ends in onCameraChangeFinish, which reverse-geocodes the
                    // located point and fills the list.
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16));
                    // Kept in AMap coordinates like every other assignment to latlng; the caller
                    // converts once when it posts.
                    latlng = myLatLng;
                }
            } else {
                toast("定位失败");
            }
        }
    };

    @Override
    public void onMapClick(LatLng latLng) {
        // The query uses cameraTarget, not the tapped point. The tapped point only moves the
        // camera. Relies on cameraTarget and latLonPoint from onMapLoaded.
        LogUtil.i("地图点击" + cameraTarget.latitude);
        // Writes into the shared latLonPoint object, which poiNearby then wraps in a new query.
        latLonPoint.setLatitude(cameraTarget.latitude);
        latLonPoint.setLongitude(cameraTarget.longitude);
        // When this animation finishes, onCameraChangeFinish sends a second geocode at the tapped
        // point.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        poiNearby(latLonPoint);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Stored so that onMapClick can query the last settled centre.
        cameraTarget = cameraPosition.target;
        latLonPoint.setLatitude(cameraTarget.latitude);
        latLonPoint.setLongitude(cameraTarget.longitude);
        poiNearby(latLonPoint);
    }

    /**
     * Map centre after the last finished camera move; onMapLoaded sets it first.
     */
    private LatLng cameraTarget;


    @Override
    public void onMapLoaded() {
        // The first query uses the initial camera centre, before any location fix arrives.
        cameraTarget = aMap.getCameraPosition().target;
        latLonPoint = new LatLonPoint(cameraTarget.latitude, cameraTarget.longitude);
        poiNearby(latLonPoint);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * Geocoder created in init; results arrive in onRegeocodeSearched.
     */
    private GeocodeSearch mSearch;
    /**
     * A single mutable point reused for every query; onMapLoaded creates it, and onMapClick and
     * onCameraChangeFinish overwrite its coordinates.
     */
    private LatLonPoint latLonPoint;

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only rCode 1000 touches the list or the selection; any other code shows a failure toast
        // and changes nothing.
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                data.clear();
                // The centre entry has the query point as its point and the formatted address as
                // its snippet, so its row shows that address.
                data.add(new PoiItem("[位置]", regeocodeResult.getRegeocodeQuery().getPoint(), "[位置]", regeocodeResult.getRegeocodeAddress().getFormatAddress()));
                List<PoiItem> info = regeocodeResult.getRegeocodeAddress().getPois();
                // Every POI gets the result's city name, or the province when the city string is
                // empty; for example, an empty city with a non-empty province gives every row the
                // province.
                for (int i = 0; i < info.size(); i++) {
                    String infoCity;
                    if (regeocodeResult.getRegeocodeAddress().getCity().length() == 0) {
                        infoCity = regeocodeResult.getRegeocodeAddress().getProvince();
                    } else {
                        infoCity = regeocodeResult.getRegeocodeAddress().getCity();
                    }
                    info.get(i).setCityName(infoCity);
                }
                data.addAll(info);
                // The adapter keeps its highlight index, so after a rebuild the same index marks
                // whatever row now sits there.
                setAdapter(data);
                if (isFirst) {
                    isFirst = false;
                    address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    if (regeocodeResult.getRegeocodeAddress().getCity().length() == 0) {
                        city = regeocodeResult.getRegeocodeAddress().getProvince();
                    } else {
                        city = regeocodeResult.getRegeocodeAddress().getCity();
                    }
                    // The query point is the camera centre that was geocoded, so latlng follows
                    // the map.
                    latlng = convertToLatLng(regeocodeResult.getRegeocodeQuery().getPoint());
                } else {
                    // With the centre entry selected, the selection follows the new centre.
                    // Otherwise address stays the tapped POI's snippet, city and latlng are
                    // refreshed at its point, and the centre entry (now that point) becomes the
                    // selection, so a later pan selects the new centre.
                    if (selectedPosition == 0) {
                        address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        if (regeocodeResult.getRegeocodeAddress().getCity().length() == 0) {
                            city = regeocodeResult.getRegeocodeAddress().getProvince();
                        } else {
                            city = regeocodeResult.getRegeocodeAddress().getCity();
                        }
                        // The centre entry is selected, so all three values track the new centre.
                        latlng = convertToLatLng(regeocodeResult.getRegeocodeQuery().getPoint());
                    } else {
                        ///选择地址
                        if (regeocodeResult.getRegeocodeAddress().getCity().length() == 0) {
                            city = regeocodeResult.getRegeocodeAddress().getProvince();
                        } else {
                            city = regeocodeResult.getRegeocodeAddress().getCity();
                        }
                        // city and latlng are refreshed at the tapped row's point, because the
                        // camera was animated there.
                        latlng = convertToLatLng(regeocodeResult.getRegeocodeQuery().getPoint());
                        selectedPosition = 0;
                        adapter.upSelect(0);

                    }
                }

                LogUtil.i("  address " + address + "      selectedPosition== " + selectedPosition + "     city == " + city);
            } else {
                // No formatted address: the list and the selection keep their previous contents.
                toast("周边暂无数据");
            }
        } else {
            toast("检索失败");
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The dialog is closed first, so it closes for every result code.
        progressDialog.dismiss();
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // Only the first POI of a result for the current query is used, and only to move
                // the camera; the geocode at the end of the move refreshes the list.
                if (result.getQuery().equals(query) && result.getPois() != null && !result.getPois().isEmpty()) {
                    LatLng latLng = convertToLatLng(result.getPois().get(0).getLatLonPoint());
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                } else {
                    toast("抱歉，未检索到数据");
                }
            }
        } else {
            toast("抱歉，未检索到数据");
        }
    }

    private void poiNearby(LatLonPoint latLonPoint) {
        // Asks for the address and nearby POIs within radius 200 of the point; the answer comes to
        // onRegeocodeSearched.
        mSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 200, "autonavi"));
    }

    private void keySearch() {
        // The keyboard is hidden even when the keyword is empty.
        Utils.closeKeyword(this, map_et);
        keyword = map_et.getText().toString();
        // An empty keyword starts no search and shows no dialog.
        if (keyword.length() != 0) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setHint("正在搜索");
            progressDialog.show();
            LogUtil.i("检索条件  == " + city + "    " + keyword);
            // The search is scoped to the last picked city, so it depends on an earlier geocode
            // having set city.
            query = new PoiSearch.Query(keyword, "", city);
            // First page of at most 15 results; only the first result is used.
            query.setPageSize(15);
            query.setPageNum(0);
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }


    private String keyword;

    /**
     * The first call creates the adapter and attaches it; later calls pass the same list object to
     * upData, which redraws it.
     */
    private void setAdapter(List<PoiItem> data) {
        if (adapter == null) {
            adapter = new MyAdapter(this, data);
            listView.setAdapter(adapter);
        } else {
            adapter.upData(data);
        }

    }

    /**
     * highlightPosition is the highlighted row. It starts at 0, so the centre entry is marked until a
     * tap.
     */
    private class MyAdapter extends BaseAdapter {

        private Context context;
        private List<PoiItem> data;
        private int highlightPosition;

        public MyAdapter(Context context, List<PoiItem> data) {
            this.context = context;
            this.data = data;
        }

        /**
         * Replaces the list reference and redraws; the highlight index is kept.
         */
        public void upData(List<PoiItem> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Redraws so that only the row at select shows the mark.
         */
        public void upSelect(int select) {
            this.highlightPosition = select;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public PoiItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, the row uses the list's default layout params.
                convertView = LayoutInflater.from(context).inflate(R.layout.baidu_item_place, null);
                holder = new ViewHolder();

                // xUtils fills the holder's annotated fields from the new row.
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PoiItem info = data.get(position);
            holder.place_name.setText(info.getTitle());
            holder.place_address.setText(info.getSnippet());
            if (highlightPosition == position) {
                holder.place_select.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so rows keep the same layout
                // whether or not they are selected.
                holder.place_select.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.place_name)
            private TextView place_name;
            @ViewInject(R.id.place_address)
            private TextView place_address;
            @ViewInject(R.id.place_select)
            private ImageView place_select;
        }
    }

    /**
     * Index of the last tapped row; 0 means the centre entry, and it returns to 0 once the geocode
     * for a tapped row has been handled.
     */
    private int selectedPosition = 0;

    /**
     * Copies latitude and longitude from the search point type into the map point type, with no
     * coordinate conversion.
     */
    public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }


}
