/*
 * Keeps track of every marker this app draws on a Baidu map, grouped by marker type, so markers
 * can be added, removed and highlighted by type instead of clearing the whole map. Callers get the
 * single instance from getInstance, add markers with addMarker or addMarkers, and take them off
 * with removeMarker or removeTypeOfMarkers. Each added marker is stored both in a per-type list
 * and in a marker-to-info map, and the click listener reads that map to route a tap to the marker
 * type's own onMarkerClick. A private listener object handles the numbered search-result markers
 * and remembers which one is highlighted, so its icon can be swapped back later.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import android.util.Log;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MarkerInfoEntity;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.BaseMarkerType;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.FavoritedPoiMarkerType;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.GlobalEyeMarkerType;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.IndexMarkerType;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.MyCarMarkerType;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.UserMarkerType;
import cn.sh.changxing.mobile.mijia.utils.ResourceUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作用：地图添加、删除、高亮mark管理按。
 * <p>
 * 使用方法：可以直接调用以下接口
 * 删除按类型删除所有mark：removeTypeOfMarkers
 * 删除按对象删除单个mark：removeMarker
 * 按类型添加所有mark：addMarkers
 * 添加单个mark：addMarker
 * 获得当前所有mark数目：getCountOfTypeOfMarkers
 * <p/>
 * 注：请勿直接调用map.clear()方法，防止没有清楚干净。请使用相应的接口方法。
 * <p/>
 * 可扩展:
 * 1.在UserMarkerType中扩展新类型，在initMarkerTypePic中初始化对应的ICON
 * 2.修改addMarkers和addMarker中UserMarkerType和BaseMarkerType处理逻辑
 * 3.修改getMarkerOptions选择对应的图标
 */
public class MarkerManagerLogic {

    /**
     * Single shared instance, created lazily by getInstance. The search-list listener below calls
     * back into the manager through this field, which is always set before any instance method can
     * run because the constructor is private.
     */
    private static MarkerManagerLogic mMarkManagerLogic;

    private final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * 页面的mark集合
     */
    private HashMap<BaseMarkerType, List<Marker>> mMapMarks = new HashMap<>();
    /**
     * 地图mark的相关内容
     */
    private Map<Marker, MarkerInfoEntity> mMarkerEntities = new HashMap<>();

    /**
     * 每种mark的最大数量
     */
    private final static int MAX_SIZE_OF_ONE_TYPE_MARKER = 600;
    /**
     * Cap on numbered search-result markers: addMarkerContainIndex draws at most this many, one
     * per entry of the index icon arrays.
     */
    private final static int MAX_INDEX_MARKER_SIZE = 10;

    // 以下为实际使用了的mark图标
    private BitmapDescriptor mIconMapPoi = null;
    private BitmapDescriptor mIconFavorite = null;
    private BitmapDescriptor mIconGlobalEye = null;
    private BitmapDescriptor mIconMyCar = null;

    /**
     * Private, so the only instance comes from getInstance; the four shared icons are decoded once
     * here and reused by getMarkerOptions for every marker.
     */
    private MarkerManagerLogic() {
        initMarkerTypePic();
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized MarkerManagerLogic getInstance() {
        if (mMarkManagerLogic == null) {
            mMarkManagerLogic = new MarkerManagerLogic();
        }
        return mMarkManagerLogic;
    }

    /**
     * Replaces the numbered search-result markers with the given list and focuses the first one; a
     * null list leaves the map unchanged.
     */
    public void showSearchListMarker(BaiduMap baiduMap, List<PoiInfoEx> datas) {
        mIMarkerListInMapImpl.showMarker(baiduMap, datas);
    }

    public void removeSearchListMarker() {
        mIMarkerListInMapImpl.removeMarker();
    }

    /**
     * position indexes the MARKER_INDEX_POI list in insertion order, which follows the order of
     * the list passed to showSearchListMarker, and must be below the number of markers drawn.
     */
    public void highlightSelectMarker(BaiduMap baiduMap,
            int position) {
        mIMarkerListInMapImpl.highlightSelectMarker(baiduMap, position);
    }

    public void clearSelectMarkerFocus() {
        mIMarkerListInMapImpl.clearFocusMarker();
    }

    /**
     * 巡游检索列表标记实现
     */
    private IMarkerListInMapListener mIMarkerListInMapImpl = new IMarkerListInMapListener() {
        /**
         * 记住之前高亮的index
         */
        private int highlightIndex = -1;

        // The remembered index is reset before the old markers go. Otherwise step 1 of
        // highlightSelectMarker would put a normal icon on whichever new marker sits at the old
        // index, or fail if fewer markers were added. The old markers are removed here, so
        // addMarkers is told not to delete them again, and an empty list adds nothing, which makes
        // the count check skip the highlight.
        @Override
        public void showMarker(BaiduMap baiduMap, List<PoiInfoEx> datas) {
            if (datas != null) {

                // 每次添加新的mark的时候，将之前的高亮置空
                highlightIndex = -1;
                
                // 首先清楚所有标记
                mMarkManagerLogic.removeTypeOfMarkers(
                        UserMarkerType.MARKER_INDEX_POI);

                // 然后添加标记
                mMarkManagerLogic.addMarkers(baiduMap, datas,
                        UserMarkerType.MARKER_INDEX_POI, false);
                
                //默认第一个点为focus状态
                if (getCountOfTypeOfMarkers(UserMarkerType.MARKER_INDEX_POI) > 0) {
                    // Index 0 is the first result; highlighting it also moves the map to it.
                    highlightSelectMarker(baiduMap, 0);
                }
            }
        }

        @Override
        public void removeMarker() {
            mMarkManagerLogic.removeTypeOfMarkers(
                    UserMarkerType.MARKER_INDEX_POI);
            // Cleared so a later highlight does not try to restore an icon on a removed marker.
            highlightIndex = -1;
        }

        // Swaps icons using two parallel resource arrays indexed by marker position. For example,
        // with highlightIndex 2 and position 5, marker 2 gets normal icon 2, and marker 5 gets
        // focus icon 5 and is raised above the others. highlightIndex then becomes 5 and the map
        // recentres on marker 5. The list fetched here is null if no MARKER_INDEX_POI marker was
        // ever cached, so callers check the count first, as showMarker does.
        @Override
        public void highlightSelectMarker(BaiduMap baiduMap, int position) {
            List<Marker> currShowingMarkers = mMapMarks
                    .get(UserMarkerType.MARKER_INDEX_POI);

            int[] iconNomals = ResourceUtils
                    .getIntArrayRescId(EnvInfo.getInstance().getAppContext(),
                            R.array.marker_index_nomal_icon);
            int[] iconFocus = ResourceUtils.getIntArrayRescId(EnvInfo
                    .getInstance().getAppContext(),
                    R.array.marker_index_focus_icon);

            BitmapDescriptor bitmapDescriptor = null;
            Marker mark4Highlight = null;
            // 1.去除之前高亮的mark
            if (highlightIndex >= 0) {
                mark4Highlight = currShowingMarkers.get(highlightIndex);
                bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(iconNomals[highlightIndex]);
                mark4Highlight.setIcon(bitmapDescriptor);
            }

            // 2.提升将要高亮的mark
            Marker mark = currShowingMarkers.get(position);

            // The loop only acts when i equals position, so its effect is the same as handling
            // that one marker directly.
            for (int i = 0; i < currShowingMarkers.size(); i++) {
                if (i == position) {
                    mark.setToTop();
                    bitmapDescriptor = BitmapDescriptorFactory
                            .fromResource(iconFocus[position]);
                    mark.setIcon(bitmapDescriptor);
                    highlightIndex = position;
                }
            }
            
            // Recentres the map on the newly focused marker through the adapter's jumpMapLocation.
            BdLbsManagerAdapter bdLbsAdapert = BdLbsManagerAdapter.getInstance();
            bdLbsAdapert.jumpMapLocation(baiduMap, mark.getPosition());
        }

        // Restores the normal icon on the focused marker, if any, without moving the map, then
        // forgets the index so the next highlight has nothing to restore.
        @Override
        public void clearFocusMarker() {
            List<Marker> currShowingMarkers = mMapMarks
                    .get(UserMarkerType.MARKER_INDEX_POI);
            
            int[] iconNomals = ResourceUtils
                    .getIntArrayRescId(EnvInfo.getInstance().getAppContext(),
                            R.array.marker_index_nomal_icon);

            BitmapDescriptor bitmapDescriptor = null;
            Marker mark4Highlight = null;
            // 1.去除之前高亮的mark
            if (highlightIndex >= 0) {
                mark4Highlight = currShowingMarkers.get(highlightIndex);
                bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(iconNomals[highlightIndex]);
                mark4Highlight.setIcon(bitmapDescriptor);
            }
                
            highlightIndex = -1;
        }
    };

    /**
     * Returns 0 for a type that has never had markers cached, and also after its list has been
     * emptied by a removal.
     */
    public synchronized int getCountOfTypeOfMarkers(BaseMarkerType markType) {
        int count = 0;

        if (mMapMarks.containsKey(markType)) {
            List<Marker> markerList = mMapMarks.get(markType);
            count = markerList.size();
        }

        return count;
    }

    /**
     * 清除所有标记
     */
    public synchronized void clear() {
        // Only empties the two bookkeeping maps; there is no Marker.remove() call here, so nothing
        // is taken off the map itself.
        mMapMarks.clear();
        mMarkerEntities.clear();
    }

    /**
     * 删除marker
     * 
     * @param markType
     * @param descMarker
     * @return
     */
    public synchronized boolean removeMarker(BaseMarkerType markType,
            Marker descMarker) {
        boolean result = false;

        if (mMapMarks.containsKey(markType)) {
            List<Marker> markerList = mMapMarks.get(markType);

            Marker selectMarker = null;
            // A marker matches when its latitude and longitude are exactly equal (double ==) to
            // those of descMarker, so descMarker may be a different Marker object at the same
            // point; only the first match is removed.
            for (Marker marker : markerList) {
                if (marker.getPosition().latitude == descMarker.getPosition().latitude
                        && marker.getPosition().longitude == descMarker
                                .getPosition().longitude) {
                    selectMarker = marker;
                    break;
                }
            }

            if (selectMarker != null) {
                markerList.remove(selectMarker);
                // Wrapped so a failure while taking the overlay off the map does not escape; the
                // marker is already out of the list by then.
                try {
                    selectMarker.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // True whenever the type has a list, even if no marker matched; false only when the
            // type was never cached.
            result = true;
        }

        return result;
    }

    /**
     * 删除一组类型的Mark
     *
     * @param markType
     * @return
     */
    public synchronized boolean removeTypeOfMarkers(BaseMarkerType markType) {
        boolean result = false;

        // Takes every marker of the type off the map, tolerating failures on single markers. It
        // then empties the list but keeps the key, so the type's count becomes 0 and result is
        // true; an unknown type returns false.
        if (mMapMarks.containsKey(markType)) {
            List<Marker> markerList = mMapMarks.get(markType);
            for (Marker marker : markerList) {
                try {
                    marker.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            markerList.clear();
            result = true;
        }

        return result;
    }

    /**
     * 一组类型的Mark，开始标记，清除之前的标记
     *
     * @param baiduMap
     * @param descMarkers
     * @param markType
     * @param isDelPrevMarker
     * @return
     */
    public synchronized boolean addMarkers(BaiduMap baiduMap,
            List<PoiInfoEx> descMarkers, BaseMarkerType markType,
            boolean isDelPrevMarker) {
        boolean result = false;

        // A null or empty list returns false before anything is removed, even when isDelPrevMarker
        // is true.
        if (descMarkers == null || descMarkers.size() == 0) {
            return result;
        }

        if (isDelPrevMarker) {
            deleteTypeOfMarkers(markType);
        }

        // 对于多个mark的类型添加
        if (markType instanceof IndexMarkerType) {
            addMarkerContainIndex(baiduMap, descMarkers);
        } else {
            for (PoiInfoEx descMarker : descMarkers) {
                OverlayOptions oOptions = getMarkerOptions(markType,
                        descMarker.location);
                // addOverlay returns the created overlay, which is cast to Marker because the
                // options are MarkerOptions.
                Marker marker = (Marker) (baiduMap.addOverlay(oOptions));

                // 将标号和数据添加进集合
                addMarkerToCache(markType, marker, descMarker, null);
            }
        }
        // True once the loop finishes; markers dropped by the per-type cap in addMarkerToCache do
        // not change it.
        result = true;

        return result;
    }

    /**
     * 单个mark添加，isDelPrevMarker=true，则先删除之前标志，再进入新的标志。
     *
     * @param baiduMap
     * @param poiInfo
     * @param type
     * @param isDelPrevMarker
     * @param tag
     * @return
     */
    public synchronized boolean addMarker(BaiduMap baiduMap, PoiInfoEx poiInfo,
            BaseMarkerType type, boolean isDelPrevMarker, Object tag) {
        boolean result = false;

        // A null poiInfo returns false and leaves existing markers untouched, even when
        // isDelPrevMarker is true.
        if (poiInfo == null) {
            result = false;
        } else {
            if (isDelPrevMarker) {
                deleteTypeOfMarkers(type);
            }

            OverlayOptions options = getMarkerOptions(type, poiInfo.location);
            Marker marker = (Marker) baiduMap.addOverlay(options);
            // tag is stored on the marker's MarkerInfoEntity, which the click listener hands to
            // the type's onMarkerClick.
            addMarkerToCache(type, marker, poiInfo, tag);
            result = true;
        }

        return result;
    }
    
    /**
     * Unsynchronized overload that passes a null tag; the five-argument version it calls takes the
     * lock.
     */
    public boolean addMarker(BaiduMap baiduMap, PoiInfoEx poiInfo,
            BaseMarkerType type, boolean isDelPrevMarker) {
        return addMarker(baiduMap, poiInfo, type, isDelPrevMarker, null);
	}

    /**
     * 添加包含index的mark,用于全局巡游结果标号显示:默认只显示前10个检索结果
     *
     * @param baiduMap
     * @param descMarkers
     */
    private boolean addMarkerContainIndex(BaiduMap baiduMap,
            List<PoiInfoEx> descMarkers) {
        // Any exception, such as an icon array shorter than the count, ends the loop early.
        // Markers drawn so far are kept and the method still returns true.
        try {
            int[] iconNomals = ResourceUtils
                    .getIntArrayRescId(EnvInfo.getInstance().getAppContext(),
                            R.array.marker_index_nomal_icon);

            // Takes the smaller of 10 and the list size: 25 results draw markers 0 to 9, and 4
            // results draw markers 0 to 3.
            int maxIndexMarkerSize = MAX_INDEX_MARKER_SIZE >= descMarkers
                    .size() ? descMarkers.size() : MAX_INDEX_MARKER_SIZE;

            BitmapDescriptor bitmapDescriptor = null;
            for (int i = 0; i < maxIndexMarkerSize; i++) {
                bitmapDescriptor = BitmapDescriptorFactory
                        .fromResource(iconNomals[i]);

                OverlayOptions oOptions = new MarkerOptions()
                        .position(descMarkers.get(i).location).icon(bitmapDescriptor)
                        .draggable(false);
                Marker marker = (Marker) baiduMap.addOverlay(oOptions);

                // 将标号和数据添加进集合
                addMarkerToCache(UserMarkerType.MARKER_INDEX_POI, marker,
                        descMarkers.get(i), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Taps reach the marker types' handlers only once this listener is set on the BaiduMap.
     */
    public BaiduMap.OnMarkerClickListener getOnMarkerClickListener() {
        return mOnMarkerClickListener;
    }

    private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            // A marker that was never cached, or whose entity was dropped by clear(), has no
            // entity and only logs a warning.
            MarkerInfoEntity markerInfoEntity = getMarkerEntityByMarker(marker);
            if (markerInfoEntity != null) {
                markerInfoEntity.getUserMarkerType().onMarkerClick(
                        markerInfoEntity);
            } else {
                Log.w(this.getClass().getSimpleName(),
                        "Can not found marker in MarkerEntities which marker=["
                                + marker.toString() + "], MarkerEntities.size()=["
                                + mMarkerEntities.size() + "]");
            }
            // Returns false for found and unfound markers alike.
            return false;
        }
    };

    /**
     * 返回当前marker的相关信息
     * 
     * @param marker
     * @return
     */
    private MarkerInfoEntity getMarkerEntityByMarker(Marker marker) {
        MarkerInfoEntity markerInfoEntity = null;
        // Returns null for a null marker or when nothing has been cached; the lookup uses the
        // Marker itself as the map key.
        if (marker != null && mMarkerEntities.size() != 0) {
            markerInfoEntity = mMarkerEntities.get(marker);
        }
        return markerInfoEntity;
    }

    /**
     * 删除一组类型的Mark
     *
     * @param markType
     * @return
     */
    private boolean deleteTypeOfMarkers(BaseMarkerType markType) {
        // Unsynchronized twin of removeTypeOfMarkers, used inside addMarker and addMarkers, which
        // already hold the lock. It returns false only for an unknown type; any other exception is
        // swallowed and true is returned.
        try {
            if (!mMapMarks.containsKey(markType)) {
                return false;
            }

            List<Marker> markerList = mMapMarks.get(markType);
            for (Marker marker : markerList) {
                try {
                    marker.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            markerList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private void addMarkerToCache(BaseMarkerType markType, Marker marker,
            PoiInfoEx poiInfo, Object tag) {
        try {
            // 增加到集合保存
            List<Marker> markerList = null;
            // The list is created on first use and stored back on every call, which is how a type
            // first appears in mMapMarks.
            if (mMapMarks.containsKey(markType)) {
                markerList = mMapMarks.get(markType);
            } else {
                markerList = new ArrayList<Marker>();
            }

            // Per-type cap of 600: the 601st marker of a type is taken off the map again and never
            // cached, so it is neither shown nor tracked.
            if (markerList.size() < MAX_SIZE_OF_ONE_TYPE_MARKER) {
                markerList.add(marker);

                MarkerInfoEntity markerInfoEntity = new MarkerInfoEntity(
                        markType, poiInfo);
                markerInfoEntity.setTag(tag);
                
                mMarkerEntities.put(marker, markerInfoEntity);
            } else {
                try {
                    marker.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.w(LOG_TAG, "max marker added,add fail...");
            }
            mMapMarks.put(markType, markerList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据markType，获取不同的Mark图标样式
     *
     * @param markType
     * @param latLng
     * @return
     */
    private OverlayOptions getMarkerOptions(BaseMarkerType markType,
            LatLng latLng) {
        // Any type other than the three checked falls back to mIconMapPoi.
        BitmapDescriptor bitmapDescriptor = mIconMapPoi;
        if (markType instanceof FavoritedPoiMarkerType) {
            bitmapDescriptor = mIconFavorite;
        } else if (markType instanceof GlobalEyeMarkerType) {
            bitmapDescriptor = mIconGlobalEye;
        } else if (markType instanceof MyCarMarkerType) {
            bitmapDescriptor = mIconMyCar;
        }

        OverlayOptions oOptions = new MarkerOptions().position(latLng)
                .icon(bitmapDescriptor).draggable(false);
        return oOptions;
    }

    /**
     * Called once from the constructor; each descriptor is shared by all markers of its type.
     */
    private void initMarkerTypePic() {
        mIconMapPoi = BitmapDescriptorFactory
                .fromResource(R.drawable.pic_mark_poi_bg);
        mIconFavorite = BitmapDescriptorFactory
                .fromResource(R.drawable.pic_mark_favorited_addr_bg);
        mIconGlobalEye = BitmapDescriptorFactory
                .fromResource(R.drawable.pic_mark_global_eyes_bg);
        mIconMyCar = BitmapDescriptorFactory
                .fromResource(R.drawable.pic_mark_my_car_bg);
    }

}
