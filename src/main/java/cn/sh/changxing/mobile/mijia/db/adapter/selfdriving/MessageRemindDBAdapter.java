/*
 * Stores per-user message reminder settings in SQLite, each row tying a thread id and a status
 * string to a user name. The methods that need a user read the login preferences first. Writes
 * fall back to the user name "guest" when no access token is saved, while the two reads return
 * null for such a caller. The SQL comes from string resources and runs through the inherited
 * mSQLiteOperDao, whose single-statement calls each open their own transaction.
 * deleteMessageRemind(List) wraps all its deletes in one transaction.
 */
package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.OverMaxRowNumberException;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.MessageRemindEntity;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;
import cn.sh.changxing.module.http.log.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class MessageRemindDBAdapter extends DaoBaseAdapter {

    /** 实例化MyLogger */
    private final static MyLogger logger = MyLogger.getLogger(MessageRemindDBAdapter.class.getSimpleName());

    /** LOGIN_SHARE_PREF_FILE_NAME: 登录信息存储路径 */
    private static final String LOGIN_SHARE_PREF_FILE_NAME = "Login";

    /** 消息提醒sqlite存储的最大个数 */
    public static final int MAX_ROW_NUM = 1000;

    private static final String COORDINATE_FORMAT = "1";

    private Context mContext;
    /** mSharedPreferenceHelper: 登录信息存储类 */
    private static volatile SharedPreferenceHelper mSharedPreferenceHelper;

    public MessageRemindDBAdapter(Context context) {
        super(context);
        // Keeps the application context rather than the one passed in, so the adapter does not
        // hold on to an Activity or other short-lived context.
        this.mContext = context.getApplicationContext();
        // The preference helper is static. The first constructor call that finds it null builds it
        // with that caller's context, and every later adapter reuses it.
        if (null == mSharedPreferenceHelper)
            mSharedPreferenceHelper = new SharedPreferenceHelper(context, LOGIN_SHARE_PREF_FILE_NAME);
    }

    /**
     * insertMessageRemind: 插入一条消息提醒，已存在时更新其状态
     * 
     * @param messageRemindEntity
     * @throws OverMaxRowNumberException
     */
    public void insertMessageRemind(MessageRemindEntity messageRemindEntity) {
        // No user name is bound to the count query. At MAX_ROW_NUM (1000) rows or more the call
        // throws before the existence check, so even a status change for a thread already stored
        // fails. At 999 rows one more insert still goes through.
        Integer allMessageRemind = (Integer) mSQLiteOperDao.selectToObj(R.string.sql_message_remind_count_all, null, Integer.class);
        if (allMessageRemind >= MAX_ROW_NUM) {
            throw new OverMaxRowNumberException();
        }

        // A caller with no saved access token is treated as "guest". With a token, the stored
        // UserName is used, which is "" if none is saved.
        String userName = "guest";
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            userName = mSharedPreferenceHelper.getStringValue("UserName", "");
        }

        // The thread id is checked together with the user name, so one thread id can have a
        // separate row per user.
        int threadCount = (Integer) mSQLiteOperDao.selectToObj(R.string.sql_select_message_remind_by_threadId_exists, new String[]{messageRemindEntity.getThreadId(), userName}, Integer.class);

        // A count of zero inserts threadId, status and userName in that order. Any other count
        // goes to updateMessageRemind, which derives the user name again from the preferences.
        if (0 == threadCount) {
            logger.i("消息提醒不存在，进行插入操作");
            mSQLiteOperDao.insert(R.string.sql_message_remind_insert, new Object[]{messageRemindEntity.getThreadId(), messageRemindEntity.getMessageRemindStatus(), userName});
        } else {
            logger.i("消息提醒存在，更新操作");
            updateMessageRemind(messageRemindEntity);
        }

    }

    /**
     * selectAllMessageRemind: 查询所有的消息提醒的值
     * 
     * @return
     * @see
     */
    public List<MessageRemindEntity> selectAllMessageRemind() {
        // Without an access token this returns null, not an empty list, so callers must check for
        // null. With a token the list may still be empty.
        List<MessageRemindEntity> messageRemindEntities = null;
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            String userName = mSharedPreferenceHelper.getStringValue("UserName", "");
            messageRemindEntities = mSQLiteOperDao.selectToList(R.string.sql_message_remind_select_all, new String[]{userName},
                    MessageRemindEntity.class);
        }
        return messageRemindEntities;
    }

    /**
     * selectMessageRemindBy: 按消息Id查询消息提醒
     * 
     * @param messageId
     */
    public MessageRemindEntity selectMessageRemindBy(String messageId) {
        // Returns null both when no access token is saved and when no row matches; only the first
        // matching row is read.
        MessageRemindEntity messageRemindEntity = null;
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            String userName = mSharedPreferenceHelper.getStringValue("UserName", "");
            messageRemindEntity = (MessageRemindEntity) mSQLiteOperDao.selectToObj(R.string.sql_select_message_remind_by_id, new String[]{messageId, userName },
                    MessageRemindEntity.class);
        }
        return messageRemindEntity;
    }

    /**
     * deleteMessageRemind: 按消息Id删除列表中的消息提醒
     * 
     * @param messageRemindEntity
     * @throws SQLiteOperException
     */
    public void deleteMessageRemind(List<MessageRemindEntity> messageRemindEntity) {

        // Every delete uses this one writable database and transaction. transactionCommit only
        // marks it successful, and endTransaction in finally commits, or rolls back every delete
        // in the list if any threw.
        SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
        try {
            mSQLiteOperDao.beginTransaction(db);
            String userName = "guest";
            if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
                userName = mSharedPreferenceHelper.getStringValue("UserName", "");
            }

            // Each entity is deleted by its thread id under the same user name. An empty list
            // commits a transaction that changes nothing.
            for (MessageRemindEntity entity : messageRemindEntity) {
                mSQLiteOperDao.delete(R.string.sql_message_remind_delete_by_id, new Object[]{entity.getThreadId(), userName }, db);
            }

            mSQLiteOperDao.transactionCommit(db);

        } catch (Exception e) {
            // Any failure, including a null list, is rethrown as SQLiteOperException with the
            // DELETE code and the original message.
            throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), e.getMessage());
        } finally {
            mSQLiteOperDao.endTransaction(db);
        }

    }

    /**
     * deleteMessageRemind: 删除一条消息提醒信息
     * 
     * @param messageRemindEntity
     * @throws SQLiteOperException
     * @see
     */
    public void deleteMessageRemind(MessageRemindEntity messageRemindEntity) {

        List<MessageRemindEntity> entities = new ArrayList<MessageRemindEntity>();
        entities.add(messageRemindEntity);
        deleteMessageRemind(entities);

    }

    /**
     * deleteAllMessageRemindData: 删除全部消息提醒
     */
    public void deleteAllMessageRemindData() {
        // Passes no arguments, so no user name is bound, and the statement runs in the wrapper's
        // own transaction.
        mSQLiteOperDao.delete(R.string.sql_message_remind_delete_all, null);
    }

    /**
     * updateMessageRemind: 更新一条消息提醒的状态，也就是个人中心界面的消息提醒开始，关闭操作
     * 
     * @param messageRemindEntity
     * @see
     */
    public void updateMessageRemind(MessageRemindEntity messageRemindEntity) {
        String userName = "guest";
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            userName = mSharedPreferenceHelper.getStringValue("UserName", "");
        }
        // Binds status, then threadId, then userName; the resource's placeholders must follow that
        // order.
        mSQLiteOperDao.update(R.string.sql_message_remind_update, new Object[]{messageRemindEntity.getMessageRemindStatus(), messageRemindEntity.getThreadId(), userName });
    }

    /**
     * updateMessageRemindForThreadId: 按threadId更新消息提醒的状态
     * 
     * @param messageRemindEntity
     * @see
     */
    public void updateMessageRemindForThreadId(MessageRemindEntity messageRemindEntity) {
        String userName = "guest";
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            userName = mSharedPreferenceHelper.getStringValue("UserName", "");
        }
        // Same argument order and user rule as updateMessageRemind, but it runs a different SQL
        // resource.
        mSQLiteOperDao.update(R.string.sql_message_remind_for_threadId_update, new Object[]{messageRemindEntity.getMessageRemindStatus(), messageRemindEntity.getThreadId(), userName });

    }
}
