/*
 * Binds around-search POIs to list rows that show name, tag, price, distance from a fixed origin,
 * a star rating and a lazily loaded picture. For each row it first asks the SearchDataManage
 * singleton for a cached detail record by uid and falls back to the basic PoiInfoEx when none
 * exists. getDetailInfo makes the same choice, so callers get the data the row shows. The
 * favorites table is read once, at construction. Rows appear only after setDataList supplies a
 * list; until then getCount reports zero.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.utils.DistanceFormatStringUtils;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.AroundResultDetail;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于周边搜索结果的ListView/GridView Adapter
 *
 */
public class AroundPoiResultAdapter extends BaseAdapter {

    /**
     * Rows to display; null until setDataList, and getCount treats null as empty.
     */
    private List<PoiInfoEx> mPoiInfoExList;
    /**
     * Origin that every row's distance is measured from.
     */
    private LatLng mLatLng;
    /**
     * Used both as the database context and as the source of the price format string.
     */
    private LbsActivity mActivity;
    private LayoutInflater mInflater;
    /**
     * Replaced wholesale by setSelectAllFavorited, which runs only from the constructor, so later
     * changes to the table are not reflected here.
     */
    private List<FavoriteAddrEntity> mListFavoriteAddrEntity = new ArrayList<FavoriteAddrEntity>();

    /**
     * The favorites query runs inside the constructor, on the caller's thread.
     */
    public AroundPoiResultAdapter(LbsActivity activity, LatLng latLng) {
        this.mActivity = activity;
        this.mLatLng = latLng;
        this.mInflater = LayoutInflater.from(activity);
        // 在构造函数中初始化所有收藏地址
        setSelectAllFavorited();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never calls getView before data is set.
        return mPoiInfoExList == null ? 0 : mPoiInfoExList.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws if the list is still null or the position is out of range, so callers must have
        // set data first.
        return mPoiInfoExList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable once setDataList swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All binding work is delegated so getView stays a thin lookup.
        PoiInfoEx data = mPoiInfoExList.get(position);

        return initItemView(convertView, parent, position, data);
    }

    /**
     * <p>Title: setDataList</p>
     * <p>Description: 设置Adapter绑定的的数据。</p>
     * <p>Parameters：</p> <ul>
     * <li>@param mPoiInfoDetailExList</li>
     * </ul>
     * @return void
     */
    public void setDataList(List<PoiInfoEx> mPoiInfoDetailExList) {
        this.mPoiInfoExList = mPoiInfoDetailExList;
        notifyDataSetChanged();
    }

    /**
     * A new row is built only when there is no view to recycle; recycled rows carry their
     * ViewHolder in the tag, so findViewById runs once per row view.
     */
    private View initItemView(View convertView, ViewGroup parent,
            int position, PoiInfoEx poiInfo) {
        View view = null;
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the row itself; the parent is
            // passed only so the row gets layout params of the right type.
            view = mInflater.inflate(R.layout.listview_lbs_around_poi_result_list_fragment_item, parent, false);
            holder = new ViewHolder();
            holder.overallRating = (RatingBar) view.findViewById(R.id.rb_overall_rating);
            holder.poiName = (TextView) view.findViewById(R.id.tv_poi_name);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.distance = (TextView) view.findViewById(R.id.tv_distance);
            holder.txtPoiInfofromCity = (TextView) view.findViewById(R.id.txt_poi_from_city);
            holder.pic = (LazyImageView) view.findViewById(R.id.iv_around_poi_result_pic);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        AroundResultDetail resultListAdapterData;
        // Prefers the richer cached detail, which carries rating, price and tag; the basic entry
        // has none of these.
        PoiInfoDetailEx poiInfoDetailEx = SearchDataManage.getInstance().getPoiInfoDetailEx(poiInfo.uid);
        if (poiInfoDetailEx != null) {
            resultListAdapterData = getResultListAdapterData(poiInfoDetailEx);
        } else {
            resultListAdapterData = getResultListAdapterData(poiInfo);
        }
        holder.poiName.setText(resultListAdapterData.getPoiName());
        holder.txtPoiInfofromCity.setText(resultListAdapterData.getmTag());
        holder.price.setText(resultListAdapterData.getPrice());
        holder.distance.setText(resultListAdapterData.getDistance());
        // 星级，value
        holder.overallRating.setNumStars(5);
        // Fallback entries built from a PoiInfoEx carry a null rating, so their stars are hidden.
        // Detail entries carry the rating's string form, which is parsed back to a float below.
        if (resultListAdapterData.getOverallRating() == null) {
            // 有些数据没有评分，这时候应该隐藏评分星级
            holder.overallRating.setVisibility(View.INVISIBLE);
        } else {
            // The bar is made visible again here because a recycled row may have been hidden by an
            // earlier bind.
            holder.overallRating.setRating(Float.parseFloat(resultListAdapterData.getOverallRating()));
            holder.overallRating.setVisibility(View.VISIBLE);
        }
        // The picture address is looked up by uid in the same search cache. The uid is also handed
        // to the loader with the address and the default drawable.
        String picAddr = SearchDataManage.getInstance().getDetailPicAddr(resultListAdapterData.getUid());

        holder.pic.loadImageWithBorder(picAddr, R.drawable.pic_default, resultListAdapterData.getUid());

        return view;
    }

    /**
     * <p>Title: setSelectAllFavorited</p>
     * <p>Description: 查询所有收藏地址,设置收藏地址状态</p><p>Parameters：</p> <ul>
     * </ul>
     * @return void
     */
    private void setSelectAllFavorited() {

        // The helper is opened for this one query and closed right after it.
        FavoriteAddrDbAdapter adrrAdapter = new FavoriteAddrDbAdapter(mActivity);
        // 查询所有收藏地址
        mListFavoriteAddrEntity.clear();
        // The returned list replaces the field rather than being merged into it.
        mListFavoriteAddrEntity = adrrAdapter.selectAllFavoriteAddrs();
        // 关闭数据库
        adrrAdapter.dbClose();

        // Logs each favorite's name under the tag "log".
        for (FavoriteAddrEntity entity : mListFavoriteAddrEntity) {
            Log.i("log", entity.getPoiName());
        }
    }

    /**
     * <p>Title: getPoiInfo</p>
     * <p>Description: 获取某地址的poiInfoEx信息，给收藏地址提供数据来源</p><p>Parameters：</p> <ul>
     * <li>@param position</li>
     * </ul>
     * @return PoiInfoEx
     */
    public PoiInfoEx getPoiInfo(int position) {
        // Same lookup as getItem but typed; it throws the same way when no data is set.
        return mPoiInfoExList.get(position);
    }

    /**
     * Mirrors the detail-or-fallback choice in initItemView, so the result matches what the row at
     * this position shows.
     */
    public AroundResultDetail getDetailInfo(int position) {
        PoiInfoEx poiInfoEx = mPoiInfoExList.get(position);

        PoiInfoDetailEx poiInfoDetailEx = SearchDataManage.getInstance().getPoiInfoDetailEx(poiInfoEx.uid);
        AroundResultDetail resultListAdapterData = null;
        if (poiInfoDetailEx != null) {
            resultListAdapterData = getResultListAdapterData(poiInfoDetailEx);
        } else {
            resultListAdapterData = getResultListAdapterData(poiInfoEx);
        }
        return resultListAdapterData;
    }

    /**
     * <p>Title: getResultListAdapterData</p>
     * <p>Description: 构建数据</p><p>Parameters：</p> <ul>
     * <li>@param poiInfoDetail</li>
     * </ul>
     * @return AroundResultDetail
     */
    private AroundResultDetail getResultListAdapterData(
            PoiInfoDetailEx poiInfoDetail) {
        // Callers check for null before calling, so the null return is only a guard.
        if (poiInfoDetail != null) {
            String poiName = poiInfoDetail.getPoiName();
            String address = poiInfoDetail.getAddress();
            // DistanceUtil returns meters as a double; the cast truncates, so 1234.9 m is
            // formatted as 1234 before the utility renders it.
            String distance = DistanceFormatStringUtils.formatDistance((int) DistanceUtil.getDistance(mLatLng,
                    poiInfoDetail.getLocation()));
            String price = "";
            // The price is compared by its printed form: a zero price prints as "0.0" and leaves
            // the text blank, while 35.5 prints as "35.5" and is inserted into the text_price
            // format.
            if (String.valueOf(poiInfoDetail.getPrice()).equals("0.0")) {
                price = "";
            } else {
                price = String.format(mActivity.getResources().getString(R.string.text_price),
                        String.valueOf(poiInfoDetail.getPrice()));
            }
            // The rating goes in as a string, and the sixth field is always null for this source.
            return new AroundResultDetail(poiName, address, String.valueOf(poiInfoDetail.getOverallRating()), price,
                    distance, null, poiInfoDetail.getTelephone(), poiInfoDetail.getUid(),
                    poiInfoDetail.getTag());
        }
        return null;
    }

    /**
     * Fallback for POIs with no cached detail: no rating, no price and an empty tag, so the row
     * hides its stars and shows no price or tag.
     */
    private AroundResultDetail getResultListAdapterData(PoiInfoEx data) {
        if (data != null) {
            String poiName = data.name;
            String address = data.address;
            String distance = DistanceFormatStringUtils.formatDistance((int) DistanceUtil.getDistance(mLatLng,
                    data.location));
            return new AroundResultDetail(poiName, address, null, null,
                    distance, null, data.phoneNum, data.uid, "");
        }

        return null;
    }


    /**
     * Caches one row's child views so rebinding skips view lookups.
     */
    private final class ViewHolder {
        TextView poiName;
        RatingBar overallRating;
        TextView price;
        TextView distance;
        TextView txtPoiInfofromCity;
        LazyImageView pic;
    }

}
