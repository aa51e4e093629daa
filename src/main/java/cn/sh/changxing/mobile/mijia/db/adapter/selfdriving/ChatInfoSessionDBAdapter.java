/*
 * Reads and writes the per-thread session rows for the logged-in user. Like the history adapter,
 * it works out the user from the "Login" preferences: writes use "guest" when no AccessToken is
 * stored, and queries return null in that case. updateChatInfoSession inserts or updates a
 * thread's session row from a history entity, and the other writers change the send status, the
 * data or a thread's content. Deletion runs in a transaction and reports any failure as a
 * SQLiteOperException.
 */
package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoSession;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import java.util.List;

public class ChatInfoSessionDBAdapter extends DaoBaseAdapter {

	/**
	 * The preference helper is static to this class, so it is separate from the history adapter's
	 * helper and is created only by the first instance.
	 */
	public ChatInfoSessionDBAdapter(Context context) {
		super(context);
		// 1.本地配置文件
		if (mSharedPreferenceHelper == null) {
			mSharedPreferenceHelper = new SharedPreferenceHelper(context,
					LOGIN_SHARE_PREF_FILE_NAME);
		}
	}

	public static final int MAX_ROW_NUM = 1000;

	// 1.本地配置文件名
	private static final String LOGIN_SHARE_PREF_FILE_NAME = "Login";
	private static volatile SharedPreferenceHelper mSharedPreferenceHelper;

	public List<ChatInfoSession> selectAllChatInfoSession() {
		List<ChatInfoSession> result = null;
		// Returns null rather than an empty list when no AccessToken is stored; with a token, the
		// UserName filter may still be an empty string.
		if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue(
				"AccessToken", ""))) {
			String username = mSharedPreferenceHelper.getStringValue(
					"UserName", "");
			result = mSQLiteOperDao.selectToList(
					R.string.sql_select_chat_info_session_all,
					new String[] { username }, ChatInfoSession.class);
		}
		return result;
	}

	/**
	 * 
	 * Description:删除指定threadId的会话
	 * 
	 * @param threadId
	 * 
	 */
	public void deleteChatInfoSessionByThreadId(final String threadId) {
		// The delete runs in a transaction that endTransaction in finally always closes; unlike
		// the history adapter's delete, no UI message is sent after the commit.
		SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
		try {
			// 1.开始事务
			mSQLiteOperDao.beginTransaction(db);
			// 2.获取用户名
			String username = "guest";
			if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue(
					"AccessToken", ""))) {
				username = mSharedPreferenceHelper.getStringValue("UserName",
						"");
			}
			Object[] objs = { threadId, username };
			// 3.执行删除
			mSQLiteOperDao.delete(
					R.string.sql_chat_info_session_delete_by_thread_id, objs,
					db);
			// 4.提交
			mSQLiteOperDao.transactionCommit(db);
		} catch (final Exception e) {
			// Every exception from the body becomes a SQLiteOperException carrying the DELETE code
			// and the original message.
			throw new SQLiteOperException(
					SQLiteOperException.ErrorType.DELETE.toCode(),
					e.getMessage());
		} finally {
			mSQLiteOperDao.endTransaction(db);
		}

	}

	/**
	 * 
	 * Description:插入或更新会话
	 * 
	 * @param chatInfoHistoryEntity
	 * 
	 */
	public void updateChatInfoSession(ChatInfoHistoryEntity chatInfoHistoryEntity) {
		String username = "guest";
		if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue(
				"AccessToken", ""))) {
			username = mSharedPreferenceHelper.getStringValue("UserName", "");
		}
		// No row cap is checked here, unlike the history adapter's updateChatInfoSession. A zero
		// count inserts with the thread id first; any other count updates, with the thread id and
		// user name bound last.
		Integer count = mSQLiteOperDao.selectToObj(
				R.string.sql_select_chat_info_session_by_threadId_exists,
				new String[] { chatInfoHistoryEntity.getThreadId(), username },
				Integer.class);
		if (count == 0) {
			mSQLiteOperDao.insert(R.string.sql_chat_info_session_insert,
					new Object[] { chatInfoHistoryEntity.getThreadId(),
										  chatInfoHistoryEntity.getDispatcherType(),
										  chatInfoHistoryEntity.getReadFlag(),
										  chatInfoHistoryEntity.getSeen(),
							              chatInfoHistoryEntity.getSender(),
							              chatInfoHistoryEntity.getSendStatus(),
							              chatInfoHistoryEntity.getChatType(),
							              chatInfoHistoryEntity.getChatContent(),
							              chatInfoHistoryEntity.getChatTime(),
							              chatInfoHistoryEntity.getData(),
							              chatInfoHistoryEntity.getIsGroup(),
							              username });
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
										  username });
		
		}
	}

	/**
	 * 
	 * Description:清空指定threadId的会话内容
	 * 
	 * @param threadId
	 * 
	 */
	public void emptyChatInfoSessionForThreadId(String threadId) {
		String username = "guest";
		if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue(
				"AccessToken", ""))) {
			username = mSharedPreferenceHelper.getStringValue("UserName", "");
		}
		// An empty string is bound as the first value, followed by the thread id and user name
		// that select the row.
		mSQLiteOperDao.update(
				R.string.sql_chat_info_session_for_threadId_empty,
				new Object[] { "", threadId, username });
	}

	/**
	 * 
	 * Description:更新会话的发送状态
	 * 
	 * @param chatInfoSession
	 * @param oldSendStatus
	 * @param newSendStatus
	 * 
	 */
	public void updateChatInfoSessionSendStatus(
			ChatInfoSession chatInfoSession, String oldSendStatus, String newSendStatus) {
		String username = "guest";
		if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue(
				"AccessToken", ""))) {
			username = mSharedPreferenceHelper.getStringValue("UserName", "");
		}
		// The new status is bound first. Then come the session's thread id, dispatcher type, read
		// and seen flags, sender, oldSendStatus, chat type, content and time, with the user name
		// last, so the SQL resource's placeholders must keep exactly this order.
		mSQLiteOperDao.update(
				R.string.sql_update_chat_info_session_send_status, new Object[] {
														newSendStatus,
														chatInfoSession.getThreadId(),
														chatInfoSession.getDispatcherType(),
														chatInfoSession.getReadFlag(),
														chatInfoSession.getSeen(),
														chatInfoSession.getSender(),
														oldSendStatus,
														chatInfoSession.getChatType(),
														chatInfoSession.getChatContent(),
														chatInfoSession.getChatTime(), 
														username });
	}

	/**
	 * 
	 * Description:更新会话数据
	 * 
	 * @param chatInfoSession
	 * 
	 */
	public void updateChatInfoSessionData(ChatInfoSession chatInfoSession) {
		String username = "guest";
		if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue(
				"AccessToken", ""))) {
			username = mSharedPreferenceHelper.getStringValue("UserName", "");
		}
		// Binds data, chat type, content and user; the session's thread id is not passed to this
		// query.
		mSQLiteOperDao.update(R.string.sql_update_chat_info_session_data,
				new Object[] { chatInfoSession.getData(),
									  chatInfoSession.getChatType(),
							          chatInfoSession.getChatContent(),
							          username });
	}

	/**
	 * 
	 * Description:对所有未读进行返回
	 * 
	 * @return
	 * 
	 */
	public List<ChatInfoSession> selectAllUnReaderChatInfoSession() {
		List<ChatInfoSession> result = null;
		if (!TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue(
				"AccessToken", ""))
				&& !TextUtils.isEmpty(mSharedPreferenceHelper.getStringValue(
						"UserName", ""))) {
			// Both the token and the user name must be present; the rows are filtered by the user
			// name.
			result = mSQLiteOperDao.selectToList(
					R.string.sql_select_un_reader_chat_info_session_all,
					new String[] { mSharedPreferenceHelper.getStringValue(
							"UserName", "") }, ChatInfoSession.class);
		}
		
		if (result != null && result.size() == 0) {
		}
		
		// Returns null when the token or the user name is missing, and otherwise the list from the
		// query as it came back.
		return result;
	}

}
