/*
 * Turns a list of LatLng points into map markers through OverlayManager and routes marker taps
 * back as point indexes. setData stores the list, and getOverlayOptions builds one MarkerOptions
 * per point, up to MAX_POI_SIZE, each tagged with its list index in a Bundle. onMarkerClick reads
 * that index back and hands it to onPoiClick, which a subclass overrides to react. If no data, or
 * an empty list, has been set, getOverlayOptions returns null rather than an empty list.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.entity;

import android.os.Bundle;

import cn.sh.changxing.mobile.mijia.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示poi的overlay,覆写onPoiClick回调可以处理结果点击
 */
public class PoiOverlay extends OverlayManager {

	/**
	 * Caps the marker count: for a 1500-point list only indexes 0 to 999 get markers.
	 */
	private static final int MAX_POI_SIZE = 1000;

	private List<LatLng> mPoiResult = null;

	/**
	 * 构造函数
	 * 
	 * @param baiduMap
	 *            该 PoiOverlay 引用的 BaiduMap 对象
	 */
	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	/**
	 * 设置POI数据
	 * 
	 * @param poiResult
	 *            设置POI数据
	 */
	public void setData(List<LatLng> poiResult) {
		this.mPoiResult = poiResult;
	}

	@Override
	public final List<OverlayOptions> getOverlayOptions() {
		if (mPoiResult == null || mPoiResult.isEmpty()) {
			return null;
		}
		List<OverlayOptions> markerList = new ArrayList<OverlayOptions>();

		int markeSize = 0;
		for (int i = 0; i < mPoiResult.size() && markeSize < MAX_POI_SIZE; i++) {
			++markeSize;
			Bundle bundle = new Bundle();
			// This "index" key is what onMarkerClick reads back to find the tapped point in
			// getPoiResult().
			bundle.putInt("index", i);
			OverlayOptions options = new MarkerOptions()
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_marker))
					.extraInfo(bundle).position(mPoiResult.get(i)).zIndex(5);
			markerList.add(options);
		}
		return markerList;
	}

	public List<LatLng> getPoiResult() {
		return mPoiResult;
	}

	/**
	 * Returns false by default; a subclass overrides it to handle the tapped point's index into
	 * getPoiResult().
	 */
	public boolean onPoiClick(int i) {
		return false;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		// Only markers held in the inherited mOverlayList are handled; taps on other markers, or
		// markers without extra info, return false.
		if (mOverlayList.contains(marker)) {
			if (marker.getExtraInfo() != null) {
				return onPoiClick(marker.getExtraInfo().getInt("index"));
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return false;
	}
}
