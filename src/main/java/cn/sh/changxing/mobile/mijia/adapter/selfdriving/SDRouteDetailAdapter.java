/*
 * Feeds a list that shows one route: a header row with figures, a picture and a map, one row per
 * stop, and an optional row of tips. When the header's map finishes loading, it drops one marker
 * per stop and starts a background thread. That thread asks the route search for a driving route
 * between each pair of neighbouring stops, one pair at a time, and blocks on a shared lock after
 * each request. onGetDrivingRouteResult draws the returned line, fits the camera once and wakes
 * the thread for the next pair. Stop pictures arrive separately through upateListData, which has
 * to run before any stop row is drawn.
 */
package cn.sh.changxing.mobile.mijia.adapter.selfdriving;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteMapActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRoutePicPreviewActivity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteTipEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ScenicEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ScenicImageEntity;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMap.OnPolylineClickListener;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine.DrivingStep;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption.DrivingPolicy;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the list adapter and as the route search listener, so each driving result comes
 * back into this same object.
 */
public class SDRouteDetailAdapter extends BaseAdapter implements OnGetRoutePlanResultListener {
    private Context mContex;
    /**
     * Supplies the stop list, route figures and tips; every row and the map thread read from it.
     */
    private GetRouteDetailResBodyEntity mDetailEntity;
    /**
     * Set only when row 0 is bound, so the map callbacks and onGetDrivingRouteResult depend on the
     * header having been drawn first.
     */
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private RoutePlanSearch mPlanSearch;
    /**
     * Flipped by each tap on the header's stop text to switch its line limit.
     */
    private boolean mShowAllScenic = false;
    private String mBkPic;

    /**
     * Stop coordinates in list order, rebuilt on every map load; used to fit the camera around all
     * stops.
     */
    private List<LatLng> mPoints = new ArrayList<LatLng>();
    /**
     * The two endpoints of the segment currently being searched, kept so a straight line can be
     * drawn if reading the route result throws.
     */
    private List<LatLng> mCurrentPlanPoints = new ArrayList<LatLng>();
    /**
     * Lock that the search thread waits on after each request and that onGetDrivingRouteResult
     * notifies.
     */
    private Object WaitAnswer = new Object();

    private static MyLogger logger = MyLogger.getLogger(SDRouteDetailAdapter.class.getSimpleName());

    private RelativeLayout bkLayout;
    /**
     * Set only through upateListData; stop rows read it for their pictures, so it must not be null
     * when they bind.
     */
    private List<ScenicEntity> mScenicList;
    /**
     * Fixed at construction; zero removes the tip row from the count.
     */
    private int mTipSize;
    /**
     * Three row kinds: route header at position 0, stops at 1..n, tips after them.
     */
    private static int VIEW_TYPE_COUNT = 3;
    private static int VIEW_TYPE_ROUTE = 0;
    private static int VIEW_TYPE_SCENIC = 1;
    private static int VIEW_TYPE_TIP = 2;
    /**
     * True from map load until the first driving result has fitted the camera, so the fit runs
     * once per load.
     */
    private boolean mMapLoaded = false;

    /**
     * Registers this object as the result listener right away. The entity's stop list must be
     * non-null, since getCount and getItemViewType read its size.
     */
    public SDRouteDetailAdapter(Context context, GetRouteDetailResBodyEntity entity, String bkPic) {
        this.mContex = context;
        mPlanSearch = RoutePlanSearch.newInstance();
        mPlanSearch.setOnGetRoutePlanResultListener(this);
        this.mDetailEntity = entity;
        this.mBkPic = bkPic;
        // A null tip list counts as zero tips.
        mTipSize = mDetailEntity.getRouteTipList() == null ? 0 : mDetailEntity.getRouteTipList().size();
    }

    @Override
    public int getCount() {
        // With 3 stops and 2 tips this gives 3 + 1 + 1 = 5 rows. With no tips it gives 4 rows.
        return mDetailEntity.getScenicList().size() + 1 + (mTipSize > 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound from the entity by position, so no item object is handed out.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 stops: position 0 is the route header, 1 to 3 are stops, and 4 is the tip row.
        return (position > 0) && (position <= mDetailEntity.getScenicList().size()) ? VIEW_TYPE_SCENIC
                : position > mDetailEntity.getScenicList().size() ? VIEW_TYPE_TIP : VIEW_TYPE_ROUTE;
    }

    /**
     * Inflates or reuses a view for the row's kind, keeps its image views in tags so recycled
     * views skip lookups, then binds data by position.
     */
    @Override
    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent) {

        LazyImageView bkImag = null;
        LazyImageView bkImagScenic1 = null;
        LazyImageView bkImagScenic2 = null;
        View view = null;
        int viewType = getItemViewType(position);
        if (convertView == null) {

            // A stop row caches two image views under keyed tags, so both can be found again when
            // the view is reused.
            if (viewType == VIEW_TYPE_SCENIC) {
                view = LayoutInflater.from(mContex).inflate(R.layout.item_sd_route_detail_scenic, parent, false);

                bkImagScenic1 = (LazyImageView) view.findViewById(R.id.sd_route_detail_scenic_pic_1);
                bkImagScenic2 = (LazyImageView) view.findViewById(R.id.sd_route_detail_scenic_pic_2);
                view.setTag(R.id.sd_route_detail_scenic_pic_1, bkImagScenic1);
                view.setTag(R.id.sd_route_detail_scenic_pic_2, bkImagScenic2);
            } else if (viewType == VIEW_TYPE_TIP) {
                // The tip row caches nothing, because its content is rebuilt on every bind.
                view = LayoutInflater.from(mContex).inflate(R.layout.item_sd_route_detail_tip, parent, false);
            } else {
                view = LayoutInflater.from(mContex).inflate(R.layout.item_sd_route_detail_info, parent, false);
                bkImag = (LazyImageView) view.findViewById(R.id.route_detail_bk_imag);
                view.setTag(bkImag);
            }
        } else {
            // The list reuses only views of the same kind returned by getItemViewType, so the cast
            // tag types match.
            view = convertView;
            if (viewType == VIEW_TYPE_SCENIC) {
                bkImagScenic1 = (LazyImageView) view.getTag(R.id.sd_route_detail_scenic_pic_1);
                bkImagScenic2 = (LazyImageView) view.getTag(R.id.sd_route_detail_scenic_pic_2);
            } else if (viewType == VIEW_TYPE_ROUTE) {
                bkImag = (LazyImageView) view.getTag();
            }
        }

        // Binding row 0 replaces mMapView and mBaiduMap and installs fresh map listeners each time
        // the header is drawn.
        if (position == 0) {

            bkLayout = (RelativeLayout) view.findViewById(R.id.sd_route_detail_pic_layout);
            RelativeLayout bkScenicLayout = (RelativeLayout) view.findViewById(R.id.sd_route_detail_scenic_list_layout);
            final TextView scenics = (TextView) view.findViewById(R.id.sd_route_detail_pic_scenic);
            TextView summary = (TextView) view.findViewById(R.id.sd_route_detail_summary);
            TextView km = (TextView) view.findViewById(R.id.sd_route_detail_km_text);
            TextView day = (TextView) view.findViewById(R.id.sd_route_detail_day_text);
            TextView count = (TextView) view.findViewById(R.id.sd_route_detail_scenic_count_text);

            mMapView = (MapView) view.findViewById(R.id.sd_route_detail_bmapView);
            mMapView.showZoomControls(false);

            // Loads the header picture by its ID and shows the default drawable until it arrives.
            bkImag.loadImageById(mBkPic,R.drawable.pic_default,false);

            bkScenicLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The first tap sets the flag and limits the text to one line. The next tap
                    // clears it and allows up to 100 lines.
                    if (mShowAllScenic) {
                        mShowAllScenic = false;
                        scenics.setMaxLines(100);
                    } else {
                        mShowAllScenic = true;
                        scenics.setMaxLines(1);
                    }
                }
            });

            mBaiduMap = mMapView.getMap();
            mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    // Arms the one-time camera fit that the first driving result performs.
                    mMapLoaded = true;
                    logger.i("SDRouteDetailAdapter  地图加载完成回调////");
                    // 清空原有标注点
                    mPoints = new ArrayList<LatLng>();
                    // Coordinates arrive as strings; a non-numeric value makes Double.parseDouble
                    // throw here.
                    ArrayList<ScenicEntity> senicList = mDetailEntity.getScenicList();
                    int size = senicList.size();
                    for (int i = 0; i < size; i++) {
                        Location location = senicList.get(i).getScenicLocation();
                        LatLng p = new LatLng(Double.parseDouble(location.getLat()), Double.parseDouble(location.getLon()));
                        mPoints.add(p);
                        OverlayOptions markOptions;
                        // zIndex i stacks later stops above earlier ones where markers overlap.
                        markOptions = new MarkerOptions().position(p).zIndex(i)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pic_sd_route_map_icon));
                        Marker marker = (Marker) mBaiduMap.addOverlay(markOptions);
                        // The stop index stored on the marker is read back by the marker click
                        // listener.
                        Bundle data = new Bundle();
                        data.putInt("index", i);
                        marker.setExtraInfo(data);
                    }

                    // Searches run off the UI thread because the loop blocks between requests.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // 逐段请求百度驾车路线规划接口
                            int size = mPoints.size();
                            // For n stops the loop makes n - 1 requests. With 3 stops it searches
                            // 0 to 1, then 1 to 2.
                            if (size > 1) {
                                if (mPoints.size() == 2) {
                                    size = 2;
                                }
                                for (int i = 0; i < size; i++) {

                                    // The last stop has no next stop, so the loop ends there.
                                    if (i == size - 1) {
                                        break;
                                    }
                                    LatLng fromLatLng = new LatLng(Double.parseDouble(mDetailEntity.getScenicList().get(i)
                                            .getScenicLocation().getLat()), Double.parseDouble(mDetailEntity.getScenicList().get(i)
                                            .getScenicLocation().getLon()));
                                    LatLng toLatLng = new LatLng(Double.parseDouble(mDetailEntity.getScenicList().get(i + 1)
                                            .getScenicLocation().getLat()), Double.parseDouble(mDetailEntity.getScenicList().get(i + 1)
                                            .getScenicLocation().getLon()));

                                    // 保存需要规划的两个点,画线用
                                    mCurrentPlanPoints.clear();
                                    mCurrentPlanPoints = new ArrayList<LatLng>();
                                    // These two points form the fallback straight line for this
                                    // segment.
                                    mCurrentPlanPoints.add(fromLatLng);
                                    mCurrentPlanPoints.add(toLatLng);

                                    DrivingRoutePlanOption option = new DrivingRoutePlanOption();
                                    PlanNode fromNode = PlanNode.withLocation(fromLatLng);
                                    PlanNode toNode = PlanNode.withLocation(toLatLng);
                                    option.from(fromNode).to(toNode).policy(DrivingPolicy.ECAR_DIS_FIRST);

                                    // The request is issued while holding the lock, so the
                                    // callback's synchronized block cannot notify until wait has
                                    // released it.
                                    synchronized (WaitAnswer) {
                                        mPlanSearch.drivingSearch(option);
                                        try {
                                            // Resumes when onGetDrivingRouteResult notifies. An
                                            // interrupt is only printed, and the loop goes on to
                                            // the next pair.
                                            WaitAnswer.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else if (mPoints.size() == 1) {

                                // With one stop no search is made, so the camera is fitted here
                                // instead of in onGetDrivingRouteResult. With zero stops nothing
                                // is done.
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (LatLng latlng : mPoints) {
                                    builder.include(latlng);
                                }
                                LatLngBounds latlngBounds = builder.build();
                                // 设置地图中心点
                                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(),
                                        mMapView.getHeight());
                                // 移动到中心点
                                mBaiduMap.animateMapStatus(u);
                            }
                        }
                    }).start();
                }
            });

            scenics.setText(mDetailEntity.getRouteTtrip());
            summary.setText(ToDBC(mDetailEntity.getRouteSummary()));
            // The mileage string is parsed and rounded by getRound. For example "123.5" shows as
            // "124公里".
            km.setText(String.valueOf(getRound(Double.parseDouble(mDetailEntity.getRouteMileage()))) + "公里");
            day.setText(mDetailEntity.getRouteDuration() + "天");
            count.setText(String.valueOf(String.valueOf(mDetailEntity.getScenicList().size())) + "个");
            // 地图点击事件处理
            mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
                /**
                 * 地图内 Poi 单击事件回调函数
                 * 
                 * @param poi
                 *            点击的 poi 信息
                 */
                @Override
                public boolean onMapPoiClick(MapPoi poi) {
                    return false;
                }

                /**
                 * 地图单击事件回调函数
                 * 
                 * @param latLng
                 *            点击的地理坐标
                 */
                @Override
                public void onMapClick(LatLng latLng) {

                    // A tap on the map opens the route map screen without a stop index.
                    Intent intent = new Intent(mContex, SDRouteMapActivity.class);
                    intent.putParcelableArrayListExtra("SCENIC_LIST", mDetailEntity.getScenicList());
                    intent.putExtra("ROUTEID_TO_MAP", mDetailEntity.getRouteId());
                    mContex.startActivity(intent);
                }
            });

            // 覆盖物中点击事件处理
            mBaiduMap.setOnPolylineClickListener(new OnPolylineClickListener() {
                @Override
                public boolean onPolylineClick(Polyline polyline) {
                    Intent intent = new Intent(mContex, SDRouteMapActivity.class);
                    intent.putParcelableArrayListExtra("SCENIC_LIST", mDetailEntity.getScenicList());
                    intent.putExtra("ROUTEID_TO_MAP", mDetailEntity.getRouteId());
                    mContex.startActivity(intent);
                    return false;
                }
            });

            mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker makle) {
                    Bundle data = makle.getExtraInfo();
                    Intent intent = new Intent(mContex, SDRouteMapActivity.class);
                    intent.putParcelableArrayListExtra("SCENIC_LIST", mDetailEntity.getScenicList());
                    intent.putExtra("ROUTEID_TO_MAP", mDetailEntity.getRouteId());
                    // Passes the stop index stored on the marker, or -1 if the marker carries
                    // none.
                    intent.putExtra("index", data.getInt("index", -1));
                    mContex.startActivity(intent);
                    return false;
                }
            });
        } else if ((position > 0) && (position <= mDetailEntity.getScenicList().size())) {

            RelativeLayout scenicLayout = (RelativeLayout) view.findViewById(R.id.sd_route_detail_scenic_name_layout);
            TextView scenicsName = (TextView) view.findViewById(R.id.sd_route_detail_scenic_name);
            TextView scenicsSummary = (TextView) view.findViewById(R.id.sd_route_detail_scenic_summary);
            LinearLayout tripLayout = (LinearLayout) view.findViewById(R.id.sd_route_detail_scenic_trip_layout);

            // The listener is rebuilt on every bind so that a recycled view opens its current
            // stop, at index position - 1.
            scenicLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContex, SDRouteMapActivity.class);
                    intent.putParcelableArrayListExtra("SCENIC_LIST", mDetailEntity.getScenicList());
                    intent.putExtra("ROUTEID_TO_MAP", mDetailEntity.getRouteId());
                    intent.putExtra("index", position - 1);
                    mContex.startActivity(intent);
                }
            });

            // Only the first stop row shows the trip layout; hiding it on other rows also resets
            // recycled views.
            if (position == 1) {
                tripLayout.setVisibility(View.VISIBLE);
            } else {
                tripLayout.setVisibility(View.GONE);
            }

            // Text comes from the entity's stop list while pictures come from mScenicList at the
            // same index, so both lists need the same order.
            scenicsName.setText(mDetailEntity.getScenicList().get(position - 1).getScenicName());
            scenicsSummary.setText(ToDBC(mDetailEntity.getScenicList().get(position - 1).getScenicSummary()));

            // The first picture needs at least one image. Otherwise the view is made INVISIBLE,
            // keeping its space, and its listener is cleared so a recycled view cannot open the
            // previous stop's pictures.
            if ((mScenicList.get(position - 1) != null) && (mScenicList.get(position - 1).getScenicImageList() != null)
                    && (mScenicList.get(position - 1).getScenicImageList().size() > 0)) {
                bkImagScenic1.setVisibility(View.VISIBLE);
                bkImagScenic1.loadImageById(mScenicList.get(position - 1).getScenicImageList().get(0).getScenicImageID(),R.drawable.pic_default,false);
                bkImagScenic1.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
                        intent.putStringArrayListExtra("IMAGE_LIST",
                                getItemPicList(mScenicList.get(position - 1).getScenicImageList()));
                        // Passes 1 for the first picture and 2 for the second, with the list built
                        // by getItemPicList.
                        intent.putExtra("IMAGE_INDEX",1);
                        mContex.startActivity(intent);
                    }
                });
            } else {
                bkImagScenic1.setVisibility(View.INVISIBLE);
                bkImagScenic1.setOnClickListener(null);
            }

            // The second picture needs at least two images; the else branch resets recycled state
            // the same way.
            if ((mScenicList.get(position - 1) != null) && (mScenicList.get(position - 1).getScenicImageList() != null)
                    && (mScenicList.get(position - 1).getScenicImageList().size() > 1)) {
                bkImagScenic2.setVisibility(View.VISIBLE);
                bkImagScenic2.loadImageById(mScenicList.get(position - 1).getScenicImageList().get(1).getScenicImageID(),R.drawable.pic_default,false);
                bkImagScenic2.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContex, SDRoutePicPreviewActivity.class);
                        intent.putStringArrayListExtra("IMAGE_LIST",
                                getItemPicList(mScenicList.get(position - 1).getScenicImageList()));
                        intent.putExtra("IMAGE_INDEX", 2);
                        mContex.startActivity(intent);
                    }
                });
            } else {
                bkImagScenic2.setVisibility(View.INVISIBLE);
                bkImagScenic2.setOnClickListener(null);
            }
        } else if (position > mDetailEntity.getScenicList().size()) {
            LinearLayout tipLayout = (LinearLayout) view.findViewById(R.id.sd_route_detail_tip_layout);
            TextView title = (TextView) view.findViewById(R.id.sd_route_detail_tip_title);
            // Clears everything and re-adds only the title, so repeated binds do not stack copies
            // of the tips.
            tipLayout.removeAllViews();
            tipLayout.addView(title);
            for (int j = 0; j < mDetailEntity.getRouteTipList().size(); j++) {
                // Inflates one text item per tip, in list order.
                LinearLayout tipTxtLayout = (LinearLayout) LayoutInflater.from(mContex).inflate(
                        R.layout.item_sd_route_detail_tip_item, parent, false);

                TextView tipItem = (TextView) tipTxtLayout.findViewById(R.id.sd_route_detail_tip_text);
                tipItem.setText(ToDBC(mDetailEntity.getRouteTipList().get(j).getRouteTip()));
                tipLayout.addView(tipTxtLayout);
            }
        }

        return view;
    }

    /**
     * Stores the picture data and logs each image ID per stop. Each stop's image list must be
     * non-null here, since its size is read. The final notify redraws the rows with their
     * pictures.
     */
    public void upateListData(List<ScenicEntity> list) {
        this.mScenicList = list;
        for (int i = 0; i < list.size(); i++) {
            logger.d("zzzzzzzzzzzzzzzzzzz--------------ssssssssssss");
            for (int j = 0; j < list.get(i).getScenicImageList().size(); j++) {
                logger.d("i = " + i + "---j  = " + j + "-----id:" + list.get(i).getScenicImageList().get(j).getScenicImageID());
            }
            logger.d("zzzzzzzzzzzzzzzzzzz--------------eeeeeeeeeeeee");
        }
        notifyDataSetChanged();
    }

    /**
     * Maps each image ID to the cache path that EnvInfo returns, keeping the images' order.
     */
    public ArrayList<String> getItemPicList(List<ScenicImageEntity> entityList) {
        ArrayList<String> picPathList = new ArrayList<String>();
        for (ScenicImageEntity e : entityList) {
            picPathList.add(EnvInfo.getInstance().getCacheFilePath(e.getScenicImageID()));
        }
        return picPathList;
    }

    /**
     * Only driving searches are issued, so walking results are ignored.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingResult) {
    }

    /**
     * Transit results are ignored for the same reason.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitResult) {
    }

    /**
     * Runs once per segment request. It draws that segment, fits the camera on the first result
     * after a map load, and always wakes the waiting thread.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {

        // A failed or missing result shows a message and draws no line for that segment.
        if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR)) {
            Toast.makeText(mContex, "没有相关的路径规划", Toast.LENGTH_SHORT).show();
        }
        if ((result != null) && (result.error == SearchResult.ERRORNO.NO_ERROR)) {
            try {
                // 取第一条路线的所有分段，拼接各段入口、途经点和出口
                List<LatLng> setpPoints = new ArrayList<LatLng>();
                // Uses the first route line and chains each step's entrance, its way points and
                // its exit into one point list.
                List<DrivingStep> drivingStepList = result.getRouteLines().get(0).getAllStep();
                for (DrivingStep step : drivingStepList) {
                    List<LatLng> pints = step.getWayPoints();
                    setpPoints.add(step.getEntrance().getLocation());
                    for (LatLng latlng : pints) {
                        setpPoints.add(latlng);
                    }
                    setpPoints.add(step.getExit().getLocation());
                }
                // Draws the road-following line at width 6.
                OverlayOptions ooPolyline = new PolylineOptions().width(6).color(0xFF81D8A6).points(setpPoints);
                mBaiduMap.addOverlay(ooPolyline);
            } catch (Exception e) {
                // 异常情况下，显示直接连线
                OverlayOptions ooPolyline = new PolylineOptions().width(8).color(0xFF81D8A6).points(mCurrentPlanPoints);
                // If reading the route throws, for example because the list of route lines is
                // empty, it falls back to a straight line between the segment's two endpoints at
                // width 8.
                mBaiduMap.addOverlay(ooPolyline);
            }
        }
        // 地图生命周期阶段,视图绘制完毕,显示所有覆盖物
        if (mMapLoaded) {
            // Clearing the flag makes later segment results skip the fit.
            mMapLoaded = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latlng : mPoints) {
                builder.include(latlng);
            }
            // The bounds cover the stop points, not the drawn route line.
            LatLngBounds latlngBounds = builder.build();
            // 设置地图中心点
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(), mMapView.getHeight());
            // 移动到中心点
            mBaiduMap.animateMapStatus(u);
        }
        // The notify runs on every path, including failures; without it the search thread would
        // wait forever and later segments would never be requested.
        synchronized (WaitAnswer) {
            WaitAnswer.notify();
        }
    }

    /**
     * Input must be non-null. Character 12288 becomes 32, and characters from 65281 to 65374 are
     * shifted down by 65248, for example 65281 becomes 33 and 65374 becomes 126. All other
     * characters are unchanged.
     */
    public String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if ((c[i] > 65280) && (c[i] < 65375))
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * Rounds half away from zero to a whole number: 12.5 gives "13", 12.49 gives "12" and -2.5
     * gives "-3".
     */
    public String getRound(   double   dSource){   
        int   iRound   =   new BigDecimal(dSource).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
        return String.valueOf(iRound);  
    }
}
