/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.BaiduMap（该 SDK 无法从任何仓库获得）。
 * 地图控制器：保存调用方设置的覆盖物、地图状态、定位数据和监听器并交还；MapView 上的点击按投影找到标注、
 * 底图地点或坐标，交给相应的监听器。
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 21;
    /** 点击位置离标注或地点在此像素内算点中 */
    private static final double HIT_RADIUS = 40;
    /** 初始中心：人民广场，缩放 12 级 */
    private static final MapStatus INITIAL_STATUS =
            new MapStatus(new LatLng(31.2376, 121.482), 12, 0, 0);

    private final MapView mMapView;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MapStatus mMapStatus = INITIAL_STATUS;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private boolean mMyLocationEnabled;
    private MyLocationData mLocationData;
    private MyLocationConfiguration mLocationConfiguration;
    private boolean mLoaded;

    private OnMapClickListener mOnMapClickListener;
    private OnMapLongClickListener mOnMapLongClickListener;
    private OnMapTouchListener mOnMapTouchListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnPolylineClickListener mOnPolylineClickListener;
    private OnMapStatusChangeListener mOnMapStatusChangeListener;
    private OnMapLoadedCallback mOnMapLoadedCallback;

    private float mDownX;
    private float mDownY;
    private long mDownTime;
    private boolean mDragging;
    private MapStatus mDownStatus;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        mMapView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        mMapView.invalidate();
    }

    void bringToTop(Overlay overlay) {
        int top = overlay.mZIndex;
        for (Overlay o : mOverlays) {
            top = Math.max(top, o.mZIndex);
        }
        mOverlays.remove(overlay);
        mOverlays.add(overlay);
        overlay.mZIndex = top;
        mMapView.invalidate();
    }

    public final void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        mMapView.invalidate();
    }

    public final MapStatus getMapStatus() {
        return mMapStatus;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        changeStatus(update.apply(mMapStatus, mMapView.getWidth(), mMapView.getHeight()));
    }

    /** 没有动画：立即到达新状态 */
    public final void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * durationMs is ignored and the status changes at once, while the Baidu map animates over that
     * time.
     */
    public final void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    /**
     * Start, change and finish reach the listener back to back in one call, whereas the Baidu map
     * reports them over the course of a gesture or animation.
     */
    private void changeStatus(MapStatus status) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, status.zoom));
        MapStatus newStatus = new MapStatus(status.target, zoom, status.rotate, status.overlook);
        OnMapStatusChangeListener listener = mOnMapStatusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(mMapStatus);
        }
        mMapStatus = newStatus;
        mMapView.invalidate();
        if (listener != null) {
            listener.onMapStatusChange(newStatus);
            listener.onMapStatusChangeFinish(newStatus);
        }
    }

    public final float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public final float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    /**
     * The type is only stored and nothing is drawn differently, while the Baidu map switches to
     * satellite imagery.
     */
    public final void setMapType(int type) {
        mMapType = type;
    }

    /**
     * Only stored; no traffic layer is drawn, unlike the Baidu map.
     */
    public final void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public final boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public final void setMyLocationData(MyLocationData data) {
        mLocationData = data;
        mMapView.invalidate();
    }

    public final MyLocationData getLocationData() {
        return mLocationData;
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mLocationConfiguration = configuration;
    }

    public final UiSettings getUiSettings() {
        return mUiSettings;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        mOnMapTouchListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public final void setOnPolylineClickListener(OnPolylineClickListener listener) {
        mOnPolylineClickListener = listener;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mOnMapStatusChangeListener = listener;
    }

    /** 地图已有大小时在主线程回调，否则等 MapView 有了大小再回调 */
    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mOnMapLoadedCallback = callback;
        if (mLoaded) {
            postLoaded();
        }
    }

    void onMapSized() {
        if (!mLoaded) {
            mLoaded = true;
            postLoaded();
        }
    }

    private void postLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnMapLoadedCallback != null) {
                    mOnMapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    List<Overlay> overlays() {
        return mOverlays;
    }

    /** MapView 的触摸：交给触摸监听器；拖动移动地图；轻点、长按按位置分发 */
    boolean onTouch(MotionEvent event) {
        if (mOnMapTouchListener != null) {
            mOnMapTouchListener.onTouch(event);
        }
        int width = mMapView.getWidth();
        int height = mMapView.getHeight();
        int slop = ViewConfiguration.get(mMapView.getContext()).getScaledTouchSlop();
        // Only one-finger drags move the map. There is no pinch zoom, rotation or tilt gesture,
        // all of which the Baidu map supports.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = event.getX();
            mDownY = event.getY();
            mDownTime = event.getEventTime();
            mDownStatus = mMapStatus;
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mUiSettings.mGesturesEnabled) {
                break;
            }
            if (mDragging || Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop) {
                mDragging = true;
                LatLng target = Projection.fromScreen(mDownStatus, width, height,
                        width / 2.0 - (event.getX() - mDownX), height / 2.0 - (event.getY() - mDownY));
                changeStatus(new MapStatus(target, mMapStatus.zoom, mMapStatus.rotate, mMapStatus.overlook));
            }
            break;
        case MotionEvent.ACTION_UP:
            if (mDragging) {
                break;
            }
            if (event.getEventTime() - mDownTime >= ViewConfiguration.getLongPressTimeout()) {
                if (mOnMapLongClickListener != null) {
                    mOnMapLongClickListener.onMapLongClick(
                            Projection.fromScreen(mMapStatus, width, height, event.getX(), event.getY()));
                }
            } else {
                tap(event.getX(), event.getY(), width, height);
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Polylines are never hit-tested here, so the polyline click listener is never called, unlike
     * on the Baidu map.
     */
    private void tap(float x, float y, int width, int height) {
        Marker hit = null;
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Marker && near(((Marker) overlay).mPosition, x, y, width, height)
                    && (hit == null || overlay.mZIndex >= hit.mZIndex)) {
                hit = (Marker) overlay;
            }
        }
        if (hit != null && mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(hit)) {
            return;
        }
        if (hit != null) {
            return;
        }
        if (mOnMapClickListener == null) {
            return;
        }
        for (Places.Place p : Places.all()) {
            if (near(p.point, x, y, width, height)) {
                mOnMapClickListener.onMapPoiClick(new MapPoi(p.name, p.point));
                return;
            }
        }
        mOnMapClickListener.onMapClick(Projection.fromScreen(mMapStatus, width, height, x, y));
    }

    private boolean near(LatLng point, float x, float y, int width, int height) {
        double[] p = Projection.toScreen(mMapStatus, width, height, point);
        return Math.hypot(p[0] - x, p[1] - y) <= HIT_RADIUS;
    }
}
