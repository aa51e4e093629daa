/*
 * Keeps system messages for the logged-in user in SQLite through the inherited mSQLiteOperDao,
 * with each statement chosen by a string resource id. Per-user reads, the insert, the bulk delete
 * and the read-flag update take the access token and user name from the "Login" preferences. When
 * either value is empty they do nothing, and reads return null. Inserts stop with an exception
 * once the row count reaches MAX_ROW_NUM. Deletes by entity, the plain update and the existence
 * check all identify a message by command type, content, link URL, time and promoter, and deletes
 * of several entities share one transaction.
 */
package cn.sh.changxing.mobile.mijia.message.db.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.OverMaxRowNumberException;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.message.db.entity.SystemMessageEntity;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息类型的消息
 */
public class SystemMessageAdapter extends DaoBaseAdapter {

    /**
     * Preferences file whose AccessToken and UserName keys decide whether a user is logged in and
     * which user owns a row.
     */
    private static final String LOGIN_SHARE_PREF_FILE_NAME = "Login";

    /**
     * Built in the constructor and read again on every user-scoped call.
     */
    private SharedPreferenceHelper mSharedPreferenceHelper;
    
    /**
     * Insert limit: once the count query returns 1000 or more, insertSystemMessage throws.
     */
    public static final int MAX_ROW_NUM = 1000;

    public SystemMessageAdapter(Context context) {
        super(context);
        if (mSharedPreferenceHelper == null) {
            mSharedPreferenceHelper = new SharedPreferenceHelper(context,
                    LOGIN_SHARE_PREF_FILE_NAME);
        }
    }

    /**
     * 插入一个系统消息（仅在已登录时插入，归属当前用户）
     * 
     * @param entity
     */
    public void insertSystemMessage(SystemMessageEntity entity) {
        // Counted with no arguments and before the login check, so a full table throws even for a
        // logged-out caller. Example: 1000 throws, 999 lets one more row in.
        int totalCount = (Integer) mSQLiteOperDao.selectToObj(
                R.string.sql_message_system_share_count_all, null, Integer.class);
        if (totalCount >= MAX_ROW_NUM) {
            throw new OverMaxRowNumberException();
        }
        String accessToken = mSharedPreferenceHelper.getStringValue(
                "AccessToken", "");
        // A missing token or user name makes the insert a silent no-op rather than an error.
        if (!TextUtils.isEmpty(accessToken)) {
            String userName = mSharedPreferenceHelper.getStringValue(
                    "UserName", "");
            if (!TextUtils.isEmpty(userName)) {
                // Seven values in placeholder order, with the owning user name last.
                mSQLiteOperDao.insert(
                        R.string.sql_message_system_share_insert, new Object[] {
                                entity.getCommandType(), entity.getMsgContent(),
                                entity.getLinkUrl(), entity.getTime(), entity.getPromoter(),
                                entity.getReaderFlag(), userName
                        });
            }
        }
    }

    /**
     * 查询当前用户所有的系统消息
     */
    public List<SystemMessageEntity> selectAllSystemMessages() {
        // Left null unless both login values are present.
        List<SystemMessageEntity> list = null;
        String accessToken = mSharedPreferenceHelper.getStringValue(
                "AccessToken", "");
        if (!TextUtils.isEmpty(accessToken)) {
            String userName = mSharedPreferenceHelper.getStringValue(
                    "UserName", "");
            if (!TextUtils.isEmpty(userName)) {
                list = mSQLiteOperDao.selectToList(
                        R.string.sql_message_system_share_all, new String[] {
                            userName
                        }, SystemMessageEntity.class);
            }
        }
        if (list != null && list.size() == 0) {
        }

        return list;
    }

    /**
     * 查询当前用户所有未读的系统消息
     */
    public List<SystemMessageEntity> selectAllUnReaderSystemMessages() {
        // Same gate as selectAllSystemMessages with a different statement; logged-out callers get
        // null.
        List<SystemMessageEntity> list = null;
        String accessToken = mSharedPreferenceHelper.getStringValue(
                "AccessToken", "");
        if (!TextUtils.isEmpty(accessToken)) {
            String userName = mSharedPreferenceHelper.getStringValue(
                    "UserName", "");
            if (!TextUtils.isEmpty(userName)) {
                list = mSQLiteOperDao.selectToList(
                        R.string.sql_message_un_reader_system_share_all, new String[] {
                            userName
                        }, SystemMessageEntity.class);
            }
        }
        if (list != null && list.size() == 0) {
        }

        return list;
    }

    /**
     * 在一个事务中删除一些系统消息
     * 
     * @param entities
     */
    public void deleteSystemMessages(List<SystemMessageEntity> entities) {
        // Obtained before the try, so an error here is not converted into a DELETE-coded
        // exception.
        SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
        try {
            mSQLiteOperDao.beginTransaction(db);
            // Five slots, refilled for every entity, in the placeholder order of the delete
            // statement: type, content, link, time, promoter.
            Object[] args = new Object[5];
            for (SystemMessageEntity entity : entities) {
                args[0] = entity.getCommandType();
                args[1] = entity.getMsgContent();
                args[2] = entity.getLinkUrl();
                args[3] = entity.getTime();
                args[4] = entity.getPromoter();
                // Passing db keeps every delete inside the one transaction.
                mSQLiteOperDao.delete(
                        R.string.sql_message_system_share_delete_by_id, args, db);
            }
            // An empty list commits without deleting anything.
            mSQLiteOperDao.transactionCommit(db);
        } catch (Exception e) {
            // Only the message of the failure is kept; the exception type becomes
            // SQLiteOperException with the DELETE code. The transaction is ended in finally either
            // way.
            throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), e.getMessage());
        } finally {
            mSQLiteOperDao.endTransaction(db);
        }
    }

    /**
     * 删除一个系统消息
     * 
     * @param entity
     */
    public void deleteSystemMessage(SystemMessageEntity entity) {
        // Routes a single delete through the batch method to reuse its transaction and error
        // handling.
        List<SystemMessageEntity> list = new ArrayList<SystemMessageEntity>();
        list.add(entity);
        deleteSystemMessages(list);
    }

    /**
     * 删除当前用户全部系统消息
     */
    public void deleteAllSystemMessageData() {
        String accessToken = mSharedPreferenceHelper.getStringValue(
                "AccessToken", "");
        if (!TextUtils.isEmpty(accessToken)) {
            String userName = mSharedPreferenceHelper.getStringValue(
                    "UserName", "");
            if (!TextUtils.isEmpty(userName)) {
                // Deletes by user name alone; logged-out callers delete nothing.
                mSQLiteOperDao.delete(
                        R.string.sql_message_system_share_delete_all, new String[] {
                            userName
                        });
            }
        }
    }

    /**
     * 更新一个系统消息
     * 
     * @param entity
     */
    public void updateSystemMessage(SystemMessageEntity entity) {
        // Binds the entity's five fields and no user name.
        mSQLiteOperDao.update(
                R.string.sql_message_system_share_update, new Object[] {
                        entity.getCommandType(), entity.getMsgContent(),
                        entity.getLinkUrl(), entity.getTime(), entity.getPromoter()
                });
    }

    /**
     * 更新当前用户的系统消息已读标记（只按用户更新，entity 未使用）
     * 
     * @param entity
     */
    public void updateSystemMessageReadFlag(SystemMessageEntity entity) {
        String accessToken = mSharedPreferenceHelper.getStringValue(
                "AccessToken", "");
        if (!TextUtils.isEmpty(accessToken)) {
            String userName = mSharedPreferenceHelper.getStringValue(
                    "UserName", "");
            if (!TextUtils.isEmpty(userName)) {
                // Only the user name is bound, so the statement gets no key for a single message,
                // and a null entity does not fail here.
                mSQLiteOperDao.update(
                        R.string.sql_message_system_share_update_read_flag, new Object[] {
                            userName
                        });
            }
        }
    }

    /**
     * 根据类型、内容、链接、时间和发起者查询一个系统消息是否已经存在
     * 
     * @param entity
     */
    public boolean checkSystemMessaged(SystemMessageEntity entity) {
        // Content, link and promoter are passed as they are, while type and time go through
        // String.valueOf to fit the String argument array.
        int checkMsgId = (Integer) mSQLiteOperDao.selectToObj(
                R.string.sql_message_system_share_check_system_shared, new String[] {
                        String.valueOf(entity.getCommandType()),
                        entity.getMsgContent(), entity.getLinkUrl(),
                        String.valueOf(entity.getTime()), entity.getPromoter()
                }, Integer.class);
        // A result of 1 or more means a matching row exists; 0 means none.
        if (checkMsgId > 0) {
            return true;
        }
        return false;
    }
}
