/*
 * Reads the current user's favorite addresses from the local database, builds an MD5 fingerprint
 * and an upload request body from them, and replaces them with a downloaded list. It also stores a
 * snapshot string in a private preferences file, keyed by the logged-in account. Each database
 * method opens its own adapter and closes it before returning. getMD5String and
 * getUploadRequestBody both read the table through getAddressBookList, so they reflect whatever
 * updateAddressBookList last wrote.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookUploadRequestBody;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹数据工具类
 */
public class AddressBookUtils {
	private Context mContext;
	/**
	 * Preferences file that holds one snapshot entry per account key.
	 */
	private SharedPreferences mShared;
	/**
	 * Reads the "AccountKey" value from the "Login" preferences, which scopes the snapshot entries
	 * to the current account.
	 */
	private SharedPreferenceHelper mSharedPreferenceHelper;
	private String LOG_TAG = AddressBookUtils.class.getSimpleName();

	public AddressBookUtils(Context context) {
		this.mContext = context;
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the snapshot file.
		mShared = this.mContext.getSharedPreferences(
				"addressBookSnapshot", 0);
		mSharedPreferenceHelper = new SharedPreferenceHelper(mContext,
				"Login");
	}

	/**
	 * 查询本地收藏夹数据
	 * 
	 * @return
	 */
	public List<FavoriteAddrEntity> getAddressBookList() {
		List<FavoriteAddrEntity> addressBooks = new ArrayList<FavoriteAddrEntity>();
		FavoriteAddrDbAdapter favoriteAddrDbAdapter = new FavoriteAddrDbAdapter(
				mContext);
		addressBooks = favoriteAddrDbAdapter.selectAllFavoriteAddrs();
		Log.i(LOG_TAG, "查询地址薄数据size:" + addressBooks.size());
		favoriteAddrDbAdapter.dbClose();
		return addressBooks;
	}

	/**
	 * 计算MD5
	 * 
	 * @return
	 */
	public String getMD5String() {
		// The hash covers the joined field string, so any change in name, POI, address or
		// coordinates changes the result.
		return md5(createString(getAddressBookList()));
	}

	private String md5(String valuestring) {
		String value = "";
		try {
			MessageDigest md5Digest = MessageDigest.getInstance("MD5");
			md5Digest.update(valuestring.getBytes("UTF-8"));
			// MD5 always yields 16 bytes, so the hex string is 32 characters.
			byte[] digest = md5Digest.digest();
			StringBuffer md5Buffer = new StringBuffer();
			for (byte b : digest) {
				// "%02x" turns a negative byte into its unsigned value (-1 becomes "ff") and pads
				// small values ("0a"), so each byte gives exactly two lowercase digits.
				md5Buffer.append(String.format("%02x", b));
			}
			Log.i(LOG_TAG, "生成Ｍ５数据：" + md5Buffer.toString());
			return md5Buffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Reached only if MD5 or UTF-8 is unavailable, returning the initial empty value.
		return value;
	}

	/**
	 * 拼接MD5 字符串
	 * 
	 * @param addressBookList
	 * @return
	 */
	private String createString(List<FavoriteAddrEntity> addressBookList) {
		StringBuffer temp = new StringBuffer();
		// The guard stops the trailing-comma delete from running on an empty buffer, so an empty
		// or null list yields "".
		if (addressBookList != null && addressBookList.size() > 0) {
			for (FavoriteAddrEntity entity : addressBookList) {
				temp.append(entity.getFavoriteName()).append(",");
				temp.append(entity.getPoiName()).append(",");
				temp.append(entity.getAddr()).append(",");
				// The constant "1" matches COORDINATEFORMAT_BAIDU, the coordinate system marker.
				temp.append("1").append(",");// 固定为百度地图
				temp.append(entity.getLongitude().toString()).append(",");
				temp.append(entity.getLatitude().toString()).append(",");
			}
			// Drops the final comma; for one entity ("Home","P","A",121.4,31.2) the result is
			// "Home,P,A,1,121.4,31.2".
			temp.delete(temp.length()-1, temp.length());
		}
		Log.i(LOG_TAG, "MD5 字符串：" + temp.toString());
		return temp.toString();
	}

	/**
	 * 生成上传收藏夹数据请求实体
	 * 
	 * @return
	 */
	public AddressBookUploadRequestBody getUploadRequestBody() {
		AddressBookUploadRequestBody request = new AddressBookUploadRequestBody();
		// The stored snapshot for the current account is sent along with the full local list.
		request.setSnapshot(getSnapshot());
		List<FavoriteAddrEntity> addressBookList = new ArrayList<FavoriteAddrEntity>();
		addressBookList = getAddressBookList();
		request.setAddressBookList(addressBookList);
		return request;
	}

	/**
	 * 存储快照
	 * 
	 * @param snapshot
	 */
	public void putSnapshotToDB(String snapshot) {
		// An empty or null snapshot is ignored, so the previous value is kept.
		if (!TextUtils.isEmpty(snapshot)) {
			String accountKey = mSharedPreferenceHelper.getStringValue(
					"AccountKey", "");
			// commit writes synchronously, so a following getSnapshot sees the new value.
			mShared.edit()
					.putString("snapshot" + accountKey, snapshot)
					.commit();
		}
	}

	/**
	 * 获取快照
	 * 
	 * @return
	 */
	public String getSnapshot() {
		String accountKey = mSharedPreferenceHelper.getStringValue(
				"AccountKey", "");
		return mShared.getString("snapshot" + accountKey, "");
	}

	/**
	 * 更新地址薄
	 * 
	 * @param list
	 */
	public void updateAddressBookList(List<FavoriteAddrEntity> list) {
		FavoriteAddrDbAdapter favoriteAddrDbAdapter = new FavoriteAddrDbAdapter(
				mContext);
		// Clearing the current user's rows first means the inserts replace rather than duplicate
		// them; a null list leaves that user with no favorites.
		favoriteAddrDbAdapter.deleteFavoriteAddrsForCurrUser();
		if (list != null) {
			for (FavoriteAddrEntity entity : list) {
				favoriteAddrDbAdapter.insertFavoriteAddr(entity);
			}

		}
		favoriteAddrDbAdapter.dbClose();
	}
}
