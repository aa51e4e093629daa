/*
 * Keeps recent search keywords, at most 200 rows, the same way as destination history. Inserting
 * trims the key, removes an earlier identical key and shifts the order indexes above it. It then
 * stores the key with a timestamp in seconds and trims overflow rows, all in one transaction.
 */
package cn.sh.changxing.mobile.mijia.db.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperException;

import java.util.List;

public class SearchKeyHistoryAdapter extends DaoBaseAdapter
{
    private static final int MAX_HISTORY_ROW_NUM = 200;

    public SearchKeyHistoryAdapter(Context context){
        super(context);
    }

    /**
     * Returns the stored keys as plain strings.
     */
    public List<String> selectAllSearchHistory(){
        List<String> result = mSQLiteOperDao.selectToList(R.string.sql_search_key_history_select_all, null,
        		String.class);
        return result;
    }

    public void inseartSearchKeyHistory(String key){
    	// Null or empty keys are ignored, but the check runs before the trim, so a key of only
    	// spaces, "  ", is stored as "".
    	if(key != null && !key.isEmpty()){
    		key = key.trim();//处理输入搜索信息的头尾空格
    		SQLiteDatabase db = mSQLiteOperDao.getWritableDatabase();
    		try{
    			Object [] objsID={key};
    			String []strID={key};
    			// The key is passed as Object for the delete and as String for the select
    			// arguments.
    			mSQLiteOperDao.beginTransaction(db);
                //判断是否有重复记录
                int cnt = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_search_key_history_count_by_id, strID, Integer.class);
                if(cnt >0){
                    //有重复记录
                    //找到老记录的order index
                    Integer orderIndex = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_search_key_history_select_order_index_by_id, strID, Integer.class);
                    //删除老记录
                    mSQLiteOperDao.delete(R.string.sql_search_key_history_delete_id, objsID, db);
                    //大于oderinx的所有记录，使用numberindex-1
                    mSQLiteOperDao.update(R.string.sql_search_key_history_update_over_order_index, new Object[]{1, orderIndex});
                }
                //添加新纪录
    			mSQLiteOperDao.insert(R.string.sql_search_key_history_insert,
    					new Object []{key, System.currentTimeMillis() / 1000}, db);
    			// 删除超出的行数
    			deleteOldOverHistory(db);
    			// The commit follows the trim, so all the steps belong to one transaction;
    			// endTransaction runs in finally either way.
    			mSQLiteOperDao.transactionCommit(db);
    		}catch(Exception e){
    			e.printStackTrace();
    			// Errors are printed and rethrown as SQLiteOperException with the INSERT code and
    			// the original message.
    			throw new SQLiteOperException(SQLiteOperException.ErrorType.INSERT.toCode(), e.getMessage());
            }finally{
                mSQLiteOperDao.endTransaction(db);
            }
    	}
    }
    public void removeAllSearchKeyHistory(){
        mSQLiteOperDao.delete(R.string.sql_search_key_history_delete_all, null);
    }

    private void deleteOldOverHistory(SQLiteDatabase db){
        int count = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_search_key_history_count, null, Integer.class);
        // Runs only above 200 rows: at 201, the cut-off query gets "199", rows past the returned
        // index are deleted, and that index minus one is passed twice to the shift update.
        if(count > MAX_HISTORY_ROW_NUM){
            int limitRow = MAX_HISTORY_ROW_NUM - 1;
            int orderIndex = (Integer)mSQLiteOperDao.selectToObj(R.string.sql_search_key_history_select_limit_row, new String[]{String.valueOf(limitRow)}, Integer.class);
            mSQLiteOperDao.delete(R.string.sql_search_key_history_delete_over_row, new Integer[]{orderIndex}, db);
            // 更新其他的行number
            int diffIndex = orderIndex - 1;
            mSQLiteOperDao.update(R.string.sql_search_key_history_update_over_order_index, new Object[]{diffIndex,diffIndex});
        }
    }
}
