/*
 * Shows one car as a page item: it fills text fields from a MyCarInfo, draws the car's marker on
 * an embedded Baidu map and sends taps to the activities for editing, vehicle type, trip track,
 * illegal query and location. init must run before the fragment's activity is created, because
 * onActivityCreated and every handler read mDetailInfo. For a bound car (bind flag "1"),
 * onActivityCreated starts a trip request and a location request. Their callbacks store
 * mLatestTravelInfo and mLocationData, which later taps read. Long presses reveal a delete button
 * whose click goes to the parent listener, and any other tap first hides that button.
 */
package cn.sh.changxing.mobile.mijia.fragment.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarAddOrBindActivity;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarInfoInputlActivity;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarLocationActivity;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarTrackActivity;
import cn.sh.changxing.mobile.mijia.activity.service.IllegalQueryActivity;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarLocation;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarTravelInfo;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.model.mycar.LocationInfoResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarTravelInfo;
import cn.sh.changxing.mobile.mijia.model.mycar.TravelInfoResponseBody;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MyCarItemFragment extends BaseFragment implements View.OnClickListener, BaiduMap.OnMapLongClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener, View.OnLongClickListener
{
    /**
     * Static, so every instance of this fragment writes through the same logger.
     */
    private static MyLogger logger = MyLogger.getLogger("MyCarItemFragment");

    /**
     * The car this page shows. It is set by init and read by the lifecycle code and all click
     * handlers, so it must be non-null by the time onActivityCreated runs.
     */
    private MyCarInfo           mDetailInfo;
    /**
     * Receives only the delete-button click. If it is null, tapping delete does nothing.
     */
    private View.OnClickListener mParentOnClickListener;

    private RelativeLayout      mInfoLay;
    private RelativeLayout      mBottomInfoLay;
    private RelativeLayout      mTravelLay;
    private RelativeLayout      mIllegalLay;
    /**
     * Its visibility works as a mode. Long presses and map long clicks show it, and the next other
     * tap or map click hides it.
     */
    private ImageButton         mDelete;

    private MapView             mMapView;
    private BaiduMap            mBaiduMap;
    private TextView            mName;
    private TextView            mLicence;
    private TextView            mEngine;
    private TextView            mVehicleType;
    private TextView            mDurition;

    private LinearLayout        mEditLay;
    private TextView            mOilConsumption;
    private TextView            mMileage;
    private TextView            mTraval;
    private TextView            mIllegal;

    /**
     * The marker most recently added by showMyCarMarker. onMarkerClick compares against it by
     * identity to tell the car marker from any other overlay.
     */
    private Marker              mMyCarMarker;

    /**
     * The last location body returned by the server. It stays null until a non-null response
     * arrives, so the location activity can be opened without it.
     */
    private LocationInfoResponseBody mLocationData;

    /**
     * The first entry of the last non-empty trip list. While it is null, tapping the trip area
     * shows a tip instead of opening the track screen.
     */
    private MyCarTravelInfo     mLatestTravelInfo;

    /**
     * Keeps the given object and listener as they are. Call it before the fragment reaches
     * onActivityCreated.
     */
    public void init(MyCarInfo info, View.OnClickListener listener)
    {
        mDetailInfo = info;
        mParentOnClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.item_mycar_fragment, null);
    }

    /**
     * Destroys the map view before the base class tears down the view. Nulling the field makes a
     * second call skip the map.
     */
    @Override
    public void onDestroyView()
    {
        if (mMapView != null)
        {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // initView must come first, because initData writes into the text views that initView
        // looks up.
        initView();
        initData(mDetailInfo);

        // "-1001" marks the placeholder item used to add a new car
        if (!"-1001".equals(mDetailInfo.getCarNumber()))
        {
            // Only bound cars query trip and location. An unbound real car keeps an empty map with
            // no marker.
            if ("1".equals(mDetailInfo.getBindFlg()))
            {
                getMyCarTravelInfo();
                getMyCarLocation();
            }
        }
        else
        {
            // The placeholder item gets fixed coordinates so that its map still shows a tappable
            // car marker, which leads to the add dialog.
            LocationInfoResponseBody tempDate = getDefaultLocationData();
            showMyCarMarker(tempDate);
        }
    }

    /**
     * The coordinates are strings because showMyCarMarker reads them through the same getters as
     * server data and parses them with Double.valueOf.
     */
    private LocationInfoResponseBody getDefaultLocationData()
    {
    	LocationInfoResponseBody defaultData = new LocationInfoResponseBody();
        defaultData.setLat("31.203879");
        defaultData.setLon("121.590127");
    	return defaultData;
    }

    /**
     * This fragment acts as both the click and the long-click listener. The info layout and the
     * delete button get no long-click listener, so a long press on them does not reveal delete.
     */
    private void initView()
    {
        View view = getView();
        mInfoLay = (RelativeLayout) view
                .findViewById(R.id.item_fragment_mycar_info_lay);
        mInfoLay.setOnClickListener(this);
        mBottomInfoLay = (RelativeLayout) view
                .findViewById(R.id.item_mycar_fragment_bottom_info_lay);
        mBottomInfoLay.setOnClickListener(this);
        mBottomInfoLay.setOnLongClickListener(this);
        mDelete = (ImageButton) view
                .findViewById(R.id.item_mycar_fragment_delete);
        mDelete.setOnClickListener(this);

        mMapView = (MapView) view
                .findViewById(R.id.item_mycar_fragment_mapview);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapLongClickListener(this);
        mBaiduMap.setOnMapClickListener(this);
        mBaiduMap.setOnMarkerClickListener(this);

        mName = (TextView) view.findViewById(R.id.item_mycar_fragment_name);
        mLicence = (TextView) view
                .findViewById(R.id.item_mycar_fragment_licence);
        mEngine = (TextView) view.findViewById(R.id.item_mycar_fragment_engine);
        mVehicleType = (TextView) view
                .findViewById(R.id.item_mycar_fragment_type);
        mVehicleType.setOnClickListener(this);
        mVehicleType.setOnLongClickListener(this);
        mDurition = (TextView) view
                .findViewById(R.id.item_mycar_fragment_durition);

        mEditLay = (LinearLayout) view
                .findViewById(R.id.item_mycar_fragment_edit_lay);
        mEditLay.setOnClickListener(this);
        mEditLay.setOnLongClickListener(this);
        mOilConsumption = (TextView) view
                .findViewById(R.id.item_mycar_fragment_oil);
        mMileage = (TextView) view.findViewById(R.id.item_mycar_fragment_mileage);
        mTravelLay = (RelativeLayout) view
                .findViewById(R.id.item_mycar_fragment_travel_lay);
        mTravelLay.setOnClickListener(this);
        mTravelLay.setOnLongClickListener(this);
        mTraval = (TextView) view
                .findViewById(R.id.item_mycar_fragment_track_content);

        mIllegalLay = (RelativeLayout) view
                .findViewById(R.id.item_mycar_fragment_illegal_lay);
        mIllegalLay.setOnClickListener(this);
        mIllegalLay.setOnLongClickListener(this);
        mIllegal = (TextView) view
                .findViewById(R.id.item_mycar_fragment_illegal_content);
    }

    /**
     * For the placeholder, name, licence, engine and type are left as the layout defines them. The
     * licence text joins province part and number, for example "A" and "12345" give "A12345".
     * Bound cars show the model name and others show a not-added string.
     */
    public void initData(MyCarInfo info)
    {
    	MyLogger.getLogger("MyCarItemFragment").d("-----------------info:" + info.getCarName());

        if (!info.getCarNumber().equals("-1001"))
        {
            mName.setText(info.getCarName());
            mLicence.setText(info.getLicenseBelong() + "" + info.getLicenseNumber());
		   mEngine.setText(info.getEngineNumber());
    		
    		if ("1".equals(mDetailInfo.getBindFlg())) {
                mVehicleType.setText(info.getModelName());
            } else {
                mVehicleType.setText(R.string.mycar_vehicle_not_add);
            }
        }
        // Only the unit labels are set here. No duration, oil or mileage values are filled in this
        // code.
        mDurition.setText("分钟");
        mOilConsumption.setText("L");
        mMileage.setText("KM");
    }

    /**
     * On the placeholder, every tap, whatever the view, opens the add-car dialog. On a real car,
     * while delete is visible, the first tap on any other view only hides it and is consumed.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if ("-1001".equals(mDetailInfo.getCarNumber()))
        {
            showAddConfirmDialog();
        }
        else
        {
            // Any click other than delete first hides a visible delete button
            if (id != R.id.item_mycar_fragment_delete)
            {
                if (mDelete.getVisibility() == View.VISIBLE)
                {
                    mDelete.setVisibility(View.GONE);
                    return;
                }
            }

            switch (id)
            {
                // The clicked view is passed on so the parent can identify the delete button. No
                // deletion happens in this fragment.
                case R.id.item_mycar_fragment_delete:
                    if (mParentOnClickListener != null)
                    {
                        mParentOnClickListener.onClick(v);
                    }
                    break;
                // Bound cars edit through MyCarAddOrBindActivity with is_vehicle_type_only false.
                // Unbound cars go to MyCarInfoInputlActivity with only the car info.
                case R.id.item_mycar_fragment_edit_lay:
                    if ("1".equals(mDetailInfo.getBindFlg()))
                    {
                        Intent addIntent = new Intent(mActivity, MyCarAddOrBindActivity.class);
                        Bundle data = new Bundle();
                        data.putParcelable("detailInfo", mDetailInfo);
                        data.putBoolean("is_vehicle_type_only", false);
                        addIntent.putExtras(data);
                        startActivity(addIntent);
                    }
                    else
                    {
                        Intent editIntent = new Intent(mActivity, MyCarInfoInputlActivity.class);
                        Bundle editBundle = new Bundle();
                        editBundle.putParcelable("detailInfo", mDetailInfo);
                        editIntent.putExtras(editBundle);
                        startActivity(editIntent);
                    }
                    break;
                // Opens the same add/bind activity as editing a bound car, but with
                // is_vehicle_type_only true. This tap does not check the bind flag.
                case R.id.item_mycar_fragment_type:
                    Intent intent = new Intent(mActivity, MyCarAddOrBindActivity.class);
                    Bundle dataBundle = new Bundle();
                    dataBundle.putParcelable("detailInfo", mDetailInfo);
                    dataBundle.putBoolean("is_vehicle_type_only", true);
                    intent.putExtras(dataBundle);
                    startActivity(intent);
                    break;
                // Needs a trip stored by getMyCarTravelInfo. Before one arrives, or for an unbound
                // car, only the empty-trip tip is shown.
                case R.id.item_mycar_fragment_travel_lay:
                    if (mLatestTravelInfo == null) {
                        showToast(mActivity, R.string.mycar_travel_empty_tip);
                        return;
                    }
                    Intent trackIntent = new Intent(mActivity, MyCarTrackActivity.class);
                    trackIntent.putExtra("carNumber", mDetailInfo.getCarNumber());
                    trackIntent.putExtra("trabel_info", mLatestTravelInfo);
                    startActivity(trackIntent);
                    break;
                // The licence province, licence number and engine number go as three separate
                // string extras, not as the parcelable car info.
                case R.id.item_mycar_fragment_illegal_lay:
                    Intent illegalIntent = new Intent(mActivity, IllegalQueryActivity.class);
                    illegalIntent.putExtra("province", mDetailInfo.getLicenseBelong());
                    illegalIntent.putExtra("carLicenseNo", mDetailInfo.getLicenseNumber());
                    illegalIntent.putExtra("carEngineNo", mDetailInfo.getEngineNumber());
                    startActivity(illegalIntent);
                    break;
            }
        }
    }

    /**
     * A long press anywhere on the map reveals the delete button, the same as long-pressing the
     * layouts.
     */
    @Override
    public void onMapLongClick(LatLng latLng)
    {
        mDelete.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        // A plain map tap only hides delete. Unlike view taps, it never opens anything.
        if (mDelete.getVisibility() == View.VISIBLE)
        {
            mDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Returning false leaves POI taps to the map's default handling.
     */
    @Override
    public boolean onMapPoiClick(MapPoi mapPoi)
    {
        return false;
    }

    /**
     * Reacts only when the tapped marker is the one stored in mMyCarMarker. Every path returns
     * false, so the map's own marker handling still runs after this.
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        if (mMyCarMarker != null)
        {
            if (mMyCarMarker == marker)
            {
                logger.d("------------点击了爱车图标------------------");
                if ("-1001".equals(mDetailInfo.getCarNumber()))
                {
                    showAddConfirmDialog();
                }
                else
                {
                    // Bound cars open the location screen. The location extra is added only once a
                    // location response has been stored, so the activity may receive car details
                    // alone.
                    if ("1".equals(mDetailInfo.getBindFlg()))
                    {
                        Intent intent = new Intent(mActivity,MyCarLocationActivity.class);
                        intent.putExtra("car_detail", mDetailInfo);
                        if (mLocationData != null)
                        {
                            intent.putExtra("car_location", mLocationData);
                        }
                        startActivity(intent);
                    }
                    else
                    {
                        // Unbound cars go to add/bind with the car info but without the
                        // is_vehicle_type_only extra.
                        Intent intent = new Intent(mActivity, MyCarAddOrBindActivity.class);
                        Bundle dataBundle = new Bundle();
                        dataBundle.putParcelable("detailInfo", mDetailInfo);
                        intent.putExtras(dataBundle);
                        startActivity(intent);
                    }
                }
            }
        }
        return false;
    }

    /**
     * On success, the first element of the returned list is taken as the latest trip and shown as
     * "begin - end". A null or empty list leaves the previous text and mLatestTravelInfo as they
     * were. On failure, the text is cleared and a toast uses the application context.
     */
    private void getMyCarTravelInfo()
    {
        GetMyCarTravelInfo mGetMyCarTravelInfo = new GetMyCarTravelInfo(
                new GetMyCarTravelInfo.OnRespReceiveListener()
                {
                    @Override
                    public void onSuccess(TravelInfoResponseBody respBody)
                    {
                        logger.d("GetMyCarTravelInfo onSuccess......................."
                                + mDetailInfo.getCarName());
                        List<MyCarTravelInfo> list = respBody.getTravelInfoList();
                        if (list != null)
                        {
                            int len = list.size();
                            if (len > 0)
                            {
                                mLatestTravelInfo = list.get(0);
                                mTraval.setText(mLatestTravelInfo.getBeginAddress() + " - " + mLatestTravelInfo.getEndAddress());
                            }
                        }
                    }

                    @Override
                    public void onFail(ResponseHead resHead)
                    {
                        mTraval.setText("");
                        if (resHead != null)
                        {
                            logger.d("GetMyCarTravelInfo onFail......................."
                                    + resHead.getResCode());
                            showToast(CXApplication.getInstance(),
                                    ErrorMessageUtil.getErrorMsg(
                                            CXApplication.getInstance(),
                                            resHead));
                        }
                        else
                        {
                            showToast(CXApplication.getInstance(),
                                    R.string.mycar_get_travel_fail);
                        }
                    }
                });
        // Sends the car number followed by fixed arguments, whose meaning is set by
        // GetMyCarTravelInfo.
        mGetMyCarTravelInfo.start(mDetailInfo.getCarNumber(), "1", "", "", "1", "1");
    }

    /**
     * A null success body is ignored. A failure with a null head shows no message, so the map may
     * stay without a marker silently.
     */
    private void getMyCarLocation()
    {
        GetMyCarLocation getCarLocation = new GetMyCarLocation(
                new GetMyCarLocation.OnRespReceiveListener()
                {
                    @Override
                    public void onSuccess(LocationInfoResponseBody respBody)
                    {
                        if (respBody != null)
                        {
                            mLocationData = respBody;
                            showMyCarMarker(respBody);
                        }
                    }

                    @Override
                    public void onFail(ResponseHead resHead)
                    {
                        if (resHead != null)
                        {
                            showToast(mActivity, ErrorMessageUtil.getErrorMsg(
                                    mActivity, resHead));
                        }
                    }
                });
        getCarLocation.start(mDetailInfo.getCarNumber(), "1");

    }

    /**
     * Any previous car marker is removed first, so this method leaves at most one such marker. A
     * new marker is added only when both latitude and longitude are non-empty. For example,
     * "31.203879" parses to 31.203879, and a non-numeric string makes Double.valueOf throw
     * NumberFormatException. The map is then recentred on the car with a status that sets only the
     * target.
     */
    private void showMyCarMarker(LocationInfoResponseBody locationData)
    {

        if (mMyCarMarker != null)
        {
            mMyCarMarker.remove();
        }
        if (locationData != null
                && !FileUtils.isTextEmpty(locationData.getLat())
                && !FileUtils.isTextEmpty(locationData.getLon()))
        {
            double lat = Double.valueOf(locationData.getLat());
            double longi = Double.valueOf(locationData.getLon());
            LatLng location = new LatLng(lat, longi);
            OverlayOptions mFavOo = new MarkerOptions()
                    .position(location)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.pic_mark_my_car_bg))
                    .zIndex(9)
                    .draggable(false);
            // The returned overlay is cast to Marker, because it was built from MarkerOptions, and
            // stored for the identity check in onMarkerClick.
            mMyCarMarker = (Marker) (mBaiduMap.addOverlay(mFavOo));

            MapStatus mapStatus = new MapStatus.Builder()
                    .target(location).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
        else
        {
            logger.d("----爱车位置信息为空------------");
        }
    }

    /**
     * The dialog variable is final so both button listeners can dismiss it. Confirming opens
     * MyCarAddOrBindActivity with no extras, unlike the edit paths, which pass detailInfo.
     */
    private void showAddConfirmDialog()
    {
        logger.d("----------------showAddConfirmDialog------------------");
        final ConfrimNoTitleDialog mConfirmDialog = new ConfrimNoTitleDialog(
                mActivity);
        mConfirmDialog.setContent(R.string.mycar_add_tip);
        mConfirmDialog.setConfirmText(R.string.mycar_add);
        mConfirmDialog.setOnCancelClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mConfirmDialog.dismiss();
            }
        });
        mConfirmDialog.setOnConfirmClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mConfirmDialog.dismiss();
                Intent intent = new Intent(mActivity, MyCarAddOrBindActivity.class);
                startActivity(intent);
            }
        });
        mConfirmDialog.show();
    }

    /**
     * Returning true consumes the long press, so no click is delivered for the same gesture.
     */
    @Override
    public boolean onLongClick(View v)
    {
        mDelete.setVisibility(View.VISIBLE);
        return true;
    }
}
