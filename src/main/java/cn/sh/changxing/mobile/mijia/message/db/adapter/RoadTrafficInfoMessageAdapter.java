/*
 * Stores road traffic messages for the logged-in user in SQLite through the inherited
 * mSQLiteOperDao, with each SQL statement looked up by a string resource id. The "Login"
 * preferences supply an access token and a user name. Each per-user read, the insert, the bulk
 * delete and the read-flag update first check that both are non-empty; otherwise they do nothing,
 * and reads return null. Inserts are refused once the row count reaches MAX_ROW_NUM. Deletes by
 * entity match on command type, message id, time and promoter inside one transaction, and the same
 * four fields are sent to the existence check.
 */
package cn.sh.changxing.mobile.mijia.message.db.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.OverMaxRowNumberException;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.message.db.entity.RoadTrafficInfoMessageEntity;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 路况信息类型的消息
 */
public class RoadTrafficInfoMessageAdapter extends DaoBaseAdapter {

    /**
     * Name of the preferences file that holds the login state; the adapter reads its AccessToken
     * and UserName keys.
     */
    private static final String LOGIN_SHARE_PREF_FILE_NAME = "Login";

    /**
     * Reader for that file, built in the constructor and queried on every user-scoped call.
     */
    private SharedPreferenceHelper mSharedPreferenceHelper;
    
    /**
     * Row limit used by insertRoadTrafficInfoMessage: a count of 1000 or more makes the next
     * insert throw.
     */
    public static final int MAX_ROW_NUM = 1000;

    public RoadTrafficInfoMessageAdapter(Context context) {
        super(context);
        if (mSharedPreferenceHelper == null) {
            mSharedPreferenceHelper = new SharedPreferenceHelper(context,
                    LOGIN_SHARE_PREF_FILE_NAME);
        }
    }

    /**
     * 插入一个路况信息消息（仅在已登录时插入，归属当前用户）
     * 
     * @param entity
     */
    public void insertRoadTrafficInfoMessage(RoadTrafficInfoMessageEntity entity) {
        // The count query gets no bind arguments, so the limit is not narrowed by user name. It
        // runs before the login check, so a full table throws even when nobody is logged in.
        int totalCount = (Integer) mSQLiteOperDao.selectToObj(
                R.string.sql_message_road_traffic_info_share_count_all, null, Integer.class);
        // Example: at 999 rows the check passes and the insert can bring the count to 1000; at
        // 1000 OverMaxRowNumberException is raised and nothing is written.
        if (totalCount >= MAX_ROW_NUM) {
            throw new OverMaxRowNumberException();
        }
        String accessToken = mSharedPreferenceHelper.getStringValue(
                "AccessToken", "");
        // Without a token or a user name the insert is skipped silently, with no exception, so
        // callers cannot tell it apart from success.
        if (!TextUtils.isEmpty(accessToken)) {
            String userName = mSharedPreferenceHelper.getStringValue(
                    "UserName", "");
            if (!TextUtils.isEmpty(userName)) {
                // Argument order must match the placeholders of the insert statement; the user
                // name goes last and ties the row to the current user.
                mSQLiteOperDao.insert(
                        R.string.sql_message_road_traffic_info_share_insert, new Object[] {
                                entity.getCommandType(), entity.getRoadMsgId(), entity.getTime(),
                                entity.getPromoter(), entity.getReaderFlag(), userName
                        });
            }
        }
    }

    /**
     * 查询当前用户所有的路况信息消息
     */
    public List<RoadTrafficInfoMessageEntity> selectAllRoadTrafficInfoMessages() {
        // Stays null when nobody is logged in, so callers must handle null as well as whatever
        // list the query returns.
        List<RoadTrafficInfoMessageEntity> list = null;
        String accessToken = mSharedPreferenceHelper.getStringValue(
                "AccessToken", "");
        if (!TextUtils.isEmpty(accessToken)) {
            String userName = mSharedPreferenceHelper.getStringValue(
                    "UserName", "");
            if (!TextUtils.isEmpty(userName)) {
                list = mSQLiteOperDao.selectToList(
                        R.string.sql_message_road_traffic_info_share_all, new String[] {
                            userName
                        }, RoadTrafficInfoMessageEntity.class);
            }
        }
        if (list != null && list.size() == 0) {
        }

        return list;
    }

    /**
     * 查询当前用户所有的未读路况信息消息
     */
    public List<RoadTrafficInfoMessageEntity> selectAllUnReaderRoadTrafficInfoMessages() {
        // Same login gate as selectAllRoadTrafficInfoMessages with a different statement; null is
        // returned when logged out.
        List<RoadTrafficInfoMessageEntity> list = null;
        String accessToken = mSharedPreferenceHelper.getStringValue(
                "AccessToken", "");
        if (!TextUtils.isEmpty(accessToken)) {
            String userName = mSharedPreferenceHelper.getStringValue(
                    "UserName", "");
            if (!TextUtils.isEmpty(userName)) {
                list = mSQLiteOperDao.selectToList(
                        R.string.sql_message_un_reader_road_traffic_info_share_all, new String[] {
                                userName
                        }, RoadTrafficInfoMessageEntity.class);
            }
        }
        if (list != null && list.size() == 0) {
        }

        return list;
    }

    /**
     * 在一个事务中删除一些路况信息消息
     * 
     * @param entities
     */
    public void deleteRoadTrafficInfoMessages(List<RoadTrafficInfoMessageEntity> entities) {
        // The database is fetched outside the try, so a failure here propagates unchanged instead
        // of being wrapped as a DELETE error.
        SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
        try {
            mSQLiteOperDao.beginTransaction(db);
            // One argument array is refilled for each entity; its four slots follow the
            // placeholder order of the delete-by-id statement.
            Object[] args = new Object[4];
            for (RoadTrafficInfoMessageEntity entity : entities) {
                args[0] = entity.getCommandType();
                args[1] = entity.getRoadMsgId();
                args[2] = entity.getTime();
                args[3] = entity.getPromoter();
                // Each delete gets the same db handle so it runs inside the transaction opened
                // above.
                mSQLiteOperDao.delete(
                        R.string.sql_message_road_traffic_info_share_delete_by_id, args, db);
            }
            // Commit is reached only after every delete in the loop returned; an empty list begins
            // and commits with no deletes.
            mSQLiteOperDao.transactionCommit(db);
        } catch (Exception e) {
            // Any failure, including a null list, is rethrown as a DELETE-coded
            // SQLiteOperException that carries only the message. The finally block ends the
            // transaction whether or not the commit ran.
            throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), e.getMessage());
        } finally {
            mSQLiteOperDao.endTransaction(db);
        }
    }

    /**
     * 删除一个路况信息消息
     * 
     * @param entity
     */
    public void deleteRoadTrafficInfoMessage(RoadTrafficInfoMessageEntity entity) {
        // Wraps the single entity in a list so it goes through the same transactional delete and
        // error wrapping.
        List<RoadTrafficInfoMessageEntity> list = new ArrayList<RoadTrafficInfoMessageEntity>();
        list.add(entity);
        deleteRoadTrafficInfoMessages(list);
    }

    /**
     * 删除当前用户全部路况信息消息
     */
    public void deleteAllRoadTrafficInfoMessageData() {
        // Removes rows by user name only; when logged out nothing is deleted.
        String accessToken = mSharedPreferenceHelper.getStringValue(
                "AccessToken", "");
        if (!TextUtils.isEmpty(accessToken)) {
            String userName = mSharedPreferenceHelper.getStringValue(
                    "UserName", "");
            if (!TextUtils.isEmpty(userName)) {
                mSQLiteOperDao.delete(
                        R.string.sql_message_road_traffic_info_share_delete_all, new String[] {
                            userName
                        });
            }
        }
    }

    /**
     * 更新一个路况信息消息
     * 
     * @param entity
     */
    public void updateRoadTrafficInfoMessage(RoadTrafficInfoMessageEntity entity) {
        // Unlike the read-flag update, no user name is passed; the statement gets only the
        // entity's four fields.
        mSQLiteOperDao.update(
                R.string.sql_message_road_traffic_info_share_update, new Object[] {
                        entity.getCommandType(), entity.getRoadMsgId(), entity.getTime(),
                        entity.getPromoter()
                });
    }

    /**
     * 更新一个路况信息消息已读标记
     * 
     * @param roadMsgId
     */
    public void updateRoadTrafficInfoMessageReadFlag(String roadMsgId) {
        String accessToken = mSharedPreferenceHelper.getStringValue(
                "AccessToken", "");
        if (!TextUtils.isEmpty(accessToken)) {
            String userName = mSharedPreferenceHelper.getStringValue(
                    "UserName", "");
            if (!TextUtils.isEmpty(userName)) {
                // Binds the message id first and the user name second, in the order of the update
                // statement's placeholders.
                mSQLiteOperDao.update(
                        R.string.sql_message_road_traffic_info_share_update_read_flag, new Object[] {
                                roadMsgId, userName
                        });
            }

        }
    }

    /**
     * 根据类型、消息ID、时间和发起者查询一个路况消息是否已经存在
     * 
     * @param entity
     */
    public boolean checkRoadTrafficInfoMessaged(RoadTrafficInfoMessageEntity entity) {
        // Type, message id and time go through String.valueOf because this query takes a String
        // array; the promoter is passed as is.
        int checkMsgId = (Integer) mSQLiteOperDao.selectToObj(
                R.string.sql_message_road_traffic_info_share_check_road_traffic_info_shared, new String[] {
                        String.valueOf(entity.getCommandType()),
                        String.valueOf(entity.getRoadMsgId()), 
                        String.valueOf(entity.getTime()),
                        entity.getPromoter()
                }, Integer.class);
        // Any positive result counts as existing: 1 or 2 gives true, 0 gives false.
        if (checkMsgId > 0) {
            return true;
        }
        return false;
    }
}
