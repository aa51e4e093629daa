/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MapView（该 SDK 无法从任何仓库获得）。
 * 显示地图的普通视图：把标注、折线和定位点按投影画成简单的图形；触摸交给 BaiduMap。
 * 子视图与调用者所按序号取用的一致：0 为地图面，1 为左下角的标志图片。
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mScaleControlShown = true;
    private boolean mZoomControlsShown = true;
    private Point mScaleControlPosition;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xf2, 0xef, 0xe9));
        addView(new View(getContext()));
        ImageView logo = new ImageView(getContext());
        logo.setBackgroundColor(Color.GRAY);
        addView(logo, new LayoutParams(48, 16, Gravity.BOTTOM | Gravity.LEFT));
    }

    public final BaiduMap getMap() {
        return mMap;
    }

    public void onDestroy() {
        mMap.clear();
    }

    /** 替身的地图不在后台绘制，暂停与恢复时无事可做 */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * These three setters only store their values, and onDraw draws no scale bar or zoom buttons,
     * which the SDK's MapView shows and places on screen.
     */
    public void showScaleControl(boolean show) {
        mScaleControlShown = show;
    }

    public void showZoomControls(boolean show) {
        mZoomControlsShown = show;
    }

    public void setScaleControlPosition(Point position) {
        mScaleControlPosition = position;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mMap.onMapSized();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mMap.onTouch(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        MapStatus status = mMap.getMapStatus();
        int w = getWidth();
        int h = getHeight();
        for (Overlay overlay : mMap.overlays()) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                mPaint.setColor(line.mColor);
                mPaint.setStrokeWidth(line.mWidth);
                double[] prev = null;
                for (LatLng p : line.mPoints) {
                    double[] cur = Projection.toScreen(status, w, h, p);
                    if (prev != null) {
                        canvas.drawLine((float) prev[0], (float) prev[1], (float) cur[0], (float) cur[1], mPaint);
                    }
                    prev = cur;
                }
            } else if (overlay instanceof Marker) {
                double[] p = Projection.toScreen(status, w, h, ((Marker) overlay).mPosition);
                // Every marker is drawn as a fixed red circle and its icon is ignored, whereas the
                // SDK draws the marker's bitmap.
                mPaint.setColor(Color.rgb(0xe5, 0x39, 0x35));
                canvas.drawCircle((float) p[0], (float) p[1], 12, mPaint);
            }
        }
        MyLocationData loc = mMap.getLocationData();
        if (loc != null) {
            // Accuracy and direction are ignored here, while the SDK also draws an accuracy circle
            // around the location point.
            double[] p = Projection.toScreen(status, w, h, new LatLng(loc.latitude, loc.longitude));
            mPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
            canvas.drawCircle((float) p[0], (float) p[1], 10, mPaint);
        }
    }
}
