/*
 * Backs a ListView of favorite points of interest using two parallel lists, the row details and
 * the PoiInfoEx entries, read at the same list position. A third list of favorite entities holds
 * the checkbox state used in edit mode. Callers load rows with the two-list setAdapterData, and
 * can later patch one row's price, rating and tag with the PoiInfoDetailEx overload, which returns
 * the index of the changed row. setEditMode swaps each row's picture for a checkbox and redraws
 * the list. A static bitmap cache shared by all instances is created on first construction and
 * emptied by destroy.
 */
package cn.sh.changxing.mobile.mijia.view.lbs.adapter;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.AroundResultDetail;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏点列表Adapter
 */
public class FavoritePoiResultAdapter extends BaseAdapter {
	private static MyLogger logger = MyLogger
			.getLogger(FavoritePoiResultAdapter.class.getSimpleName());

	/**
	 * Row data and the source of getCount; getView also reads mPoiInfoExList and mCheckedList at
	 * the same position, so both must hold at least as many entries as this list.
	 */
	private List<AroundResultDetail> mResultList;
	/**
	 * Filled from the database by setSelectAllFavorited during construction.
	 */
	private List<FavoriteAddrEntity> mListFavoriteAddrEntity;
	private LayoutInflater mInflater;
	/**
	 * Used for string resources and to open the favorites database adapter.
	 */
	private LbsActivity mActivity;
	private ListView mListView;

	/** List<PoiInfoEx> */
	private List<PoiInfoEx> mPoiInfoExList;
	/** 图片缓存类 */
	private static ImageCache sImageCache;
	/** 当前是否为编辑搜藏位置 */
	private boolean mEditMode;
	/** 选中搜藏的list */
	private List<FavoriteAddrEntity> mCheckedList;

	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param listView
	 */
	public FavoritePoiResultAdapter(LbsActivity activity, ListView listView) {
		// Starts empty so getCount returns 0 until setAdapterData supplies rows.
		mResultList = new ArrayList<AroundResultDetail>();
		mListFavoriteAddrEntity = new ArrayList<FavoriteAddrEntity>();
		mActivity = activity;
		mListView = listView;
		// 默认为浏览模式
		mEditMode = false;
		// The cache is static, so it is created only when no instance has made one yet or after
		// destroy set it back to null.
		if (sImageCache == null) {
			sImageCache = new ImageCache();
		}

		mInflater = LayoutInflater.from(activity);

		if (mPoiInfoExList == null) {
			mPoiInfoExList = new ArrayList<PoiInfoEx>();
		}
		if (mCheckedList == null) {
			mCheckedList = new ArrayList<FavoriteAddrEntity>();
		}
		// The database read of all favorites happens inside the constructor.
		setSelectAllFavorited();
	}

	@Override
	public int getCount() {
		return mResultList.size();
	}

	@Override
	public Object getItem(int position) {
		Log.i("adapter getItem", "position===" + position);
		return mResultList.get(position);
	}

	/**
	 * 获取poi信息
	 * 
	 * @param position
	 *            listView的index
	 * @return
	 */
	public PoiInfoEx getPoiInfo(int position) {
		// Reads the parallel PoiInfoEx list, which uses the same indexes as the result list.
		return mPoiInfoExList.get(position);
	}

	/**
	 * 获取搜索明细
	 * 
	 * @param position
	 * @return
	 */
	public AroundResultDetail getDetailInfo(int position) {
		return mResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItem returns Object, so the row detail is cast back before binding.
		AroundResultDetail detail = (AroundResultDetail) getItem(position);

		PoiInfoEx poiInfoEx = mPoiInfoExList.get(position);
		convertView = initItemView(convertView, parent, detail, position,
				poiInfoEx);
		return convertView;
	}

	/**
	 * Finds the first row whose uid matches the detail's uid and updates it in place. Returns that
	 * row's index, or -1 for null input or when no row matches. It does not notify the list
	 * itself.
	 */
	public int setAdapterData(PoiInfoDetailEx poiInfo) {
		String uid;
		int index = -1;
		if (poiInfo != null) {
			uid = poiInfo.getUid();
			for (int i = 0; i < mResultList.size(); i++) {
				// The loop breaks on the first match, so later rows with the same uid keep their
				// old values.
				if (uid.equals(mResultList.get(i).getUid())) {
					index = i;
					break;
				}
			}
			// update data
			if (index != -1) {
				String price;
				// 如果没有选择价格，价格为0.0
				if (String.valueOf(poiInfo.getPrice()).equals("0.0")) {
					price = "";
				} else {
					price = String
							.format(mActivity.getResources().getString(
									R.string.text_price),
									String.valueOf(poiInfo.getPrice()));
				}
				AroundResultDetail tem = mResultList.get(index);
				tem.setPrice(price);

				// The rating is stored as text and parsed back with Float.parseFloat when the row
				// is bound.
				tem.setOverallRating(String.valueOf(poiInfo.getOverallRating()));
				tem.setmTag(poiInfo.getTag());
			} else {
				return -1;
			}
		} else {
			return -1;
		}
		return index;

	}

	/**
	 * Stores the given lists themselves rather than copies and does not notify the list. Both
	 * lists must line up position by position.
	 */
	public void setAdapterData(List<PoiInfoEx> poiInfoExList,
			List<AroundResultDetail> aroundResultDetailList) {
		mPoiInfoExList = poiInfoExList;
		mResultList = aroundResultDetailList;
	}

	private View initItemView(View convertView, ViewGroup parent,
			AroundResultDetail detail, int position, PoiInfoEx poiInfoEx) {
		ViewHolder holder;
		// Inflates and looks up child views only when no recycled view is offered. The holder kept
		// in the tag lets recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listview_lbs_around_poi_result_list_fragment_item,
					parent, false);
			holder = new ViewHolder();
			holder.overallRating = (RatingBar) convertView
					.findViewById(R.id.rb_overall_rating);
			holder.poiName = (TextView) convertView
					.findViewById(R.id.tv_poi_name);// 名字

			holder.price = (TextView) convertView.findViewById(R.id.tv_price);// 价格
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.txtPoiInfofromCity = (TextView) convertView
					.findViewById(R.id.txt_poi_from_city);
			holder.pic = (LazyImageView) convertView
					.findViewById(R.id.iv_around_poi_result_pic);
			holder.check = (CheckBox) convertView
					.findViewById(R.id.favorite_edit_CheckBox);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置编辑时的相关内容
		final CheckBox checkbox = holder.check;
		// In edit mode the picture is hidden and the checkbox reflects the selected flag of
		// mCheckedList at this position. The listener is set again on every bind, so a recycled
		// row writes to its current position's entity.
		if (mEditMode) {
			holder.pic.setVisibility(View.GONE);
			checkbox.setVisibility(View.VISIBLE);
			checkbox.setChecked(mCheckedList.get(position).isSelected());
			checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// By the time onClick runs, the checkbox has already toggled, so isChecked
					// gives the new state.
					boolean check = checkbox.isChecked();
					mCheckedList.get(position).setSelected(check);
				}
			});
		} else {
			holder.pic.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.GONE);
		}

		holder.poiName.setText(detail.getPoiName());
		holder.txtPoiInfofromCity.setText(detail.getmTag());
		holder.price.setText(detail.getPrice());
		holder.distance.setText(detail.getDistance());
		holder.overallRating.setNumStars(5);
		// A missing rating hides the bar as INVISIBLE, which keeps its layout space. Otherwise the
		// text is parsed, so "4.5" shows four and a half of the five stars.
		if (detail.getOverallRating() == null) {
			holder.overallRating.setVisibility(View.INVISIBLE);
		} else {
			holder.overallRating.setRating(Float.parseFloat(detail
					.getOverallRating()));
			holder.overallRating.setVisibility(View.VISIBLE);
		}
		// The picture is requested even in edit mode, while it is hidden. The uid serves both to
		// look up the picture address and as the load key, with pic_default as the fallback image.
		holder.pic.loadImageWithBorder(SearchDataManage.getInstance()
				.getDetailPicAddr(detail.getUid()), R.drawable.pic_default,
				detail.getUid());
		return convertView;
	}

	/**
	 * 获取数据库中所有的收藏点
	 */
	private void setSelectAllFavorited() {
		// Opens the favorites database adapter, replaces the list with every stored favorite,
		// closes the adapter, then logs each name.
		FavoriteAddrDbAdapter adrrAdapter = new FavoriteAddrDbAdapter(mActivity);
		mListFavoriteAddrEntity.clear();
		mListFavoriteAddrEntity = adrrAdapter.selectAllFavoriteAddrs();
		adrrAdapter.dbClose();
		for (FavoriteAddrEntity favorite : mListFavoriteAddrEntity) {
			Log.i("log", favorite.getPoiName());
		}

	}

	/**
	 * 列表ViewHolder
	 */
	private final class ViewHolder {
		/** 评论星级 */
		RatingBar overallRating;
		/** poi名 */
		TextView poiName;
		/** poi标签 */
		TextView txtPoiInfofromCity;
		/** poi价格 */
		TextView price;
		/** poi距离 */
		TextView distance;
		/** poi图片 */
		LazyImageView pic;
		/** 编辑时选择框 */
		CheckBox check;

	}

	/**
	 * 设置编辑/浏览状态
	 * 
	 * @param editMode 是否为编辑状态，true为编辑
	 */
	public void setEditMode(boolean editMode) {
		// notifyDataSetChanged rebinds every visible row, so pictures and checkboxes switch at
		// once.
		mEditMode = editMode;
		// 通知adapter，数据已改变
		FavoritePoiResultAdapter.this.notifyDataSetChanged();
	}

	/**
	 * 初始化选中数据
	 * 
	 * @param list
	 *            void
	 */
	public void initCheckedData(List<FavoriteAddrEntity> list) {
		// Stores the caller's list by reference without redrawing, unlike setCheckedData. Checkbox
		// clicks then change that same list, which getCheckedData returns.
		mCheckedList = list;
	}

	public void setCheckedData(List<FavoriteAddrEntity> list) {
		mCheckedList = list;
		FavoritePoiResultAdapter.this.notifyDataSetChanged();
	}

	/**
	 * 获取选中数据
	 * 
	 * @return List<FavoriteAddrEntity>
	 */
	public List<FavoriteAddrEntity> getCheckedData() {
		return mCheckedList;
	}

	/** 关闭此界面时清空图片缓存 */
	public void destroy() {
		// The cache is static, so this empties it for every instance. The next constructor call
		// creates a new one.
		if (sImageCache != null) {
			sImageCache.cleanCache();
			sImageCache = null;
		}
	}

	/**
	 * 图片缓存
	 */
	class ImageCache {
		private LruCache<String, Bitmap> mMemoryCache;

		public ImageCache() {
			// maxMemory is converted to kilobytes and a quarter of it becomes the cache limit. For
			// example, a 256 MB heap gives 262144 KB and a 65536 KB limit.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			final int cacheSize = maxMemory / 4;
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Entry size is counted in kilobytes to match the limit's units. For example,
					// 400 rows of 1600 bytes gives 640000 / 1024 = 625.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
		}

		public synchronized void addBitmapToMemoryCache(String key, Bitmap value) {
			// An existing entry for the key is kept, and a null bitmap is never stored.
			if (getBitmapFromMemCache(key) == null && value != null) {
				mMemoryCache.put(key, value);
			}
		}

		public Bitmap getBitmapFromMemCache(String key) {
			return mMemoryCache.get(key);
		}

		public void cleanCache() {
			// Any exception from evictAll is printed and does not propagate.
			try {
				mMemoryCache.evictAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
