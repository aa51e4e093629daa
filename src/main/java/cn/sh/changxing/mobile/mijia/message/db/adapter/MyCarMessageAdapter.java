/*
 * Stores and queries shared car messages of the violation and bill kinds in SQLite through the
 * inherited mSQLiteOperDao, and scopes most operations to the logged-in user. Each insert first
 * checks a row count against MAX_ROW_NUM. It then reads AccessToken and UserName from the Login
 * preferences and continues only when both are non-empty, binding the user name as the last
 * column. List deletes run in one transaction on a shared writable handle, and deleting a single
 * message goes through the list version. Duplicate detection matches on command type, message type
 * and time.
 */
package cn.sh.changxing.mobile.mijia.message.db.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.OverMaxRowNumberException;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.message.db.entity.MyCarMessageDBEntity;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>文件名字 : cn.sh.changxing.mobile.mijia.message.db.adapter.MyCarMessageAdapter
 * <p>功能描述 ： 我的车辆分享消息数据库操作
 */
public class MyCarMessageAdapter extends DaoBaseAdapter
{
	/**
	 * Reader for the Login preference file. Each user-scoped method reads AccessToken and UserName
	 * through it on every call, so a change of session is seen at the next call without building a
	 * new adapter.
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
	 * 描述: 命令类型 1 违章消息
	 */
	private static final int VIOLATION = 1;
	/**
	 * 描述: 命令类型 2 代驾消息
	 */
	private static final int DESIGNATED_DRIVING = 2;
	/**
	 * 描述: 命令类型 3 缴费消息
	 */
	private static final int BILL = 3;
	/**
	 * 描述: 命令类型 4 充值消息
	 */
	private static final int RECHARGE_INFORMATION = 4;



	/**
	 * @param context
	 *            上下文
	 */
	public MyCarMessageAdapter(Context context)
	{
		super(context);

		// A new instance has no helper yet, so one is created per adapter, bound to the Login
		// file.
		if (null == mSharedPreferenceHelper)
		{
			mSharedPreferenceHelper = new SharedPreferenceHelper(context, LOGIN_SHARE_PREF_FILE_NAME);
		}
	}

	/**
	  * 方法名称  insertMyCarViolationMessage
	  * 功能：  插入违章消息对象
	  * 参数：  @param entity 违章消息对象
	  * 参数：  @throws OverMaxRowNumberException 超过最大记录条数异常
	  * 返回值:  void
	  */
	public void insertMyCarViolationMessage(MyCarMessageDBEntity entity)
	{
		// The cap is checked before login state, so a full table throws OverMaxRowNumberException
		// even when nothing would be written. With 999 rows counted the insert goes ahead; with
		// 1000 it throws.
		if(mSQLiteOperDao.selectToObj(R.string.sql_message_my_car_share_count_all, null,
				Integer.class)>= MAX_ROW_NUM){
			throw new OverMaxRowNumberException();
		}
		String accessToken="";
		accessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");
		// If the token or the user name is empty, the call returns silently and nothing is
		// written.
		if(!TextUtils.isEmpty(accessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				// Eleven values are bound in this order, with the user name last, so their order
				// must match the placeholders of the violation insert statement.
				mSQLiteOperDao.insert(R.string.sql_message_my_car_share_insert_violation,
						new Object[]{entity.getCommandType(),entity.getMsgType(),entity.getMsgContent(),
								entity.getCarNumber(),entity.getCarName(),entity.getLicenseNumber(),
								entity.getViolationCount(),entity.getTime(),entity.getPromoter(),entity.getReaderFlag(),userName});
			}
		}

	}

	/**
	  * 方法名称  insertMyCarBillMessage
	  * 功能：  插入账单消息对象
	  * 参数：  @param entity  账单消息对象
	  * 返回值:  void
	  */
	public void insertMyCarBillMessage(MyCarMessageDBEntity entity)
	{
		// Uses the same count statement as the violation insert, so bill and violation inserts
		// check the same 1000-row cap.
		if(mSQLiteOperDao.selectToObj(R.string.sql_message_my_car_share_count_all, null,
				Integer.class)>= MAX_ROW_NUM){
			throw new OverMaxRowNumberException();
		}
		String accessToken="";
		accessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");
		if(!TextUtils.isEmpty(accessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				// Bill rows carry bill date, total amount and own charge in place of license
				// number and violation count, making twelve values with the user name last.
				mSQLiteOperDao.insert(R.string.sql_message_my_car_share_insert_bill,
						new Object[]{entity.getCommandType(),entity.getMsgType(),entity.getMsgContent(),
								entity.getCarNumber(),entity.getCarName(),entity.getBillDate(),entity.getTotalAmount(),
								entity.getOwnCharge(),entity.getTime(),entity.getPromoter(),entity.getReaderFlag(),userName});
			}
		}
	}


	/**
	  * 方法名称  selectAllMyCarMessages
	  * 功能：  查询所有分享的消息
	  * 返回值:  List<MyCarMessageDBEntity> 消息列表
	  */
	public List<MyCarMessageDBEntity> selectAllMyCarMessages()
	{
		// Stays null when there is no token or user name, so callers must tell null (no session)
		// apart from an empty list (no rows).
		List<MyCarMessageDBEntity> thisList = null;
		String accessToken="";
		accessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");
		if(!TextUtils.isEmpty(accessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				// Rows are filtered by the user name and mapped to MyCarMessageDBEntity by the
				// DAO.
				thisList = mSQLiteOperDao.selectToList(R.string.sql_message_my_car_share_all,
						new String[]{userName}, MyCarMessageDBEntity.class);
			}
		}
		if (null != thisList && 0 == thisList.size())
		{
			// 处理业务逻辑，暂不实现。
		}
		return thisList;
	}

	/**
	 * @return: java.util.List<cn.sh.changxing.mobile.mijia.message.db.entity.MyCarMessageDBEntity>
	 * @method: selectAllUnReaderMyCarMessages
	 * 描述: 查询所有未读分享消息
	 */
	public List<MyCarMessageDBEntity> selectAllUnReaderMyCarMessages()
	{
		List<MyCarMessageDBEntity> thisList = null;
		String accessToken="";
		accessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");
		if(!TextUtils.isEmpty(accessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				// Uses the unread-only statement, bound to the user name in the same way as
				// selectAllMyCarMessages.
				thisList = mSQLiteOperDao.selectToList(R.string.sql_message_un_reader_my_car_share_all,
						new String[]{userName}, MyCarMessageDBEntity.class);
			}
		}
		if (null != thisList && 0 == thisList.size())
		{
			// 处理业务逻辑，暂不实现。
		}
		return thisList;
	}



	/**
	  * 方法名称  deleteMyCarMessages
	  * 功能：  根据消息删除消息
	  * 参数：  @param mapList  消息列表
	  * 返回值:  void
	  */
	public void deleteMyCarMessages(List<MyCarMessageDBEntity> mapList)
	{
		// Every delete below receives this same handle, so all of them belong to the one
		// transaction begun here.
		SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
		try
		{
			mSQLiteOperDao.beginTransaction(db);
			for (MyCarMessageDBEntity map : mapList)
			{
				// A row is matched by command type, message type, content, time and promoter; the
				// user name is not bound.
				mSQLiteOperDao.delete(R.string.sql_message_my_car_share_delete_by_id, new Object[]
				{
					map.getCommandType(),
					map.getMsgType(),
					map.getMsgContent(),
					map.getTime(),
					map.getPromoter()
				}, db);
			}
			mSQLiteOperDao.transactionCommit(db);
		} catch (Exception e)
		{
			// Any failure, including a null list reaching the loop, skips the commit and is
			// rethrown as SQLiteOperException with the DELETE code and the original message.
			throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), e.getMessage());
		} finally
		{
			// Runs on success and on failure alike, so the transaction begun above is always
			// ended.
			mSQLiteOperDao.endTransaction(db);
		}
	}

	/**
	  * 方法名称 deleteMyCarMessage
	  * 功能：删除某一条消息
	  * 参数：@param map 消息
	  * 返回值:  void
	  */
	public void deleteMyCarMessage(MyCarMessageDBEntity map){
		// Wraps the one message in a list so it takes the same transactional path.
		List<MyCarMessageDBEntity> mapList = new ArrayList<MyCarMessageDBEntity>();
		mapList.add(map);
		deleteMyCarMessages(mapList);
	}


	/**
	 * 方法名称 ：deleteAllMyCarMessageData()
	 * 功能 ： 清除所有收到的数据
	 * 参数 ：
	 * 返回值类型 ： void
	 */
	public void deleteAllMyCarMessageData()
	{
		String accessToken="";
		accessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");

		if(!TextUtils.isEmpty(accessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				// The statement is given no arguments; the stored token and user name only decide
				// whether it runs.
				mSQLiteOperDao.delete(R.string.sql_message_my_car_share_delete_all, null);
			}
		}

	}


	/**
	 * 方法名称：updateMyCarMessage
	 * 功能：更新消息
	 * 参数：@param map 消息
	 * 返回值:  void
	 */
	public void updateMyCarMessage(MyCarMessageDBEntity map)
	{
		  // Binds command type, message type, content, time and promoter, with no login check and
		  // no user name.
		  mSQLiteOperDao.update(R.string.sql_message_my_car_share_update, new Object[]
			{
					map.getCommandType(),
					map.getMsgType(),
					map.getMsgContent(),
					map.getTime(),
					map.getPromoter()
			});
	}

	/**
	 * 方法名称：updateMyCarMessageReadFlag
	 * 功能：更新消息读取状态
	 * 参数：@param map 消息
	 * 返回值:  void
	 */
	public void updateMyCarMessageReadFlag(MyCarMessageDBEntity map)
	{
		String accessToken;
		accessToken = mSharedPreferenceHelper.getStringValue("AccessToken","");
		if(!TextUtils.isEmpty(accessToken)){
			String userName = mSharedPreferenceHelper.getStringValue("UserName","");
			if(!TextUtils.isEmpty(userName)){
				// Only the user name is bound to the read-flag statement.
				mSQLiteOperDao.update(R.string.sql_message_my_car_share_update_read_flag, new Object[] { userName });
			}
		}

	}


	/**
	 * 方法名称 : checkMyCarMessaged()
	 * 功能 ： 检查消息是否已经收到过
	 * 参数 ：
	 * 返回值类型 ： boolean
	 */
	public boolean checkMyCarMessaged(MyCarMessageDBEntity map)
	{
		int cnt;
		// Values are turned into strings with String.valueOf, so a time of 1500 is bound as
		// "1500". A count above zero reports the message as already received.
		cnt = mSQLiteOperDao.selectToObj(R.string.sql_message_my_car_share_check_my_car_shared,
				new String[] { String.valueOf(map.getCommandType()),
								String.valueOf(map.getMsgType()),
								String.valueOf(map.getTime())}, Integer.class);
		return cnt > 0;
	}
}
