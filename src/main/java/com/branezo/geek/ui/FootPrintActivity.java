/*
 * Composes and publishes a footprint for one photo whose URL arrives as the "imageUrl" intent
 * extra. A single location fix fills in the address, city and coordinates on start. The label and
 * address pickers return through onActivityResult, and the address picker can override the
 * location fix. Publishing checks the inputs, uploads the image, then posts the footprint JSON
 * built from the uploaded URL. One progress dialog spans both requests.
 */
package com.branezo.geek.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.branezo.dialog_library.ProgressDialog;
import com.branezo.geek.MyApplication;
import com.branezo.geek.R;
import com.branezo.geek.base.BaseActivity;
import com.branezo.geek.constant.ActivityRestCode;
import com.branezo.geek.constant.Constant;
import com.branezo.geek.http.DataUtil;
import com.branezo.geek.http.Http;
import com.branezo.geek.util.LogUtil;
import com.branezo.geek.util.Utils;
import com.branezo.geek.view.AlwaysMarqueeTextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements AMapLocationListener so the location client can deliver its fix straight to
 * onLocationChanged.
 */
@ContentView(R.layout.activity_footprint)
public class FootPrintActivity extends BaseActivity implements AMapLocationListener {

    @ViewInject(R.id.include_title_tv_left)
    private Button btnLeft;
    @ViewInject(R.id.include_title_tv_right)
    private Button btnRight;
    @ViewInject(R.id.include_title_tv_title)
    private AlwaysMarqueeTextView tvTitle;
    @ViewInject(R.id.include_title_va_left)
    private ViewAnimator vaLeft;
    @ViewInject(R.id.include_title_va_right)
    private ViewAnimator vaRight;
    @ViewInject(R.id.tv_footprint_label)
    private TextView tvLabel;
    @ViewInject(R.id.iv_footprint)
    private ImageView mImageView;
    @ViewInject(R.id.tv_footprint_address)
    private TextView tvAddress;
    @ViewInject(R.id.et_footprint)
    private EditText etContent;


    /**
     * Path or URL of the photo, used both for the preview and as the upload source.
     */
    private String strImageUrl;
    private String strLabel;
    private String strAddress;
    /**
     * Label id from the label picker, sent as "lid". It is -1 if the picker returns no id, and 0
     * before any label is picked.
     */
    private int tagId;
    /**
     * Set by the location fix or by the address picker, whichever reports last.
     */
    private double lat;
    private double lng;
    /**
     * Coordinates of the chosen label. They stay 0 until a label is picked, and sendFoot takes
     * lab_lat == 0 to mean there is no distance to compute.
     */
    private double lab_lat;
    private double lab_lng;
    private String city;
    private String imgUrl;
    /**
     * Created per publish attempt. It is dismissed on upload failure, or in the release request's
     * onFinished.
     */
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initView, which binds the preview image from it.
        strImageUrl = getIntent().getStringExtra("imageUrl");

        // Location is started before the views are filled. The fix arrives later through
        // onLocationChanged, which writes tvAddress.
        location();
        initView();
    }

    private void initView() {
        // Switches both title-bar slots to their second child so the text buttons set below are
        // the ones shown.
        vaLeft.setDisplayedChild(1);
        vaRight.setDisplayedChild(1);
        btnLeft.setText("取消");
        btnRight.setText("发布");
        tvTitle.setText("编辑足迹");
        x.image().bind(mImageView, strImageUrl, MyApplication.imageOptions);
    }


    @Event({R.id.ll_footprint_label,
            R.id.ll_footprint_address,
            R.id.include_title_tv_left,
            R.id.include_title_tv_right})
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.ll_footprint_label:
                // The label picker is started for a result, and its reply is handled in
                // onActivityResult under REQUEST_CODE_LABEL.
                goToOtherClass(LabelActivity.class, ActivityRestCode.REQUEST_CODE_LABEL);
                break;
            case R.id.ll_footprint_address:
                // The map picker's reply is handled under REQUEST_CODE_ADDRESS and overrides the
                // address, coordinates and city from the location fix.
                goToOtherClass(MapActivity.class, ActivityRestCode.REQUEST_CODE_ADDRESS);
                break;
            case R.id.include_title_tv_left:
                exit();
                break;
            case R.id.include_title_tv_right:
                upImage();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("requestCode == " + requestCode + "    resultCode  ==   " + resultCode);
        // Both the request code and the result code must equal the same constant. Any other reply,
        // including a cancelled one, is ignored.
        if (resultCode == ActivityRestCode.REQUEST_CODE_LABEL && requestCode == ActivityRestCode.REQUEST_CODE_LABEL) {
            strLabel = data.getStringExtra("tag");
            tvLabel.setText(strLabel);
            tagId = data.getIntExtra("tagId", -1);
            lab_lat = data.getDoubleExtra("lat", 0);
            lab_lng = data.getDoubleExtra("lng", 0);
        } else if (resultCode == ActivityRestCode.REQUEST_CODE_ADDRESS && requestCode == ActivityRestCode.REQUEST_CODE_ADDRESS) {
            strAddress = data.getStringExtra("address");
            lat = data.getDoubleExtra("lat", 0);
            lng = data.getDoubleExtra("lng", 0);
            city = data.getStringExtra("city");
            LogUtil.i("回调 == " + city + "     " + strAddress);
            tvAddress.setText(strAddress);
        }
    }

    /**
     * Held in fields so onDestroy can release the client.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    private void location() {
        // 初始化定位
        locationClient = new AMapLocationClient(getApplicationContext());
        // 初始化定位参数
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        locationClient.setLocationListener(this);
        // Requests one fix only, so onLocationChanged is expected once per start rather than
        // repeatedly.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only an error code of 0 counts as a valid fix. On failure, the address stays empty until
        // the user picks one.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            city = aMapLocation.getCity();
            strAddress = aMapLocation.getAddress();
            // Removes the joined province and city text from the full address. For example, with
            // province "P" and city "C", "PCRoad 5" becomes "Road 5". This is done only when both
            // parts are non-empty.
            if (aMapLocation.getProvince().length() > 0 && aMapLocation.getCity().length() > 0) {
                strAddress = strAddress.replace(aMapLocation.getProvince() + aMapLocation.getCity(), "");
            }
            lat = aMapLocation.getLatitude();
            lng = aMapLocation.getLongitude();
            tvAddress.setText(strAddress);
        } else {
            LogUtil.i("定位失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        Utils.removeActivity(this);
    }

    /**
     * Checks the inputs in order (description, label, address) and stops at the first one missing,
     * with a toast. The upload starts only when all three are present.
     */
    private void upImage() {
        // etContent.length() is the length of its current text, so a blank description stops here.
        if (etContent.length() == 0) {
            toast("说点什么吧");
        } else if (tvLabel.length() == 0) {
            toast("请选择线路标签");
        } else if (strAddress == null || strAddress.length() == 0) {
            toast("请选择拍摄地址");
        } else {
            // The dialog is a field so both the upload and the release callbacks can dismiss it.
            dialog = new ProgressDialog(this);
            dialog.setHint("正在发布");
            dialog.show();
            Http.upPicture(strImageUrl, new Callback.CacheCallback<String>() {
                @Override
                public boolean onCache(String result) {
                    return false;
                }

                @Override
                public void onSuccess(String result) {
                    LogUtil.i("上传图片 == " + result);
                    // The upload reply is parsed directly rather than through
                    // DataUtil.checkIsSuccess. Its "err" field decides success.
                    boolean isSuccess = JSONObject.parseObject(result).getString("err").equals("") ? true : false;
                    if (isSuccess) {
                        JSONObject object = JSONObject.parseObject(result);
                        // The uploaded image's URL comes back in "msg". sendFoot sends it as both
                        // "logo" and the photo's "url".
                        imgUrl = object.getString("msg");
                        // The dialog stays open on this path. sendFoot's onFinished dismisses it.
                        sendFoot();
                    } else {
                        String error = DataUtil.getErrorMsg(result);
                        toast(error);
                        dialog.dismiss();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.i("上传图片 == " + ex);
                    toast("发布失败");
                    dialog.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }


    /**
     * Builds the release body from the fields that location, the pickers and the upload have set,
     * and posts it. A successful release closes the activity.
     */
    private void sendFoot() {
        float distance;
        // Without a picked label, the distance is sent as 0.
        if (lab_lat == 0) {
            distance = 0;
        } else {
            // Measures the straight-line distance in metres from the converted current point to
            // the label point and rounds it to two decimals. For example, 1234.567 m becomes
            // 1234.57.
            distance = new BigDecimal(AMapUtils.calculateLineDistance(Utils.gdToBd(lat, lng), new LatLng(lab_lat, lab_lng))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        }

        // The same converted point is sent at the top level and in the photo entry, so the two
        // always agree.
        LatLng newLat = Utils.gdToBd(lat, lng);

        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject arrayObject = new JSONObject();
        object.put("mid", Constant.loginModel.getId());
        object.put("logo", imgUrl);
        object.put("address", strAddress);
        object.put("city", city);
        object.put("desc", etContent.getText().toString());
        object.put("lid", tagId);
        // Converts metres to kilometres. For example, 1234.57 is sent as about 1.23457.
        object.put("distance", distance * 0.001);
        object.put("lat", newLat.latitude);
        object.put("lng", newLat.longitude);

        // The single "photos" entry repeats the address, city and coordinates, and adds the label
        // name and today's date.
        arrayObject.put("url", imgUrl);
        arrayObject.put("address", strAddress);
        arrayObject.put("city", city);
        arrayObject.put("name", strLabel);
        arrayObject.put("time", getTime());
        arrayObject.put("lat", newLat.latitude);
        arrayObject.put("lng", newLat.longitude);
        array.add(arrayObject);
        object.put("photos",array);

        // The user stays on the screen after a failure, so publishing can be retried.
        Http.releaseFoot(object,new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.i("发布足迹 == " + result);
                boolean isSuccess = DataUtil.checkIsSuccess(result);
                if (isSuccess) {
                    toast("发布成功");
                    exit();
                } else {
                    String error = DataUtil.getErrorMsg(result);
                    toast(error);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i("发布足迹 == " + ex);
                toast("发布失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Dismisses the dialog after both success and error.
                dialog.dismiss();
            }
        });


    }

    /**
     * Gives only the current date, formatted in the device's default time zone.
     */
    private String getTime(){

        // The pattern has a trailing space, so the string ends with a space after the day.
        SimpleDateFormat    formatter    =   new SimpleDateFormat("yyyy-MM-dd ");
        Date curDate    =   new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

}
