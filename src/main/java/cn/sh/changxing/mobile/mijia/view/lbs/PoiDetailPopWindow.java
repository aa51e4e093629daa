/*
 * A bottom popup that shows the details of one selected POI and offers actions on it. The
 * constructor binds the views, and setPoiData must then fill them before show is called, because
 * the nearby, share, favorite and go buttons get their listeners only there. show registers the
 * window with the Controller for LBS events and dismiss unregisters it. While the popup is
 * visible, a picture address that arrives late can therefore reload the image if it belongs to the
 * displayed POI. Every click action ends by dismissing the popup except the favorite toggle, which
 * stays open to show the changed icon.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.share.ChannelSelectActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.listener.ILBSEventListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.DrawableCenterTextView;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.AroundResultDetail;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.map.BaiduMap;

public class PoiDetailPopWindow extends PopupWindow implements View.OnClickListener, ILBSEventListener {

    private static MyLogger logger = MyLogger.getLogger("PoiDetailPopWindow");

    private LbsActivity mActivity;
    private View mParent;
    private RatingBar overallRating;
    private TextView poiName;
    private TextView price;
    private TextView distance;
    private AroundResultDetail mPoiDetail;// 选中POI的详细信息

    private DrawableCenterTextView btNearby;
    private DrawableCenterTextView btShare;
    private DrawableCenterTextView btFavorite;
    private DrawableCenterTextView navi;

    private OnSwitchToMapListener switchToMapListener;
    private LazyImageView pic;
    private TextView txtPoiInfofromCity;
    /**
     * List-level POI record used for favorites, sharing, nearby search and navigation, while
     * mPoiDetail supplies the displayed texts.
     */
    private PoiInfoEx poiInfoEx;
    private RelativeLayout mPhoneLay;
    private RelativeLayout mAddressLay;
    private TextView mAddress;
    private TextView mPhone;

    public PoiDetailPopWindow(View contentView, View parentView, LbsActivity activity, OnSwitchToMapListener switchMapListener) {
        // Full width, with height wrapped to the content; the content view arrives already built,
        // so only its children are looked up here.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switchToMapListener = switchMapListener;
        mActivity = activity;
        // Anchor view that show passes to showAtLocation.
        mParent = parentView;
        initView(getContentView());
    }

    private void initView(View view) {
        btNearby = (DrawableCenterTextView) view.findViewById(R.id.bt_nearby);
        btShare = (DrawableCenterTextView) view.findViewById(R.id.bt_share);
        btFavorite = (DrawableCenterTextView) view.findViewById(R.id.bt_favorite);
        navi = (DrawableCenterTextView) view.findViewById(R.id.bt_go);
        overallRating = (RatingBar) view.findViewById(R.id.lay_lbs_poi_detail_rating);
        poiName = (TextView) view.findViewById(R.id.lay_lbs_poi_detail_name);
        price = (TextView) view.findViewById(R.id.lay_lbs_poi_detail_price);
        distance = (TextView) view.findViewById(R.id.lay_lbs_poi_detail_distance);
        this.txtPoiInfofromCity = (TextView) view.findViewById(R.id.lay_lbs_poi_detail_city);
        pic = (LazyImageView) view.findViewById(R.id.lay_lbs_poi_detail_pic);

        //电话
        mPhoneLay = (RelativeLayout) view.findViewById(R.id.poi_detail_pop_call_lay);
        // The phone and address rows are wired once here; the remaining buttons are wired in
        // setPoiData.
        mPhoneLay.setOnClickListener(this);
        //地址
        mAddressLay = (RelativeLayout) view.findViewById(R.id.poi_detail_pop_location_lay);
        mAddress = (TextView) view.findViewById(R.id.poi_detail_pop_location_address);
        mAddressLay.setOnClickListener(this);
        mPhone = (TextView) view.findViewById(R.id.poi_detail_pop_call_phone);
    }

    /**
     * 设置显示POI详细信息
     * 
     * @param poiInfo
     * @param poiDetail
     */
    public void setPoiData(PoiInfoEx poiInfo, AroundResultDetail poiDetail) {
        // Both arguments are dereferenced, poiDetail right here and poiInfo in the favorite check,
        // so neither may be null.
        poiInfoEx = poiInfo;
        mPoiDetail = poiDetail;
        poiName.setText(mPoiDetail.getPoiName());
        txtPoiInfofromCity.setText(mPoiDetail.getmTag());
        price.setText(mPoiDetail.getPrice());
        distance.setText(mPoiDetail.getDistance());
        // Always five stars. A missing rating hides the bar with INVISIBLE so the row keeps its
        // space, while a present rating string must parse as a float, for example "4.5" fills four
        // and a half stars, or parseFloat throws NumberFormatException.
        overallRating.setNumStars(5);
        if (mPoiDetail.getOverallRating() == null) {
            overallRating.setVisibility(View.INVISIBLE);
        } else {
            overallRating.setRating(Float.parseFloat(mPoiDetail.getOverallRating()));
            overallRating.setVisibility(View.VISIBLE);
        }
        //地址
        if (FileUtils.isTextEmpty(mPoiDetail.getPoiAddres())) {
            mAddressLay.setVisibility(View.GONE);
        } else {
            mAddressLay.setVisibility(View.VISIBLE);
            mAddress.setText(mPoiDetail.getPoiAddres());
        }
        //电话号码
        if (mPoiDetail.isTelIsNull()) {
            mPhoneLay.setVisibility(View.VISIBLE);
            mPhone.setText(mPoiDetail.getTel());
        } else {
            mPhoneLay.setVisibility(View.GONE);
        }
        mAddress.setText(mPoiDetail.getPoiAddres());
        // Loads the picture from the address SearchDataManage returns for this uid, with the
        // default picture as placeholder; handleLBSEvent reloads it when an address for the same
        // uid comes in later.
        pic.loadImageWithBorder(SearchDataManage.getInstance().getDetailPicAddr(mPoiDetail.getUid()), R.drawable.pic_default, mPoiDetail.getUid());
        btNearby.setOnClickListener(this);
        btShare.setOnClickListener(this);
        // A database adapter is opened here only to choose the filled or empty favorite icon, and
        // it is closed right after.
        FavoriteAddrDbAdapter favoriteAdapter = new FavoriteAddrDbAdapter(mActivity);
        if (favoriteAdapter.checkPoiIsFavorited(poiInfoEx)) {
            Log.i("tag", "该结果已经收藏：" + poiInfoEx.name);
            btFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_lbs_map_oper_menu_favorited, 0, 0, 0);
        } else {
            btFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_lbs_map_oper_menu_favorite, 0, 0, 0);
        }
        favoriteAdapter.dbClose();
        btFavorite.setOnClickListener(this);
        navi.setOnClickListener(this);
    }

    public void show() {
        // Registering before the window appears lets picture updates reach it while visible;
        // dismiss undoes the registration.
        Controller.getInstance().regesterLBSEvent(this);
        showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void dismiss() {
        // Because the override sits on dismiss itself, the listener is unregistered whenever
        // dismiss is called, whether from a click handler or by the popup closing itself.
        Controller.getInstance().unRegesterLBSEvent(this);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.poi_detail_pop_location_lay: {
                // Hands control back to the owner so it can switch to the map view.
                switchToMapListener.switchToMap();
                // 关闭提示框
                dismiss();
                break;
            }
            case R.id.poi_detail_pop_call_lay: {
                logger.d("detail tel" + mPoiDetail.getTel() + "PoiName" + mPoiDetail.getPoiName());
                String tel = mPoiDetail.getTel();
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. With no dialer installed, ActivityNotFoundException becomes a long
                // toast instead of a crash.
                Uri uri = Uri.parse("tel:" + tel);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                try {
                    mActivity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.lbs_search_poi_not_support_dial), Toast.LENGTH_LONG).show();
                }
                dismiss();
                break;
            }
            case R.id.bt_nearby: {
                Bundle bundle = new Bundle();
                // The POI is passed under the key "PoiInfoEx" for the around-search fragment to
                // read.
                bundle.putParcelable("PoiInfoEx", poiInfoEx);
                // 切换到周边搜索页面
                mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_AROUND_POI, LbsActivity.UIFragmentType.TYPE_AROUND_POI.toString(), bundle, true);
                dismiss();
                break;
            }
            case R.id.bt_share: {
                Intent intent = new Intent(mActivity, ChannelSelectActivity.class);
                Bundle bundle = new Bundle();
                // The share screen gets share_type 1 and the POI as a Serializable, so PoiInfoEx
                // must be both Parcelable and Serializable to be used here and in the nearby case.
                bundle.putInt("share_type", 1);
                bundle.putSerializable("share_info", poiInfoEx);
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                dismiss();
                break;
            }
            case R.id.bt_favorite: {
                FavoriteAddrDbAdapter favoriteAdapter = new FavoriteAddrDbAdapter(mActivity);
                FavoriteAddrEntity entity = new FavoriteAddrEntity(poiInfoEx);
                // Toggles the favorite: a POI that is already saved is deleted and its icon reset,
                // and otherwise it is inserted, but only for a logged-in user.
                if (favoriteAdapter.checkPoiIsFavorited(poiInfoEx)) {
                    favoriteAdapter.deleteFavoriteAddr(entity);
                    Toast.makeText(mActivity, R.string.lbs_map_around_poi_unfavorite_success, Toast.LENGTH_SHORT).show();
                    ((DrawableCenterTextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_lbs_map_oper_menu_favorite, 0, 0, 0);
                    logger.d("取消收藏！");
                } else {
                    // 如果未登录，先登录，然后再收藏。
                    if (!CXApplication.isLogin()) {
                        // A user who is not logged in is sent to login and the handler stops with
                        // the icon unchanged, so the user must tap again after logging in.
                        CXApplication.goToLogin();
                        break;
                    } else {
                        // finally closes the database even when the insert fails and the catch
                        // breaks out early, so the success toast and filled icon appear only after
                        // a successful insert.
                        try {
                            favoriteAdapter.insertFavoriteAddr(entity);
                        } catch (Exception e) {
                            logger.d("收藏失败！");
                            Toast.makeText(mActivity, R.string.lbs_map_around_poi_favorite_failure, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            break;
                        } finally {
                            favoriteAdapter.dbClose();
                        }
                        logger.d("收藏成功！");
                        ((DrawableCenterTextView) v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_lbs_map_oper_menu_favorited, 0, 0, 0);
                        Toast.makeText(mActivity, R.string.lbs_map_around_poi_favorite_success, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case R.id.bt_go: {
                logger.d("PoiName" + poiInfoEx.name);
                logger.d("detail PoiName" + mPoiDetail.getPoiName());
                // The null and location checks run inside the helper; the popup is dismissed
                // whether or not navigation was launched.
                showUINaviDestFragment(poiInfoEx);
                dismiss();
            }
        }
    }

    private void showUINaviDestFragment(PoiInfoEx poiInfoEx) {
        // The map is fetched before the null check, so the map fragment must exist even when there
        // is no destination.
        BaiduMap mBMap = mActivity.getMapViewFragment().getBaiduMap();
        if (poiInfoEx == null) {
            Toast.makeText(mActivity, R.string.toast_dest_is_null_message, Toast.LENGTH_SHORT).show();
        } else {
            // Without a current location on the map there is no starting point, so only a toast is
            // shown; otherwise the default navigator starts from that location to the POI.
            if (mBMap.getLocationData() == null) {
                Toast.makeText(mActivity, R.string.toast_gps_info_is_failure, Toast.LENGTH_SHORT).show();
            } else {
                BdNaviManagerAdapter.getInstance().launchDefaultNavigator(mActivity, mBMap.getLocationData(), poiInfoEx);
            }
        }
    }

    @Override
    public void handleLBSEvent(Message msg) {
        // POI图片地址已获取
        if (msg.what == 1035) {
            // The message carries a Bundle with the POI uid and picture address. The image is
            // reloaded only when the uid matches the POI on display, so results for other POIs are
            // ignored. mPoiDetail must already be set, so setPoiData has to run before show
            // registers the window.
            Bundle bundle = (Bundle) msg.obj;
            String uid = bundle.getString("uid");
            String addr = bundle.getString("pic_add");
            if (mPoiDetail.getUid().equals(uid)) {
                pic.loadImageWithBorder(addr, R.drawable.pic_default, uid);
            }
        }
    }

    /** 切换到地图回调接口 */
    public interface OnSwitchToMapListener {
        /**
         * Implemented by the popup's owner and called when the address row is tapped, just before
         * the popup closes.
         */
        public void switchToMap();
    }

}
