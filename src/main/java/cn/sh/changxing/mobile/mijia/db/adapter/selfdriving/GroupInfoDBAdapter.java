/*
 * Stores group rows in a local SQLite table, scoped per logged-in user: each query or write passes
 * the current user name, read from the "Login" preferences, as its last SQL argument. The name is
 * read from "UserName" only when a non-empty "AccessToken" exists. Without a token, inserts and
 * deletes fall back to "guest", the full-list query uses an empty name, and single-group lookup,
 * updates and the clear-all method do nothing. insertGroupInfo works as an upsert by calling
 * selectGroupInfoByGroupId first and handing existing groups to updateGroupInfo. Batch deletes
 * share one transaction on a writable database from the inherited DAO.
 */
package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>Description: 群组信息数据访问类.</p>
 *
 */
public class GroupInfoDBAdapter extends DaoBaseAdapter {

    /** 最大记录个数 */
    public static final int MAX_ROW_NUM = 10000;

    /**
     * Preference file holding the AccessToken and UserName keys that decide which owner's rows
     * each method reads or writes.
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
    public GroupInfoDBAdapter(Context context) {
        super(context);
        // The helper is static, so only the first adapter built creates it; later instances reuse
        // it, whatever Context they are given.
        if (null == mSharedPreferenceHelper) {
            mSharedPreferenceHelper = new SharedPreferenceHelper(context, LOGIN_SHARE_PREF_FILE_NAME);
        }
    }

    /**
     * INSERT群组信息
     * 
     * @param entity 群组信息实体
     */
    public void insertGroupInfo(GroupInfo entity) {
    	// 获取当前登录的用户名
    	String username = "guest";
    	// A non-empty access token marks a logged-in user; without it the row is owned by "guest".
    	// With a token but no stored UserName, the owner becomes the empty string.
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		username = mSharedPreferenceHelper.getStringValue("UserName", "");
    	}
    	
    	// 判断是否存在重复的群，判断GroupID
    	GroupInfo info = selectGroupInfoByGroupId(entity.getGroupId());
    	if (info == null) {
    		// Argument order must match the placeholders of sql_group_info_insert: group id, owner
    		// id, group name, owning user name.
    		mSQLiteOperDao.insert(R.string.sql_group_info_insert,
	                new Object[] {entity.getGroupId(), entity.getGroupOwnerID(), entity.getGroupName(), username});
    	} else {
    		// An existing group gets its owner and name overwritten; updateGroupInfo itself writes
    		// nothing when the user name is empty.
    		updateGroupInfo(entity);
    	}
    	
    }

    /**
     * SELECT所有群组信息
     * 
     * @return 群组信息列表
     */
    public List<GroupInfo> selectAllGroupInfo() {
    	List<GroupInfo> groupInfos;
    	String username = "";
    	// Both branches run the same query; only the user name argument differs.
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		username = mSharedPreferenceHelper.getStringValue("UserName", "");
    		groupInfos = mSQLiteOperDao.selectToList(R.string.sql_select_group_info_all, new String[] { username }, GroupInfo.class);
    	} else {
    		// Logged out, the query runs with an empty user name, not the "guest" owner that
    		// insertGroupInfo writes for logged-out users.
    		groupInfos = mSQLiteOperDao.selectToList(R.string.sql_select_group_info_all, new String[] { username}, GroupInfo.class);
    	}
    	// Sorting is skipped for a null or empty result. Group ids are compared with
    	// String.compareTo, which is lexicographic, so "10" sorts before "9"; a null group id
    	// would throw NullPointerException.
    	if (null != groupInfos && 0 != groupInfos.size()) {
    		// 升序排序
    		Collections.sort(groupInfos, new Comparator<GroupInfo>() {
    			
    			@Override
    			public int compare(GroupInfo lhs, GroupInfo rhs) {
    				// 规则，按照Group ID排序
    				return lhs.getGroupId().compareTo(rhs.getGroupId());
    			}
    		});
    	}
        return groupInfos;
    }

    /**
     * SELECT群组信息
     * 
     * @param groupId 群组ID
     * @return 群组信息对象
     */
    public GroupInfo selectGroupInfoByGroupId(String groupId) {
    	GroupInfo outInfo = null;
    	// Logged out, no query runs and null is returned.
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		String username = mSharedPreferenceHelper.getStringValue("UserName", "");
    		outInfo = mSQLiteOperDao.selectToObj(R.string.sql_group_info_by_id, new String[] { groupId, username },
    				GroupInfo.class);
    	}
        return outInfo;
    }

    /**
     * 删除群组信息
     * 
     * @param list 群组信息列表
     */
    public void deleteGroupInfo(List<GroupInfo> list) {
        // The database is fetched before the try block, so a failure here propagates as is and
        // endTransaction is never reached.
        SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
        try {
            // 开启事务处理
            mSQLiteOperDao.beginTransaction(db);
            // 获取当前登录的用户名
            String username = "guest";
            if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            	username = mSharedPreferenceHelper.getStringValue("UserName", "");
            }
            // One argument array is refilled for each entity: index 0 is the group id, index 1 the
            // owning user name.
            Object[] args = new Object[2];
            // 批量删除群组
            for (GroupInfo entity : list) {
                args[0] = entity.getGroupId();
                args[1] = username;
                mSQLiteOperDao.delete(R.string.sql_group_info_delete_by_id, args, db);
            }

            // 提交事务
            mSQLiteOperDao.transactionCommit(db);
        } catch (Exception ex) {
            // Any failure, including a null list or entity, becomes a SQLiteOperException with the
            // DELETE code and only the original message. transactionCommit is then skipped before
            // endTransaction runs in finally.
            throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), ex.getMessage());
        } finally {
            // 结束事务
            mSQLiteOperDao.endTransaction(db);
        }
    }

    /**
     * 删除群组信息
     * 
     * @param entity 群组信息实体
     */
    public void deleteGroupInfo(GroupInfo entity) {
        // Wrapping the single entity reuses the list path, so it gets the same transaction and
        // error conversion.
        List<GroupInfo> deleteList = new ArrayList<GroupInfo>();
        deleteList.add(entity);
        this.deleteGroupInfo(deleteList);
    }

    /**
     * 删除群组表中指定id的群组信息
     * 
     * @param groupID 群组ID
     */
    public void deleteGroupInfo(String groupID) {
    	// 获取当前登录的用户名
    	String username = "guest";
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		username = mSharedPreferenceHelper.getStringValue("UserName", "");
    	}
    	
    	// Unlike the list version, this single delete runs outside an explicit transaction and
    	// passes a String array.
    	mSQLiteOperDao.delete(R.string.sql_group_info_delete_by_id, new String[] { groupID , username});
    }

    /**
     * 删除群组信息表全部数据
     */
    public void deleteAllGroupInfoData() {
    	// Nothing is deleted when logged out or when the stored user name is empty, so rows owned
    	// by "guest" are never cleared here.
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		String username = mSharedPreferenceHelper.getStringValue("UserName", "");
    		if (!TextUtils.isEmpty(username)) {
    			mSQLiteOperDao.delete(R.string.sql_group_info_delete_all, new String[] { username });
    		}
    	}
    }

    /**
     * 更新群组信息
     * 
     * @param entity 群组信息实体
     */
    public void updateGroupInfo(GroupInfo entity) {
        // 获取当前登录的用户名
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		String username = mSharedPreferenceHelper.getStringValue("UserName", "");
    		if (!TextUtils.isEmpty(username)) {
	    		// Owner id and name come first, then group id and user name; the order must match
	    		// the placeholders of sql_group_info_update_by_id.
	    		mSQLiteOperDao.update(R.string.sql_group_info_update_by_id, new Object[] {entity.getGroupOwnerID(), entity.getGroupName(),
	    				entity.getGroupId(), username});
	    	}
    	}
    }
    
    /**
     * 更新群名称
     * @param entity
     */
    public void updateGroupName(GroupInfo entity) {
    	// 获取当前登录的用户名
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		String username = mSharedPreferenceHelper.getStringValue("UserName", "");
    		if (!TextUtils.isEmpty(username)) {
    			// Unlike updateGroupInfo, the new name comes first and the owner id follows the
    			// group id; the order must match sql_group_info_name_update.
    			mSQLiteOperDao.update(R.string.sql_group_info_name_update, new Object[] {
    					entity.getGroupName(), entity.getGroupId(), entity.getGroupOwnerID(), username});
    		}
    	}
    }
    
    /**
     * 更新群主
     * @param entity
     */
    public void updateGroupInfoOwner(GroupInfo entity) {
    	// 获取当前登录的用户名
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		String username = mSharedPreferenceHelper.getStringValue("UserName", "");
    		if (!TextUtils.isEmpty(username)) {
    			// The owner id comes first here, then group id, name and user name, matching
    			// sql_group_info_owner_update.
    			mSQLiteOperDao.update(R.string.sql_group_info_owner_update, new Object[] {
    					entity.getGroupOwnerID(), entity.getGroupId(), entity.getGroupName(), username});
    		}
    	}
    }
}
