/*
 * Records navigation destinations as a list of at most 200 rows, ordered by an order index.
 * insertDestHistory runs one transaction. It removes an earlier identical destination and shifts
 * the order indexes above it. It then inserts the new row with a timestamp in seconds and trims
 * rows beyond the cap through deleteOldOverHistory before committing.
 */
package cn.sh.changxing.mobile.mijia.db.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;
import cn.sh.changxing.mobile.mijia.db.entity.DestHistoryEntity;

import java.util.List;

public class DestHistoryAdapter extends DaoBaseAdapter
{
    private static final int MAX_DEST_HISTORY_ROW_NUM = 200;

    public DestHistoryAdapter(Context context){
        super(context);
    }

    public List<DestHistoryEntity> selectAllDestHistory(){
        List<DestHistoryEntity> result = mSQLiteOperDao.selectToList(R.string.sql_dest_history_select_all, null,
                DestHistoryEntity.class);
        return result;
    }

    public void insertDestHistory(PoiInfoEx destPoiInfoEx){
        // A null POI is ignored without error.
        if(destPoiInfoEx != null){
            DestHistoryEntity destHistoryEntity = new DestHistoryEntity(destPoiInfoEx);
            SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
            try{
                // The same identity (name, address, longitude, latitude) is built twice: as Object
                // values for the delete binding and as String values for the select arguments.
                Object [] objsID={destHistoryEntity.getDestName(),destHistoryEntity.getDestAddr(),destHistoryEntity.getLongitude(),destHistoryEntity.getLatitude()};
                String []strID={destHistoryEntity.getDestName(),destHistoryEntity.getDestAddr(),String.valueOf(destHistoryEntity.getLongitude()),String.valueOf(destHistoryEntity.getLatitude())};
                mSQLiteOperDao.beginTransaction(db);
                //判断是否有重复记录
                int cnt = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_dest_history_count_by_id, strID, Integer.class);
                // When a duplicate is found, the old row is removed and later indexes shift before
                // the fresh row is inserted, so the destination is stored once; the time is kept
                // in whole seconds, for example 5,500 ms stores 5.
                if(cnt >0){
                    //有重复记录
                    //找到老记录的order index
                    Integer orderIndex = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_dest_history_select_order_index_by_id, strID, Integer.class);
                    //删除老记录
                    mSQLiteOperDao.delete(R.string.sql_dest_history_delete_id, objsID, db);
                    //大于oderinx的所有记录，使用numberindex-1
                    mSQLiteOperDao.update(R.string.sql_dest_history_update_over_order_index, new Object[]{1, orderIndex});
                }
                //添加新纪录
                mSQLiteOperDao.insert(R.string.sql_dest_history_insert,
                        new Object[]{destHistoryEntity.getDestName(), destHistoryEntity.getDestAddr(),
                                destHistoryEntity.getLongitude(), destHistoryEntity.getLatitude(),
                                System.currentTimeMillis() / 1000}, db);

                // 删除超出的行数
                deleteOldOverHistory(db);

                // The commit comes after the trim, so the delete, shift, insert and trim belong to
                // one transaction; endTransaction runs in finally on both the success and failure
                // paths.
                mSQLiteOperDao.transactionCommit(db);
            }catch(Exception e){
                e.printStackTrace();
                // Any failure is printed and rethrown as SQLiteOperException with the INSERT code
                // and the original message.
                throw new SQLiteOperException(SQLiteOperException.ErrorType.INSERT.toCode(), e.getMessage());
            }finally{
                mSQLiteOperDao.endTransaction(db);
            }
        }
    }
    public void removeAllDestHistory(){
        // Clears every history row without a transaction.
        mSQLiteOperDao.delete(R.string.sql_dest_history_delete_all, null);
    }

    /**
     * Trimming runs only when the count exceeds 200. For example, with 201 rows limitRow is 199
     * and is passed as "199" to find a cut-off order index. The delete_over_row statement then
     * runs with that index. The shift update receives orderIndex - 1 twice, so an index of 200
     * gives 199, 199.
     */
    private void deleteOldOverHistory(SQLiteDatabase db){
        int count = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_dest_history_count, null, Integer.class);
        if(count > MAX_DEST_HISTORY_ROW_NUM){
            int limitRow = MAX_DEST_HISTORY_ROW_NUM - 1;
            int orderIndex = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_dest_history_select_limit_row, new String[]{String.valueOf(limitRow)}, Integer.class);
            mSQLiteOperDao.delete(R.string.sql_dest_history_delete_over_row, new Integer[]{orderIndex}, db);
            int diffIndex = orderIndex - 1;
            mSQLiteOperDao.update(R.string.sql_dest_history_update_over_order_index, new Object[]{diffIndex,diffIndex});
        }
    }
}
