/*
 * Stores favourite addresses per owner in SQLite and keeps the favourite markers on the Baidu map
 * in step with the table. The owner is the "UserName" preference from the "Login" file when an
 * "AccessToken" is stored; otherwise the selects fall back to guest queries. An insert adds one
 * marker for the new row, while each delete rebuilds the favourite markers through
 * BdLbsManagerAdapter, and map work is skipped when no BaiduMap exists. Every select returns its
 * list sorted by favourite name.
 */
package cn.sh.changxing.mobile.mijia.db.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.UserMarkerType;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import com.baidu.mapapi.map.BaiduMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoriteAddrDbAdapter extends DaoBaseAdapter{
	public static final int MAX_ROW_NUM = 1000;
	/**
	 * Name of the preferences file whose "AccessToken" and "UserName" keys decide the owner.
	 */
	private static final String LOGIN_SHARE_PREF_FILE_NAME = "Login";
	/**
	 * Written into every inserted row next to the owner.
	 */
	private static final String COORDINATE_FORMAT = "1";
	private Context mContext;
	/**
	 * Static, so the helper is created once from the first adapter's context and reused by every
	 * later instance; volatile makes the assignment visible across threads.
	 */
	private static volatile SharedPreferenceHelper mSharedPreferenceHelper;
	
	public FavoriteAddrDbAdapter(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		if (mSharedPreferenceHelper == null) {
			mSharedPreferenceHelper = new SharedPreferenceHelper(context, LOGIN_SHARE_PREF_FILE_NAME);
		}
	}

	/**
	 * Adds a single favourite marker for the new entry, built as a PoiInfoEx from the entity, only
	 * when the map exists.
	 */
	private void addMarkerOfFavoriteAddr(FavoriteAddrEntity favoriteAddr) {
		BdLbsManagerAdapter bdLbsManangerAdapter = BdLbsManagerAdapter.getInstance();
		MarkerManagerLogic markerManagerLogic = MarkerManagerLogic.getInstance();
		BaiduMap baiduMap = bdLbsManangerAdapter.getBaiduMap();
		if (baiduMap != null) {
			PoiInfoEx poiInfo = new PoiInfoEx(favoriteAddr);
			markerManagerLogic.addMarker(baiduMap, poiInfo, UserMarkerType.MARKER_FAVORITED_POI, false);
		}
	}
	
	/**
	 * Rebuilds all favourite markers instead of removing single ones, so it serves deletes of any
	 * size.
	 */
	private void resetMarkerOfFavoritedAddr() {
		BdLbsManagerAdapter bdLbsManangerAdapter = BdLbsManagerAdapter.getInstance();
		BaiduMap baiduMap = bdLbsManangerAdapter.getBaiduMap();
		if (baiduMap != null) {
			bdLbsManangerAdapter.resetFavoritedPoiMarkers(baiduMap, mContext, true);
		}
	}
	
	public void insertFavoriteAddr(FavoriteAddrEntity favoriteAddr) {
		int count = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_favorite_addr_count_all, null, Integer.class);
		// At 1000 or more stored favourites this throws OverMaxRowNumberException, even before the
		// login check.
		if (count >= MAX_ROW_NUM) {
			throw new OverMaxRowNumberException();
		}
		
		// Login here comes from CXApplication.isLogin(), unlike the selects, which test the stored
		// access token; a logged-out user is sent to login and nothing is stored.
		if (CXApplication.isLogin()) {
			String owner = mSharedPreferenceHelper.getStringValue("UserName", "");
			// A new favourite is named after its POI; a synchronised one keeps its name.
			if (TextUtils.isEmpty(favoriteAddr.getFavoriteName())) {
				favoriteAddr.setFavoriteName(favoriteAddr.getPoiName());
			}
			// Ten values are bound in the order of the insert SQL; owner and COORDINATE_FORMAT are
			// supplied here, not taken from the entity.
			mSQLiteOperDao.insert(R.string.sql_favorite_addr_insert,
					new Object[]{favoriteAddr.getPoiName(), favoriteAddr.getAddr(), favoriteAddr.getLongitude(),
							favoriteAddr.getLatitude(), favoriteAddr.getFavoriteName(), favoriteAddr.getLastUpdateTime(),
							favoriteAddr.getTelephone(), owner, COORDINATE_FORMAT, favoriteAddr.getUid()});
			addMarkerOfFavoriteAddr(favoriteAddr);
		} else {
			CXApplication.goToLogin();
		}
		
	}

	public List<FavoriteAddrEntity> selectAllFavoriteAddrs() {
		List<FavoriteAddrEntity> favoriteAddrs = null; 
		
		// With an access token, the owner's rows are read; without one, the guest query runs with
		// no arguments.
		if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
			String owner = mSharedPreferenceHelper.getStringValue("UserName", "");
			favoriteAddrs = mSQLiteOperDao.selectToList(R.string.sql_favorite_addr_select_all,
					new String[]{owner}, FavoriteAddrEntity.class);
		}else {
			favoriteAddrs = mSQLiteOperDao.selectToList(R.string.sql_favorite_addr_select_all_guest,
					null, FavoriteAddrEntity.class);
		}
	
		// Sorting uses String.compareTo on favourite names, so it is case-sensitive and needs
		// every name to be non-null; a null or empty result is returned as it is.
		if (favoriteAddrs != null && favoriteAddrs.size() != 0) {
			Collections.sort(favoriteAddrs, new Comparator<FavoriteAddrEntity>() {
				@Override
				public int compare(FavoriteAddrEntity lhs, FavoriteAddrEntity rhs) {
					return lhs.getFavoriteName().compareTo(rhs.getFavoriteName());
				}
			});
		}
		
		return favoriteAddrs;
	}
	

	/**
	 * Looks up the current owner's favourites that have the given favourite name; the literal
	 * "guest" is used as the owner when no access token is stored.
	 */
	public List<FavoriteAddrEntity> selectFavoriteAddrs(FavoriteAddrEntity favoriteAddrEntityRef) {
		List<FavoriteAddrEntity> favoriteAddrs = null;
		String owner;
		if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
			owner = mSharedPreferenceHelper.getStringValue("UserName", "");
			favoriteAddrs = mSQLiteOperDao.selectToList(R.string.sql_favorite_addr_select_curl_user,
					new String[]{owner, favoriteAddrEntityRef.getFavoriteName()}, FavoriteAddrEntity.class);
		}else {
			owner = "guest";
			favoriteAddrs = mSQLiteOperDao.selectToList(R.string.sql_favorite_addr_select_curl_user,
					new String[]{owner, favoriteAddrEntityRef.getFavoriteName()}, FavoriteAddrEntity.class);
		}
		if (favoriteAddrs != null && favoriteAddrs.size() != 0) {
			Collections.sort(favoriteAddrs, new Comparator<FavoriteAddrEntity>() {
				@Override
				public int compare(FavoriteAddrEntity lhs, FavoriteAddrEntity rhs) {
					return lhs.getFavoriteName().compareTo(rhs.getFavoriteName());
				}
			});
		}
		
		return favoriteAddrs;
	}
	/**
	 * Always reads the guest rows, whatever the login state.
	 */
	public List<FavoriteAddrEntity> selectDefaultTUserFavoriteAddrs() {
		List<FavoriteAddrEntity> favoriteAddrs = mSQLiteOperDao.selectToList(R.string.sql_favorite_addr_select_all_guest,
				null, FavoriteAddrEntity.class);
		if (favoriteAddrs != null && favoriteAddrs.size() != 0) {
			Collections.sort(favoriteAddrs, new Comparator<FavoriteAddrEntity>() {
				@Override
				public int compare(FavoriteAddrEntity lhs, FavoriteAddrEntity rhs) {
					return lhs.getFavoriteName().compareTo(rhs.getFavoriteName());
				}
			});
		}
		return favoriteAddrs;
	}
	
	public void deleteFavoriteAddrs(List<FavoriteAddrEntity> favoriteAddrList) {
		// Deletes each listed entry inside one transaction. Any failure is rethrown as
		// SQLiteOperException with the DELETE code. The markers are rebuilt in finally, whether or
		// not the commit happened.
		SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
		try {
			mSQLiteOperDao.beginTransaction(db);
			
			String owner;
			if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
				owner = mSharedPreferenceHelper.getStringValue("UserName", "");
			}
			
			// One argument array is reused for every entity; each delete binds it before the next
			// loop pass overwrites it.
			Object [] objs =new Object[4];
			for (FavoriteAddrEntity entity : favoriteAddrList) {
				objs[0] = entity.getPoiName();
				objs[1] = entity.getAddr();
				objs[2] = entity.getLatitude();
				objs[3] = entity.getLongitude();
				mSQLiteOperDao.delete(R.string.sql_favorite_addr_delete_by_id, objs, db);
			}
			
			mSQLiteOperDao.transactionCommit(db);
		} catch (Exception e) {
			throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), e.getMessage());
		} finally {
			mSQLiteOperDao.endTransaction(db);
			resetMarkerOfFavoritedAddr();
		}
	}
	

	public void deleteFavoriteAddrsForCurrUser() {
		SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
		try {
			
			String owner = "";
			if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
				owner = mSharedPreferenceHelper.getStringValue("UserName", "");
			}
			// Without an access token, or with an empty user name, there is nothing to delete for
			// the current user, so the method returns before the transaction starts.
			if (TextUtils.isEmpty(owner)) {
				return;
			}
			
			mSQLiteOperDao.beginTransaction(db);
			
			Object [] objs ={owner};
			mSQLiteOperDao.delete(R.string.sql_delete_curr_user_favorite_addr, objs, db);
			
			mSQLiteOperDao.transactionCommit(db);
		} catch (Exception e) {
			throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), e.getMessage());
		} finally {
			mSQLiteOperDao.endTransaction(db);
			resetMarkerOfFavoritedAddr();
		}
	}
	
	/**
	 * Wraps one entry in a list to reuse the transactional delete and the marker reset.
	 */
	public void deleteFavoriteAddr(FavoriteAddrEntity favoriteAddr){
		List<FavoriteAddrEntity> list = new ArrayList<FavoriteAddrEntity>();
		list.add(favoriteAddr);
		deleteFavoriteAddrs(list);
	}
	
	public void deleteAllFavoriteData() {
		// Clears the favourites of every owner, without a transaction.
		mSQLiteOperDao.delete(R.string.sql_favorite_addr_delete_all, null);
		resetMarkerOfFavoritedAddr();
	}
	
	public void updateAddressBook(FavoriteAddrEntity favoriteAddr) {
		// Arguments are bound in this order to the update SQL placeholders; reorder them only
		// together with that resource.
		mSQLiteOperDao.update(R.string.sql_favorite_addr_update,
				new Object[]{favoriteAddr.getFavoriteName(), favoriteAddr.getCurrentTime(), 
						favoriteAddr.getPoiName(),favoriteAddr.getAddr(),
						favoriteAddr.getLatitude(),	favoriteAddr.getLongitude(),
						favoriteAddr.getOwner()
				});
	}
	
	public void updateAddressBookOwner() {
		String owner = "";
		if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
			owner = mSharedPreferenceHelper.getStringValue("UserName", "");
		}
			// This one-argument update runs only when an access token and a non-empty user name
			// exist; otherwise nothing changes.
			if (!TextUtils.isEmpty(owner)) {
				mSQLiteOperDao.update(R.string.sql_favorite_addr_update_owner, new Object[] {owner});
			}
	}
	
	public boolean checkPoiIsFavorited(PoiInfoEx poiInfo) {
		// A POI counts as favourited when at least one row matches its name, address, latitude and
		// longitude, with the coordinates turned into strings by String.valueOf.
		int cnt = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_favorite_addr_check_favorited, new String[]{poiInfo.name,
				poiInfo.address,String.valueOf(poiInfo.location.latitude),String.valueOf(poiInfo.location.longitude)}, Integer.class);
		return cnt > 0 ? true : false;
	}
	
	public boolean checkPoiIsFavorited(PoiInfoDetailEx poiInfo) {
		// Same check for a detail POI, with its values read through getters.
		int cnt = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_favorite_addr_check_favorited, new String[]{poiInfo.getPoiName(),
				poiInfo.getAddress(),String.valueOf(poiInfo.getLocation().latitude),String.valueOf(poiInfo.getLocation().longitude)}, Integer.class);
		return cnt > 0 ? true : false;
	}
}
