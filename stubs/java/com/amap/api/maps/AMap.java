// 替身：高德地图 SDK 的 com.amap.api.maps.AMap（地图对象）。不画地图，只做应用用到的事：
// 视角（默认北京）、标记列表（每个标记是地图视图里可点击的子视图，带一个隐藏的信息窗）、
// 定位图层（setMyLocationEnabled 激活/停用 LocationSource）、点击地图与视角变化回调。
// animateCamera 的回调在主线程稍后送出。只含应用调用的成员。
package com.amap.api.maps;

import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** 地图上的标记，按添加顺序 */
    public final List<Marker> markers = new ArrayList<>();
    /** 定位图层最近收到的位置 */
    public Location myLocation;

    private final ViewGroup container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private MyLocationStyle myLocationStyle;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private boolean loaded;
    private OnMapLoadedListener onMapLoadedListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    public AMap(ViewGroup container) {
        this.container = container;
    }

    void loaded() {
        if (loaded) return;
        loaded = true;
        if (onMapLoadedListener != null) onMapLoadedListener.onMapLoaded();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The style is kept but never used, so nothing is drawn with it.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setLocationSource(LocationSource source) {
        this.locationSource = source;
    }

    /**
     * A location that reaches the listener is only stored in myLocation, while the SDK also draws
     * it on the map.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                }
            });
        } else {
            locationSource.deactivate();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The camera jumps at once, and each listener method fires once, later, on the main thread.
     * The SDK animates the move and sends onCameraChange repeatedly while it runs.
     */
    public void animateCamera(final CameraUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                camera = update.position;
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(camera);
                    onCameraChangeListener.onCameraChangeFinish(camera);
                }
            }
        });
    }

    /**
     * The SDK reports the tapped coordinate, not the camera center.
     */
    public void setOnMapClickListener(final OnMapClickListener listener) {
        // 点地图空白处即点在当前视角中心
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onMapClick(camera.target);
            }
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.onMapLoadedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    /**
     * Marker views are stacked as plain children and options.position is ignored, and a missing
     * icon gives an empty image. The SDK draws each marker at its coordinate, with a default pin
     * when no icon is given.
     */
    public final Marker addMarker(MarkerOptions options) {
        View view;
        if (options.icon != null && options.icon.view != null) {
            view = options.icon.view;
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        } else {
            ImageView image = new ImageView(container.getContext());
            if (options.icon != null && options.icon.resId != 0) image.setImageResource(options.icon.resId);
            view = image;
        }
        if (options.title != null) view.setContentDescription(options.title);
        TextView info = null;
        if (options.title != null || options.snippet != null) {
            info = new TextView(container.getContext());
            info.setText(options.snippet == null ? options.title
                    : options.title == null ? options.snippet : options.title + "\n" + options.snippet);
            info.setBackgroundColor(Color.WHITE);
            info.setTextColor(Color.BLACK);
            info.setVisibility(View.GONE);
        }
        final Marker marker = new Marker(options, view, info, markers);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 监听器返回 false 时按默认处理：显示信息窗
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
            }
        });
        container.addView(view);
        if (info != null) {
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            });
            container.addView(info);
        }
        return marker;
    }
}
