/*
 * Keeps group-member rows in SQLite, each holding a group id, user id, nickname and sex and tagged
 * with an owner name from the "Login" preferences. Before each insert, the total row count is read
 * and an OverMaxRowNumberException is thrown once it reaches 1000. Logged out, both selects return
 * null without querying, while inserts and deletes use the "guest" owner. Updates need both a
 * token and a non-empty user name. List and per-group deletes run inside a transaction and turn
 * any failure into SQLiteOperException.
 */
package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.OverMaxRowNumberException;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.GroupMember;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 群组成员信息数据访问类.</p>
 *
 */
public class GroupMemberListAdapter extends DaoBaseAdapter {

    /** 最大记录个数 */
	public static final int MAX_ROW_NUM = 1000;
    
    /** 坐标系格式 */
    private static final String COORDINATE_FORMAT = "1";
    
    /**
     * Preference file read for the AccessToken and UserName keys that set each row's owner.
     */
    private static final String LOGIN_SHARE_PREF_FILE_NAME = "Login";

    /**
     * 共享首选项助手类.<br/>
     */
    private static volatile SharedPreferenceHelper mSharedPreferenceHelper;

    /**
     * 构造函数.<br/>
     * @param context
     */
    public GroupMemberListAdapter(Context context) {
        super(context);
        // Static helper: created by the first adapter constructed and shared by every later
        // instance.
        if (null == mSharedPreferenceHelper) {
            mSharedPreferenceHelper = new SharedPreferenceHelper(context, LOGIN_SHARE_PREF_FILE_NAME);
        }
    }
    
    /**
     * INSERT群组成员
     * 
     * @param entity 群组成员实体
     */
    public void insertGroupMemberList(GroupMember entity) {
    	// 判断群成员表数据数量
    	int count = mSQLiteOperDao.selectToObj(R.string.sql_group_member_list_count_all, null, Integer.class);
    	// The count query gets no user name, so the cap applies to the count that SQL returns, not
    	// to one owner. With 1000 rows this throws; with 999 the insert goes ahead and makes the
    	// 1000th. A null count would fail on unboxing to int.
    	if (count >= MAX_ROW_NUM) {
            // 抛出超出最大行数异常
    		throw new OverMaxRowNumberException();
    	}

    	// 获取当前登录的用户名
    	String username = "guest";
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		username = mSharedPreferenceHelper.getStringValue("UserName", "");
    	}
    	
    	// No lookup for an existing member comes before this insert. The argument order is group
    	// id, user id, nickname, sex, owner.
    	mSQLiteOperDao.insert(R.string.sql_group_member_list_insert,
                new Object[] { entity.getGroupID(), entity.getUserId(), entity.getNickName(), entity.getUserSex(),
                        username });
    }

    /**
     * SELECT指定群组的群成员列表信息
     * 
     * @param groupId 群组ID
     * @return 群成员集合
     */
    public List<GroupMember> selectGroupMemberByGroupId(String groupId) {
    	List<GroupMember> outList = null;
    	// Logged out, no query runs and null, not an empty list, is returned.
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		String username = mSharedPreferenceHelper.getStringValue("UserName", "");
	    	outList = mSQLiteOperDao.selectToList(R.string.sql_group_member_list_by_id, 
	    			new String[] {groupId, username}, GroupMember.class);
    	}
        return outList;
    }
    
    /**
     * SELECT群成员信息
     * 
     * @param groupId 群Id
     * @param userId 用户Id
     * @return 群成员对象
     */
    public GroupMember selectGroupMemberByGroupIdAndUserId(String groupId, String userId) {
        GroupMember outEntity = null;
        // Returns null without querying when there is no access token.
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
        	String username = mSharedPreferenceHelper.getStringValue("UserName", "");
        	outEntity = mSQLiteOperDao.selectToObj(R.string.sql_group_member_list_by_group_id_user_id, 
        			new String[] {groupId, userId, username}, GroupMember.class);
        }
        return outEntity;
    }
    
    /**
     * 删除群成员信息
     * 
     * @param list 群成员列表
     */
    public void deleteGroupMember(List<GroupMember> list) {
        SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
        try {
            // 开启事务处理
            mSQLiteOperDao.beginTransaction(db);
            // 获取当前登录的用户名
            String username = "guest";
            if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            	username = mSharedPreferenceHelper.getStringValue("UserName", "");
            }
            // One three-slot array is refilled per member: group id, user id, owning user name.
            Object[] args = new Object[3];
            // 批量删除群成员
            for (GroupMember entity : list) {
                args[0] = entity.getGroupID();
                args[1] = entity.getUserId();
                args[2] = username;
                mSQLiteOperDao.delete(R.string.sql_group_member_list_delete_user, args, db);
            }

            // 提交事务
            mSQLiteOperDao.transactionCommit(db);
        } catch (Exception ex) {
            // Any failure, including a null list or member, is rethrown as SQLiteOperException
            // with the DELETE code, and the commit is skipped before endTransaction runs.
            throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), ex.getMessage());
        } finally {
            // 结束事务
            mSQLiteOperDao.endTransaction(db);
        }
    }

    /**
     * 删除群成员信息
     * 
     * @param entity 群成员实体
     */
    public void deleteGroupMember(GroupMember entity) {
        List<GroupMember> deleteList = new ArrayList<GroupMember>();
        deleteList.add(entity);
        // The single member goes through the list path, so it gets the same transaction and error
        // handling.
        this.deleteGroupMember(deleteList);
    }

    /**
     * 删除指定群组id的群成员信息
     * 
     * @param groupId 群组ID
     */
    public void deleteGroupMemberForGroupId(String groupId) {
    	SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
    	try {
	    	// 开启事务处理
	        mSQLiteOperDao.beginTransaction(db);
	    	
	    	// 获取当前登录的用户
	    	String username = "guest";
	    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
	    		username = mSharedPreferenceHelper.getStringValue("UserName", "");
	    	}
	    	// One statement keyed by group id and owner, inside its own transaction.
	    	mSQLiteOperDao.delete(R.string.sql_group_member_list_delete_by_id, new Object[] { groupId , username}, db);
	    	
	    	// 提交事务
	        mSQLiteOperDao.transactionCommit(db);
    	} catch (Exception ex) {
    		// Failures surface as SQLiteOperException with the DELETE code and only the original
    		// message.
    		throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), ex.getMessage());
    	} finally {
    		// 结束事务
	        mSQLiteOperDao.endTransaction(db);
    	}
    }
    
    /**
     * 删除群成员表全部数据
     */
    public void deleteAllMemberListData() {
    	// 获取当前登录的用户名
    	String username = "guest";
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		username = mSharedPreferenceHelper.getStringValue("UserName", "");
    	}
    	
    	// Unlike the group-table clear, this also runs when logged out, using the "guest" owner.
    	mSQLiteOperDao.delete(R.string.sql_group_member_list_delete_all, new Object[] { username });
    }

    /**
     * 更新群成员信息
     * 
     * @param entity 群成员信息实体
     */
    public void updateMemberList(GroupMember entity) {
        // 获取当前登录的用户名
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
        	String username = mSharedPreferenceHelper.getStringValue("UserName", "");
        	if (!TextUtils.isEmpty(username)) {
        		// Group id and user id appear twice: first with nickname and sex as the values
        		// written, then before the owner name; the order must match
        		// sql_group_member_list_update.
        		mSQLiteOperDao.update(R.string.sql_group_member_list_update, new Object[] {entity.getGroupID(), entity.getUserId(),
        				entity.getNickName(), entity.getUserSex(), entity.getGroupID(), entity.getUserId(), username});
        	}
        }
    }

}
