/*
 * Stores and queries per-user chat messages in a history table, and keeps a per-thread session row
 * in step with them. Every method first works out the owning user from the shared "Login"
 * preferences. Writes use the stored UserName when an AccessToken is present and "guest"
 * otherwise, while reads return null or 0 when there is no token. insertChatInfo caps the history
 * table and may first add a separate timestamp row when the thread has been quiet for over five
 * minutes. It then writes the message and calls updateChatInfoSession to insert or refresh that
 * thread's session row. Deleting a thread and marking it read post a message through the app's
 * Dispatcher after the database change.
 */
package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.OverMaxRowNumberException;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.dispatcher.Dispatcher;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfoReadFlag;
import cn.sh.changxing.mobile.mijia.view.entity.together.SeenFlag;
import cn.sh.changxing.module.http.log.MyLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatInfoHistoryDBAdapter extends DaoBaseAdapter {

    /**
     * The preference helper is a static field shared by all instances of this class, so only the
     * first construction creates it and later instances reuse that helper.
     */
    public ChatInfoHistoryDBAdapter(Context context) {
        super(context);
        // AccessToken, UserName
        if (mSharedPreferenceHelper == null) {
            mSharedPreferenceHelper = new SharedPreferenceHelper(context, LOGIN_SHARE_PREF_FILE_NAME);
        }
    }

    /**
     * 最大行数为1000
     * 
     */
    public static final int MAX_ROW_NUM = 1000;
    /**
     * Name of the preferences file holding the AccessToken and UserName keys that every method
     * here reads to decide which user a row belongs to.
     */
    private static final String LOGIN_SHARE_PREF_FILE_NAME = "Login";
    /**
     * Shared by all instances; the constructor creates it once, and every method reads the login
     * state through it without another null check.
     */
    private static volatile SharedPreferenceHelper mSharedPreferenceHelper;
    
    /**
     * 2.1.定义获取时间的 时间差
     */
    private static final long TIME_TIP_STEP = 5 * 60 * 1000;
    

    /**
     * 
     * Description:插入聊天历史记录
     * 
     *
     * @param chatInfoHistoryEntity
     * 
     */
    // 插入聊天历史数据
    @SuppressLint("SimpleDateFormat")
    public void insertChatInfo(ChatInfoHistoryEntity chatInfoHistoryEntity) {
        // 在聊天历史表中插入历史记录，如果表中的历史记录达到1000条则抛异常
        String loginName = "guest";
        // Rows are tagged "guest" unless an AccessToken is stored; with a token the stored
        // UserName is used, and that name may itself be empty.
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            loginName = mSharedPreferenceHelper.getStringValue("UserName", "");
        }
        // 1.1.判断是否大于1000
        Integer count = mSQLiteOperDao.selectToObj(R.string.sql_chat_info_history_count_all, null, Integer.class);
        // Counts every row in the history table, not just this user's or this thread's; at 1000 or
        // more, OverMaxRowNumberException is thrown before anything is written.
        if (count >= MAX_ROW_NUM) {
            throw new OverMaxRowNumberException();
        }

        // 4.1.查看是否由最新的时间
        ChatInfoHistoryEntity chatInfoHistoryEntity2 = mSQLiteOperDao.selectToObj(R.string.sql_chat_info_history_time_check_by_thread_id, new String[] { chatInfoHistoryEntity.getThreadId(), loginName }, ChatInfoHistoryEntity.class);
        // Fetches a row for this thread and user with the time-check query; when it returns null,
        // the thread has no earlier row to compare against, so no timestamp row is added and only
        // the message is inserted.
        if (chatInfoHistoryEntity2 != null) {
        	// 2.2.获取文本的时间
        	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        	// Fallback if the stored time can't be parsed as yyyyMMddHHmmss: using the current
        	// time makes the difference about zero, so no timestamp row is added in that case.
        	long chatInfoHistoryEntityTime = System.currentTimeMillis();
			try {
				chatInfoHistoryEntityTime = simpleDateFormat.parse(chatInfoHistoryEntity2.getChatTime()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
        	// 2.3.当前时间和和文本时间的时间差 
        	long systemLess = System.currentTimeMillis() - chatInfoHistoryEntityTime;
        	// 2.4.是否插入
        	if (systemLess > TIME_TIP_STEP) {
        		// The timestamp row copies the message's thread, dispatcher type, send status,
        		// chat type, chat time and group flag. Its sender is "TIME_STAMP", its content and
        		// data are empty, and its read and seen flags are already set.
        		MyLogger.getLogger("TTT").d("插入时间戳---------------------------");
				// 13.插入时间戳记录
				mSQLiteOperDao.insert(R.string.sql_chat_info_history_insert, 
						new Object[] {
								chatInfoHistoryEntity.getThreadId(),
								chatInfoHistoryEntity.getDispatcherType(),
								String.valueOf(ChatInfoReadFlag.CHAT_READED.value()),
								String.valueOf(SeenFlag.SEENED.value()),
								"TIME_STAMP",
								chatInfoHistoryEntity
										.getSendStatus(),
								chatInfoHistoryEntity.getChatType(),
								"",
								chatInfoHistoryEntity
										.getChatTime(),
								"",
								chatInfoHistoryEntity.getIsGroup(),
								loginName });
			}
        }
        // Values are positional and must follow the placeholder order of
        // sql_chat_info_history_insert, with the login name last. Afterwards the session row is
        // refreshed from the same entity, which runs its own 1000-row check on the session table.
        mSQLiteOperDao.insert(R.string.sql_chat_info_history_insert, new Object[] { chatInfoHistoryEntity.getThreadId(), chatInfoHistoryEntity.getDispatcherType(),
        				chatInfoHistoryEntity.getReadFlag(), chatInfoHistoryEntity.getSeen(), chatInfoHistoryEntity.getSender(), chatInfoHistoryEntity.getSendStatus(), chatInfoHistoryEntity.getChatType(), chatInfoHistoryEntity.getChatContent(), chatInfoHistoryEntity.getChatTime(), chatInfoHistoryEntity.getData(), chatInfoHistoryEntity.getIsGroup(),
                        loginName });

        // 更新会话表
        updateChatInfoSession(chatInfoHistoryEntity);
    }

    
    
    
    /**
     * 
     * Description:插入或更新聊天会话
     * 
     *
     * @param chatInfoHistoryEntity
     * 
     */
    // 更新聊天会话表
    public void updateChatInfoSession(ChatInfoHistoryEntity chatInfoHistoryEntity) {
        // 是否大于1000行，如果大于则抛异常
        Integer count = mSQLiteOperDao.selectToObj(R.string.sql_chat_info_session_count_all, null, Integer.class);
        // 判断是否大于1000了，如果大于则抛异常
        if (count >= MAX_ROW_NUM) {
            // The session table cap is checked against all its rows before the thread is looked
            // up, so this throws even when the thread already has a session row that would only be
            // updated.
            throw new OverMaxRowNumberException();
        }
        String loginName = "guest";
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            loginName = mSharedPreferenceHelper.getStringValue("UserName", "");
        }
        // 1.判断表中是否有线程ID的会话
        Integer chatInfoSessionCount = mSQLiteOperDao.selectToObj(R.string.sql_select_chat_info_session_by_threadId_exists, new String[] { chatInfoHistoryEntity.getThreadId(), loginName }, Integer.class);
        // 2.不包含线程
        if (chatInfoSessionCount == 0) {

            // No session row exists for this thread and user, so one is inserted with the thread
            // id first. The update branch instead binds the thread id and login name last, as the
            // values that select the row.
            mSQLiteOperDao.insert(R.string.sql_chat_info_session_insert, new Object[] { chatInfoHistoryEntity.getThreadId(), chatInfoHistoryEntity.getDispatcherType(), chatInfoHistoryEntity.getReadFlag(),
            				chatInfoHistoryEntity.getSeen(), chatInfoHistoryEntity.getSender(), chatInfoHistoryEntity.getSendStatus(), chatInfoHistoryEntity.getChatType(), chatInfoHistoryEntity.getChatContent(), chatInfoHistoryEntity.getChatTime(), chatInfoHistoryEntity.getData(), chatInfoHistoryEntity.getIsGroup(),
                            loginName });

            // 3.包含线程
        } else {

            mSQLiteOperDao.update(R.string.sql_chat_info_session_update,
                    new Object[] { chatInfoHistoryEntity.getDispatcherType(),
                    				chatInfoHistoryEntity.getReadFlag(),
                    				chatInfoHistoryEntity.getSeen(),
                                    chatInfoHistoryEntity.getSender(),
                                    chatInfoHistoryEntity.getSendStatus(),
                                    chatInfoHistoryEntity.getChatType(),
                                    chatInfoHistoryEntity.getChatContent(),
                                    chatInfoHistoryEntity.getChatTime(),
                                    chatInfoHistoryEntity.getData(),
                                    chatInfoHistoryEntity.getIsGroup(),
                                    chatInfoHistoryEntity.getThreadId(),
                                    loginName });

        }
    }

    /**
     * 
     * Description:查询指定threadId的全部聊天记录，未登录时返回null
     * 
     * @param threadId
     * 
     */
    public List<ChatInfoHistoryEntity> selectAllChatInfo(String threadId) {
        // Returns null, not an empty list, when no AccessToken is stored, so callers must handle
        // both null and an empty result.
        List<ChatInfoHistoryEntity> result = null;
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            String loginName = mSharedPreferenceHelper.getStringValue("UserName", "");
            result = mSQLiteOperDao.selectToList(R.string.sql_select_chat_info_history_all, new String[] { loginName, threadId }, ChatInfoHistoryEntity.class);
        }
        return result;
    }

    /**
     * 
     * Description:最新历史记录的判断
     * 
     * @param threadId
     * @param timeStr
     * 
     */
    public List<ChatInfoHistoryEntity> getNewChatInfoList(String threadId, String timeStr) {
        List<ChatInfoHistoryEntity> result = null;
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            String loginName = mSharedPreferenceHelper.getStringValue("UserName", "");
            // Returns null when not logged in, like selectAllChatInfo; the values are bound in the
            // order login name, thread id, timeStr.
            result = mSQLiteOperDao.selectToList(R.string.sql_select_new_chat_info_history_by_time, new String[] { loginName, threadId, timeStr }, ChatInfoHistoryEntity.class);
        }
        return result;
    }

    /**
     * 
     * Description:删除指定threadid的聊天记录
     * 
     * @param threadId
     * 
     */
    public void deleteChatInfoByThreadId(final String threadId) {
        // The delete runs inside an explicit transaction on the writable database; endTransaction
        // in finally closes it whether or not transactionCommit was reached.
        SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
        try {
            // 1.事务开始
            mSQLiteOperDao.beginTransaction(db);
            String username = "guest";
            if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
                username = mSharedPreferenceHelper.getStringValue("UserName", "");
            }
            Object[] objs = { threadId, username };
            // 2.删除指定thread的聊天记录
            mSQLiteOperDao.delete(R.string.sql_chat_info_history_delete_by_thread_id, objs, db);
            // 5.提交
            mSQLiteOperDao.transactionCommit(db);
            // The UI notification is sent only after the commit but still inside the try block, so
            // an exception thrown here is also rethrown as a DELETE SQLiteOperException even
            // though the rows were already deleted.
            Dispatcher dispatcher = Controller.getInstance().getDispathcer();
            dispatcher.dispatchMessage(dispatcher.obtainMessage(1026, threadId)); // 需要通知界面刷新
        } catch (final Exception e) {
            // Any exception in the body, including one from the preference lookup, is rethrown as
            // a SQLiteOperException with the DELETE code and the original message.
            throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), e.getMessage());
        } finally {
            // 6.结束
            mSQLiteOperDao.endTransaction(db);
        }
    }

    /**
     * 
     * Description:设置发送状态
     * 
     * @param threadId
     * @param sendTime
     * @param sendStatus
     * 
     */
    public void updateChatInfoHistorySendStatus(String threadId, String sendTime, String sendStatus) {
        String username = "guest";
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            username = mSharedPreferenceHelper.getStringValue("UserName", "");
        }
        // Selects rows by thread id and sendTime for this user; the bound order is sendStatus,
        // threadId, sendTime, username.
        mSQLiteOperDao.update(R.string.sql_update_chat_info_history_send_status, new Object[] { sendStatus, threadId, sendTime, username });
    }

    /**
     * 
     * Description:设置已读
     * 
     * @param threadId
     * 
     */
    public void updateChatInfoHistoryReadStatusByThreadId(String threadId) {
        String username = "guest";
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            username = mSharedPreferenceHelper.getStringValue("UserName", "");
        }
        // Sets the thread's rows for this user to the CHAT_READED value, then posts message 1027
        // carrying the thread id through the Controller.
        mSQLiteOperDao.update(R.string.sql_update_chat_info_history_read_status, new Object[] { String.valueOf(ChatInfoReadFlag.CHAT_READED.value()), threadId, username });
        // 通知界面刷新
        Controller.getInstance().dispatchMessage(1027, threadId);
    }

    /**
     * 
     * Description:更新聊天内容
     * 
     * @param oldChatContent
     * @param newChatContent
     * 
     */
    public void updateChatInfoHistoryChatContent(String oldChatContent, String newChatContent) {
        String username = "guest";
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            username = mSharedPreferenceHelper.getStringValue("UserName", "");
        }
        // Only the new content, the old content and the user are bound; no thread id is passed to
        // this query.
        mSQLiteOperDao.update(R.string.sql_update_chat_info_history_chat_content, new Object[] { newChatContent, oldChatContent, username });
    }

    /**
     * 
     * Description:更新聊天数据，并同步到会话表
     * 
     * @param chatInfoHistoryEntity
     * 
     */
    public void updateChatInfoHistoryChatData(ChatInfoHistoryEntity chatInfoHistoryEntity) {
        String username = "guest";
        // 1.获取用户名
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            username = mSharedPreferenceHelper.getStringValue("UserName", "");
        }
        // Binds data, chat type, content and user, with no thread id. The thread id is used only
        // by the follow-up query, whose row, if found, is copied field by field into the session
        // row; when nothing is found, the session is left as it was.
        mSQLiteOperDao.update(R.string.sql_update_chat_info_history_chat_data, new Object[] { chatInfoHistoryEntity.getData(), chatInfoHistoryEntity.getChatType(), chatInfoHistoryEntity.getChatContent(), username });

        // 2.查询此thread_id的最新聊天记录，有则更新会话表，否则不管
        ChatInfoHistoryEntity chatInfoHistoryEntity2 = mSQLiteOperDao.selectToObj(R.string.sql_select_top_chat_info_history,
                new String[] { chatInfoHistoryEntity.getThreadId(), username }, ChatInfoHistoryEntity.class);
        // The session row is written from the latest row that was fetched for this thread and
        // user, so it always reflects the newest message.
        if (chatInfoHistoryEntity2 != null) {
            // 3.更新
            mSQLiteOperDao.update(R.string.sql_chat_info_session_update,
                    new Object[] { chatInfoHistoryEntity2.getDispatcherType(),
                    				chatInfoHistoryEntity2.getReadFlag(),
                    				chatInfoHistoryEntity2.getSeen(),
                                    chatInfoHistoryEntity2.getSender(),
                                    chatInfoHistoryEntity2.getSendStatus(),
                                    chatInfoHistoryEntity2.getChatType(),
                                    chatInfoHistoryEntity2.getChatContent(),
                                    chatInfoHistoryEntity2.getChatTime(),
                                    chatInfoHistoryEntity2.getData(),
                                    chatInfoHistoryEntity2.getIsGroup(),
                                    chatInfoHistoryEntity.getThreadId(),
                                    username });

        }
    }

    /**
     * 
     * Description:获取指定threadId的未读聊天记录数
     * 
     * @param threadId
     * @return
     * 
     */
    public int selectAllUnReaderChatInfoHistoryCount(String threadId) {
        // Returns 0 without a token or with an empty UserName; otherwise counts the thread's rows
        // whose read flag equals CHAT_UNREAD.
        int result = 0;
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            String loginName = mSharedPreferenceHelper.getStringValue("UserName", "");
            if (!TextUtils.isEmpty(loginName)) {
                result = mSQLiteOperDao.selectToObj(R.string.sql_chat_info_history_count_un_read_by_thread_id, new String[] { loginName, String.valueOf(ChatInfoReadFlag.CHAT_UNREAD.value()), threadId }, Integer.class);
            }
        }
        return result;
    }

    /**
     * Counts rows for this user and thread using the un-view query with timeStr; returns 0 when
     * not logged in or when the user name is empty.
     */
    public int selectAllUnViewChatInfoHistoryCount(String threadId, String timeStr) {
        int result = 0;
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            String loginName = mSharedPreferenceHelper.getStringValue("UserName", "");
            if (!TextUtils.isEmpty(loginName)) {
                result = mSQLiteOperDao.selectToObj(R.string.sql_chat_info_history_un_view_count_by_thread_id_time, new String[] { loginName, threadId, timeStr }, Integer.class);
            }
        }
        return result;
    }

    /**
     * Same guards as the per-thread count, but counts unread rows across all of the user's
     * threads.
     */
    public int selectAllUnReaderChatInfoHistoryCount() {
        int result = 0;
        if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue("AccessToken", ""))) {
            String loginName = mSharedPreferenceHelper.getStringValue("UserName", "");
            if (!TextUtils.isEmpty(loginName)) {
                result = mSQLiteOperDao.selectToObj(R.string.sql_chat_info_history_count_un_read, new String[] { loginName }, Integer.class);
            }
        }
        return result;
    }
}
