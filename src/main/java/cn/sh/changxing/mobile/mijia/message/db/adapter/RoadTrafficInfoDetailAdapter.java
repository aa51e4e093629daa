/*
 * Stores and queries road traffic messages in SQLite through the inherited mSQLiteOperDao. No
 * method here reads login state or binds a user name. Inserts write detail rows after checking a
 * detail row count against MAX_ROW_NUM. Reads return all detail rows, the detail rows for one road
 * message ID, or unread message rows reordered by command type. List deletes run in one
 * transaction on a shared writable handle, deleting a single message goes through the list
 * version, and duplicate detection matches command type, road message ID, time and promoter.
 */
package cn.sh.changxing.mobile.mijia.message.db.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.adapter.DaoBaseAdapter;
import cn.sh.changxing.mobile.mijia.db.adapter.OverMaxRowNumberException;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.message.db.entity.RoadTrafficInfoDetailEntity;
import cn.sh.changxing.mobile.mijia.message.db.entity.RoadTrafficInfoMessageEntity;
import cn.sh.changxing.mobile.mijia.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>文件名字 : cn.sh.changxing.mobile.mijia.message.db.adapter.RoadTrafficInfoDetailAdapter
 * <p>功能描述 ：路况信息详情数据库数据适配器
 */
public class RoadTrafficInfoDetailAdapter extends DaoBaseAdapter {

    /**
     * 描述: 最大限制记录条数
     */
    public static final int MAX_ROW_NUM = 1000;

    /**
     * @param context 上下文
     */
    public RoadTrafficInfoDetailAdapter(Context context) {
        super(context);
    }

    /**
     * 方法名称  insertRoadTrafficInfoMessage
     * 功能：  插入 路况信息的消息记录
     * 参数：  @param entity  路况信息的消息记录对象
     * 参数：  @throws OverMaxRowNumberException  超过最大数据限制的异常
     * 返回值:  void
     */
    public void insertRoadTrafficInfoMessage(RoadTrafficInfoDetailEntity entity) {
        // The detail count is compared with the cap: 999 rows lets the insert go ahead, and 1000
        // throws OverMaxRowNumberException.
        if (mSQLiteOperDao.selectToObj(R.string.sql_message_road_traffic_info_detail_count_all, null,
                Integer.class) >= MAX_ROW_NUM) {
            throw new OverMaxRowNumberException();
        }

        // Seven values are bound in this order, from road message ID to road message flag, and
        // must line up with the insert statement's placeholders.
        mSQLiteOperDao.insert(R.string.sql_message_road_traffic_info_detail_insert,
                new Object[]{
                        entity.getRoadMsgId(), entity.getSendMobile(), entity.getCurrentPosition(),
                        entity.getLongitude(), entity.getLatitude(), entity.getRoadType(),
                        entity.getRoadMessageFlag()
                });
    }

    /**
     * 方法名称  selectAllRoadTrafficInfoMessages
     * 功能：  查询所有的 已分享的路况信息记录
     * 返回值:  List<RoadTrafficInfoDetailEntity> 返回所有的分享的路况信息列表
     */
    public List<RoadTrafficInfoDetailEntity> selectAllRoadTrafficInfoMessages() {
        List<RoadTrafficInfoDetailEntity> thisList = null;
        // Binds no arguments. The DAO's result is returned unchanged, whether null or empty.
        thisList = mSQLiteOperDao.selectToList(R.string.sql_message_road_traffic_info_share_all, null,
                RoadTrafficInfoDetailEntity.class);
        if (null != thisList && 0 == thisList.size()) {
            // 处理业务逻辑，暂不实现。
        }
        return thisList;
    }

    /**
     * @param roadMessageId 路况消息ID
     * @return: java.util.List<cn.sh.changxing.mobile.mijia.message.db.entity.RoadTrafficInfoDetailEntity>
     * @method: selectByRoadMessateId
     * 描述: 根据路况消息ID查询详情
     */
    public List<RoadTrafficInfoDetailEntity> selectByRoadMessateId(String roadMessageId) {
        List<RoadTrafficInfoDetailEntity> thisList = null;
        // The given ID is the only bound argument and is passed as is, null included.
        thisList = mSQLiteOperDao.selectToList(R.string.sql_message_road_traffic_info_detail_select_by_id,
                new String[]{roadMessageId}, RoadTrafficInfoDetailEntity.class);
        if (null != thisList && 0 == thisList.size()) {
            // 处理业务逻辑，暂不实现。
        }
        return thisList;
    }

    /**
     * @return: java.util.List<cn.sh.changxing.mobile.mijia.message.db.entity.RoadTrafficInfoMessageEntity>
     * @method: selectAllUnReaderRoadTrafficInfoMessages
     * 描述: 查询未读消息
     */
    public List<RoadTrafficInfoMessageEntity> selectAllUnReaderRoadTrafficInfoMessages() {
        List<RoadTrafficInfoMessageEntity> thisList = null;
        thisList = mSQLiteOperDao.selectToList(R.string.sql_message_un_reader_road_traffic_info_share_all,
                null, RoadTrafficInfoMessageEntity.class);
        // Sorting is skipped for a null or empty result, which is returned unchanged.
        if (null != thisList && thisList.size() != 0) {
            // Each entity is wrapped with the decimal string of its command type as its sort key,
            // so command type 3 gets the key "3". The final order follows PinyinUtils.doSort's
            // rules for those strings.
            List<PinyinUtils.CompareObject> mCompareObjectList = new ArrayList<>();
            for (RoadTrafficInfoMessageEntity entity : thisList) {
                // 按命令类型排序
                mCompareObjectList.add(new PinyinUtils.CompareObject(entity, String.valueOf(entity.getCommandType())));
            }
            PinyinUtils.doSort(mCompareObjectList);
            // The same list object is cleared and refilled in sorted order, so the caller receives
            // the DAO's own list, reordered.
            thisList.clear();
            for (PinyinUtils.CompareObject object : mCompareObjectList) {
                thisList.add((RoadTrafficInfoMessageEntity) object.getDataObject());
            }
        }

        return thisList;
    }


    /**
     * 方法名称   deleteRoadTrafficInfoMessages
     * 功能：  删除路况信息记录
     * 参数：  @param roadTrafficInfoList   路况信息消息列表
     * 返回值:  void
     */
    public void deleteRoadTrafficInfoMessages(List<RoadTrafficInfoMessageEntity> roadTrafficInfoList) {
        // The shared handle places every delete below in the one transaction.
        SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
        try {
            mSQLiteOperDao.beginTransaction(db);
            for (RoadTrafficInfoMessageEntity id : roadTrafficInfoList) {
                // A row is matched by command type, road message ID, time and promoter.
                mSQLiteOperDao.delete(R.string.sql_message_road_traffic_info_share_delete_by_id, new Object[]
                        {
                                id.getCommandType(),
                                id.getRoadMsgId(),
                                id.getTime(),
                                id.getPromoter()

                        }, db);
            }
            mSQLiteOperDao.transactionCommit(db);
        } catch (Exception e) {
            // A failure on any entity, or a null list, skips the commit and is rethrown as
            // SQLiteOperException with the DELETE code and the original message.
            throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), e.getMessage());
        } finally {
            // Ends the transaction on success and on failure alike.
            mSQLiteOperDao.endTransaction(db);
        }
    }

    /**
     * 方法名称  deleteRoadTrafficInfoMessage
     * 功能： 删除某一条记录
     * 参数： @param  object 路况信息消息
     * 返回值:  void
     */
    public void deleteRoadTrafficInfoMessage(RoadTrafficInfoMessageEntity object) {
        // Wraps the one message in a list so it takes the transactional delete path.
        List<RoadTrafficInfoMessageEntity> roadTrafficInfoList = new ArrayList<RoadTrafficInfoMessageEntity>();
        roadTrafficInfoList.add(object);
        deleteRoadTrafficInfoMessages(roadTrafficInfoList);
    }

    /**
     * 方法名称 ： deleteAllRoadTrafficInfoMessageData
     * 功能 ： 清除所有数据记录
     * 参数 ：
     * 返回值类型 ： void
     */
    public void deleteAllRoadTrafficInfoMessageData() {
        // Runs with no arguments and no login condition.
        mSQLiteOperDao.delete(R.string.sql_message_road_traffic_info_share_delete_all, null);
    }

    /**
     * 方法名称 ： updateRoadTrafficInfoMessage()
     * 功能 ： 更新路况信息记录
     * 参数 ：
     * 返回值类型 ： void
     */
    public void updateRoadTrafficInfoMessage(RoadTrafficInfoMessageEntity object) {
        // Binds command type, road message ID, time and promoter, in that order.
        mSQLiteOperDao.update(R.string.sql_message_road_traffic_info_share_update, new Object[]
                {
                        object.getCommandType(),
                        object.getRoadMsgId(),
                        object.getTime(),
                        object.getPromoter()
                });
    }
    /**
     * 方法名称 : checkRoadTrafficInfoMessaged()
     * 功能 ： 检查消息是否已经收到过
     * 参数 ：
     * 返回值类型 ： boolean
     */
    public boolean checkRoadTrafficInfoMessaged(RoadTrafficInfoMessageEntity object) {
        int cnt;
        // Command type, road message ID and time go through String.valueOf, while promoter is
        // passed as is. A count above zero reports the message as already received.
        cnt = mSQLiteOperDao.selectToObj(R.string.sql_message_road_traffic_info_share_check_road_traffic_info_shared,
                new String[]{String.valueOf(object.getCommandType()),
                        String.valueOf(object.getRoadMsgId()),
                        String.valueOf(object.getTime()),
                        object.getPromoter()
                }, Integer.class);
        return cnt > 0;
    }
}
