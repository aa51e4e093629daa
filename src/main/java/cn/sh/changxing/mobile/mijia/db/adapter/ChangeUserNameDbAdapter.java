/*
 * Keeps one change flag per account key in SQLite through the inherited DAO, with the table capped
 * at MAX_ROW_NUM rows. getChangedFlag reads the logged-in account key from LoginDataAdapter and
 * looks up its row. When no row exists it creates one with flag 0. It closes the database before
 * returning.
 */
package cn.sh.changxing.mobile.mijia.db.adapter;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.mine.entity.ChangeUserNameEntity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;

public class ChangeUserNameDbAdapter extends DaoBaseAdapter{
	/**
	 * Row cap checked before each insert; at 1000 or more existing rows, insertChangeUserName
	 * throws OverMaxRowNumberException and stores nothing.
	 */
	public static final int MAX_ROW_NUM = 1000;
	private Context mContext;
	private LoginDataAdapter mLoginAdapter;
	
	public ChangeUserNameDbAdapter(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		mLoginAdapter = new LoginDataAdapter(mContext);
	}
	
	public void insertChangeUserName(ChangeUserNameEntity changeUserName) {
		int count = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_change_username_count_all, null, Integer.class);
		if (count >= MAX_ROW_NUM) {
			throw new OverMaxRowNumberException();
		}
		mSQLiteOperDao.insert(R.string.sql_change_username_insert,
				new Object[]{changeUserName.getUserkey(), changeUserName.getChangeFlag()});
	}

	public ChangeUserNameEntity selectChangeUserName(String userkey) {
		ChangeUserNameEntity info = (ChangeUserNameEntity)mSQLiteOperDao.selectToObj(R.string.sql_change_username_select, new String[]{userkey}, ChangeUserNameEntity.class);
		return info;
	}

	public void updateChangeUserName(ChangeUserNameEntity changeUserName) {
		mSQLiteOperDao.update(R.string.sql_change_username_update,
				new Object[]{changeUserName.getChangeFlag(), changeUserName.getUserkey()});
	}
	
	public int getChangedFlag() {
		String userKey = mLoginAdapter.getAccountKey();
		int isChanged = 0;
		ChangeUserNameEntity changeEntity = selectChangeUserName(userKey);
		// On the first read for an account, a row with flag 0 is stored and 0 is returned, so
		// later calls find that row.
		if(null == changeEntity) {
			changeEntity = new ChangeUserNameEntity();
			changeEntity.setUserkey(userKey);
			changeEntity.setChangeFlag(0);
			insertChangeUserName(changeEntity);
			
		}else {
			isChanged = changeEntity.getChangeFlag();
		}
		dbClose();
		
		return isChanged;
	}
}
