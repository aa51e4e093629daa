/*
 * Keeps a per-owner list of contacts (UserInfo) in SQLite, with the owner name taken from the
 * "Login" preferences as in the group adapters. insertMemberList checks a 10000-row cap, drops
 * entities with an empty user id, then does an upsert through selectUserInfoByUserId and
 * updateMemberList. selectAllMemberList returns rows sorted by nickname. The batch delete runs in
 * one transaction, while deleteAllMemberListData passes no owner at all.
 */
package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.OverMaxRowNumberException;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>Description: 群组成员信息数据访问类.</p>
 *
 */
public class MemberListDBAdapter extends DaoBaseAdapter {

    /** 最大记录个数 */
	public static final int MAX_ROW_NUM = 10000;
    
    /**
     * Preference file holding the AccessToken and UserName keys used for owner scoping.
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
    public MemberListDBAdapter(Context context) {
        super(context);
        // Static helper shared by all instances; only the first constructor call creates it.
        if (null == mSharedPreferenceHelper) {
            mSharedPreferenceHelper = new SharedPreferenceHelper(context, LOGIN_SHARE_PREF_FILE_NAME);
        }
    }
    
    /**
     * INSERT群组成员
     * 
     * @param entity 群组成员实体
     */
    public void insertMemberList(UserInfo entity) {
    	// 判断群成员表数据数量
    	int count = mSQLiteOperDao.selectToObj(R.string.sql_member_list_count_all, null, Integer.class);
    	// The cap is checked before the user id, so an entity that would later be dropped can
    	// still trigger the exception once 10000 rows exist.
    	if (count >= MAX_ROW_NUM) {
            // 抛出超出最大行数异常
    		throw new OverMaxRowNumberException();
    	}

    	// 获取当前登录的用户名
    	String username = "guest";
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		username = mSharedPreferenceHelper.getStringValue("UserName", "");
    	}
    	
    	// Entities whose user id FileUtils.isTextEmpty reports as empty are dropped with no error.
    	if (!FileUtils.isTextEmpty(entity.getUserId())) {
    		// 判断是否存在重复的群成员
    		UserInfo info = selectUserInfoByUserId(entity.getUserId());
    		// The lookup returns null whenever there is no access token, so guests always insert
    		// here.
    		if (info == null) {
    			mSQLiteOperDao.insert(R.string.sql_member_list_insert,
                        new Object[] { entity.getUserId(), entity.getNickName(), entity.getUserSex(),
                                username });
    		} else {
    			// An existing contact is updated instead; updateMemberList writes nothing unless a
    			// token and a non-empty user name exist.
    			updateMemberList(entity);
    		}
    	}
    }

    /**
     * SELECT所有成员列表信息
     * 
     * @return 成员集合
     */
    public List<UserInfo> selectAllMemberList() {
    	List<UserInfo> userInfos = null;
    	String username = "";
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		username = mSharedPreferenceHelper.getStringValue("UserName", "");
    		userInfos = mSQLiteOperDao.selectToList(R.string.sql_select_member_list_all, 
    				new String[] { username}, UserInfo.class);
    	} else {
    		// Logged out, the query uses an empty user name rather than "guest".
    		userInfos = mSQLiteOperDao.selectToList(R.string.sql_select_member_list_all, new String[] { username}, UserInfo.class);
    	}
    	if (null != userInfos && 0 != userInfos.size()) {
    		// 升序排序
    		Collections.sort(userInfos, new Comparator<UserInfo>() {
    			
    			// Nickname ordering uses String.compareTo, which is case-sensitive; a null
    			// nickname sorts as an empty string.
    			@Override
    			public int compare(UserInfo lhs, UserInfo rhs) {
    				// 规则，按照昵称排序
    				String lName = lhs.getNickName() == null ? "" : lhs.getNickName();
    				String rName = rhs.getNickName() == null ? "" : rhs.getNickName();
    				// Example: "Bob" against "alice" compares 'B' (66) with 'a' (97), so "Bob"
    				// comes first.
    				return lName.compareTo(rName);
    			}
    		});
    	}
    	
    	return userInfos;
    }

    /**
     * SELECT联系人信息
     * 
     * @param userId 用户ID
     * @return 联系人信息对象
     */
    public UserInfo selectUserInfoByUserId(String userId) {
    	UserInfo outInfo = null;
    	// Logged out, this returns null without querying.
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		String username = mSharedPreferenceHelper.getStringValue("UserName", "");
    		outInfo = mSQLiteOperDao.selectToObj(R.string.sql_member_list_by_id, new String[] { userId, username },
    				UserInfo.class);
    	}
        return outInfo;
    }
    
    /**
     * 删除群成员信息
     * 
     * @param list 群成员列表
     */
    public void deleteMemberList(List<UserInfo> list) {
        SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
        try {
            // 开启事务处理
            mSQLiteOperDao.beginTransaction(db);
            // 获取当前登录的用户名
            String username = "guest";
            if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            	username = mSharedPreferenceHelper.getStringValue("UserName", "");
            }
            // One four-slot array is refilled per contact: user id, nickname, sex, owner; the
            // order must match sql_member_list_delete_by_id.
            Object[] args = new Object[4];
            // 批量删除成员
            for (UserInfo entity : list) {
                args[0] = entity.getUserId();
                args[1] = entity.getNickName();
                args[2] = entity.getUserSex();
                args[3] = username;
                mSQLiteOperDao.delete(R.string.sql_member_list_delete_by_id, args, db);
            }

            // 提交事务
            mSQLiteOperDao.transactionCommit(db);
        } catch (Exception ex) {
            // Any failure becomes a SQLiteOperException with the DELETE code, and the commit is
            // skipped before endTransaction in finally.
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
    public void deleteMemberList(UserInfo entity) {
        List<UserInfo> deleteList = new ArrayList<UserInfo>();
        deleteList.add(entity);
        // The single contact is deleted through the list path's transaction.
        this.deleteMemberList(deleteList);
    }

    /**
     * 删除成员信息表全部数据
     */
    public void deleteAllMemberListData() {
    	// Unlike the other deletes, no owner name is passed here.
    	mSQLiteOperDao.delete(R.string.sql_member_list_delete_all, null);
    }

    /**
     * 更新成员信息
     * 
     * @param entity 群成员信息实体
     */
    public void updateMemberList(UserInfo entity) {
        // 获取当前登录的用户名
    	if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
    		String username = mSharedPreferenceHelper.getStringValue("UserName", "");
    		if (!TextUtils.isEmpty(username)) {
	    		// The order is nickname, sex, user id, owner, matching sql_member_list_update; the
	    		// user id is not among the values written.
	    		mSQLiteOperDao.update(R.string.sql_member_list_update, new String[] {entity.getNickName(), entity.getUserSex(),
	    				entity.getUserId(), username});
	    	}
    	}
    }
}
