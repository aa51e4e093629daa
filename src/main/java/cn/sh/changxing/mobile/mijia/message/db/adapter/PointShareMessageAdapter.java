/*
 * Stores and queries location-share messages in SQLite through the inherited mSQLiteOperDao, gated
 * by the login state in the Login preferences. Inserts check a row count against MAX_ROW_NUM
 * before reading AccessToken and UserName, and write only when both are non-empty. Reads bind the
 * user name and return null when there is no session. List deletes run in one transaction on a
 * shared writable handle, matching rows by address name, address and coordinates. Deleting a
 * single message goes through the list version.
 */
package cn.sh.changxing.mobile.mijia.message.db.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.OverMaxRowNumberException;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.message.db.entity.PointMessageEntity;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>文件名字 : cn.sh.changxing.mobile.mijia.message.db.adapter.PointShareMessageAdapter
 * <p>功能描述 ： 位置分享消息数据库数据适配器
 */
public class PointShareMessageAdapter extends DaoBaseAdapter
{
	/**
	 * Reader for the Login preference file. Each user-scoped method reads AccessToken and UserName
	 * through it on every call.
	 */
	private SharedPreferenceHelper mSharedPreferenceHelper;
	/**
	 * 描述: 登陆信息存储文件名
	 */
	private static final String LOGIN_SHARE_PREF_FILE_NAME = "Login";

	/**
	 * 描述: 最大限制记录条数
	 */
	public static final int MAX_ROW_NUM = 1000;


	/**
	 * @param context
	 *            上下文
	 */
	public PointShareMessageAdapter(Context context)
	{
		super(context);

		if (null == mSharedPreferenceHelper)
		{
			mSharedPreferenceHelper = new SharedPreferenceHelper(context, LOGIN_SHARE_PREF_FILE_NAME);
		}
	}



	/**
	  * 方法名称  insertPointMessage
	  * 功能：  插入位置分享的消息记录
	  * 参数：  @param entity  位置分享的消息记录对象
	  * 参数：  @throws OverMaxRowNumberException  超过最大数据限制的异常
	  * 返回值:  void
	  */
	public void insertPointMessage(PointMessageEntity entity)
	{
		// The cap is checked before login state. With 1000 rows counted, OverMaxRowNumberException
		// is thrown even for a user who is not logged in.
		if(mSQLiteOperDao.selectToObj(R.string.sql_message_point_share_count_all, null,
				Integer.class)>= MAX_ROW_NUM){
			throw new OverMaxRowNumberException();
		}
		String accessToken="";
		accessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");
		if(!TextUtils.isEmpty(accessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				// Command type is bound as a string here. Nine values are bound, ending with the
				// user name.
				mSQLiteOperDao.insert(R.string.sql_message_point_share_insert,
						new Object[]{String.valueOf(entity.getCommandType()),entity.getAddressName(),
								entity.getLatitude(),entity.getLongitude(), entity.getAddress(),
								entity.getTime(),entity.getPromoter(),entity.getReaderFlag(),
								userName});
			}
		}
	}

	/**
	  * 方法名称  selectAllPointMessages
	  * 功能：  查询所有的 已分享的位置记录
	  * 返回值:  List<PointMessageEntity> 返回所有的分享的位置信息列表
	  */
	public List<PointMessageEntity> selectAllPointMessages()
	{
		// Stays null unless both token and user name are non-empty, which lets callers tell "no
		// session" apart from "no rows".
		List<PointMessageEntity> thisList = null;
		String accessToken="";
		accessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");
		if(!TextUtils.isEmpty(accessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				thisList = mSQLiteOperDao.selectToList(R.string.sql_message_point_share_all,
						new String[]{userName}, PointMessageEntity.class);
			}
		}
		if (null != thisList && 0 == thisList.size())
		{
			// 处理业务逻辑，暂不实现。
		}
		return thisList;
	}

	/**
	 * @return: java.util.List<cn.sh.changxing.mobile.mijia.message.db.entity.PointMessageEntity>
	 * @method: selectAllUnReadPointMessages
	 * 描述: 查询未读消息
	 */
	public List<PointMessageEntity> selectAllUnReadPointMessages()
	{
		List<PointMessageEntity> thisList = null;
		String accessToken="";
		accessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");
		if(!TextUtils.isEmpty(accessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				// Uses the unread-only statement, bound to the user name.
				thisList = mSQLiteOperDao.selectToList(R.string.sql_message_un_reader_point_share_all,
						new String[]{userName}, PointMessageEntity.class);
			}
		}
		if (null != thisList && 0 == thisList.size())
		{
			// 处理业务逻辑，暂不实现。
		}
		return thisList;
	}


	/**
	  * 方法名称   deletePointMessages
	  * 功能：  根据位置名称、地址和经纬度删除记录
	  * 参数：  @param pointList   位置分享消息列表
	  * 返回值:  void
	  */
	public void deletePointMessages(List<PointMessageEntity> pointList)
	{
		// The shared handle places every delete below in the one transaction.
		SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
		try
		{
			mSQLiteOperDao.beginTransaction(db);
			for (PointMessageEntity id : pointList)
			{
				// Only address name, address, latitude and longitude are bound as the match; time,
				// promoter and user name are not.
				mSQLiteOperDao.delete(R.string.sql_message_point_share_delete_by_id,new Object[]{
					id.getAddressName(),
					id.getAddress(),
					id.getLatitude(),
					id.getLongitude()

				}, db);
			}
			mSQLiteOperDao.transactionCommit(db);
		} catch (Exception e)
		{
			// A failure on any entity, or a null list, skips the commit and is rethrown as
			// SQLiteOperException with the DELETE code.
			throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), e.getMessage());
		} finally
		{
			// Ends the transaction whether the commit was reached or not.
			mSQLiteOperDao.endTransaction(db);
		}
	}

	/**
	  * 方法名称  deletePointMessage
	  * 功能： 删除某一条记录
	  * 参数： @param  object 位置分享消息
	  * 返回值:  void
	  */
	public void deletePointMessage(PointMessageEntity object)
	{
		// Wraps the one message in a list so it goes through the transactional delete.
		List<PointMessageEntity> pointList = new ArrayList<PointMessageEntity>();
		pointList.add(object);
		deletePointMessages(pointList);
	}

	/**
	 * 方法名称 ： deleteAllPointMessageData
	 * 功能 ： 清除所有数据记录
	 * 参数 ：
	 * 返回值类型 ： void
	 */
	public void deleteAllPointMessageData()
	{
		String accessToken="";
		accessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");
		if(!TextUtils.isEmpty(accessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				// The user name is passed as the statement argument once both token and user name
				// are present.
				mSQLiteOperDao.delete(R.string.sql_message_point_share_delete_all, new String[]{userName});
			}
		}

	}

	/**
	 * 方法名称 ： updatePointMessage()
	 * 功能 ： 更新位置分享记录
	 * 参数 ：
	 * 返回值类型 ： void
	 */
	public void updatePointMessage(PointMessageEntity object)
	{
		// Six values are bound, without address or reader flag, and there is no login check.
		mSQLiteOperDao.update(R.string.sql_message_point_share_update, new Object[]
		{
			object.getCommandType(),
			object.getAddressName(),
			object.getLatitude(),
			object.getLongitude(),
			object.getTime(),
			object.getPromoter()
		});
	}

	/**
	 * 方法名称 ： updatePointMessageReadFlag()
	 * 功能 ： 更新位置分享读取状态
	 * 参数 ：
	 * 返回值类型 ： void
	 */
	public void updatePointMessageReadFlag(PointMessageEntity object)
	{
		String acceessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");
		if(!TextUtils.isEmpty(acceessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				// Binds all identifying fields plus the user name last. When the user is not
				// logged in, the message is skipped silently.
				mSQLiteOperDao.update(R.string.sql_message_point_share_update_reader_flag, new Object[]
						{
								object.getCommandType(),
								object.getAddressName(),
								object.getLatitude(),
								object.getLongitude(),
								object.getAddress(),
								object.getTime(),
								object.getPromoter(),
								userName
						});
			}
		}

	}

	/**
	 * 方法名称 : checkPointMessaged()
	 * 功能 ： 检查消息是否已经收到过
	 * 参数 ：
	 * 返回值类型 ： boolean
	 */
	public boolean checkPointMessaged(PointMessageEntity object)
	{
		int cnt;
		// Latitude and longitude go through String.valueOf, so 31.2 is bound as "31.2". A count
		// above zero means the message was already received.
		cnt = mSQLiteOperDao.selectToObj(R.string.sql_message_point_share_check_point_shared,
				new String[] { object.getAddressName(),object.getAddress(),
						String.valueOf(object.getLatitude()), String.valueOf(object.getLongitude())}, Integer.class);
		return cnt > 0;
	}


}
