/*
 * Base for the adapters here: the constructor gets the DAO from SQLiteOperDaoImp.createInstance,
 * and dbClose closes it.
 */
package cn.sh.changxing.mobile.mijia.db.adapter;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperDao;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperDaoImp;

/**
 * 数据库操作对象的基类
 * 
 */
public abstract class DaoBaseAdapter
{
    protected SQLiteOperDao mSQLiteOperDao;

    public DaoBaseAdapter(Context context){
        mSQLiteOperDao = SQLiteOperDaoImp.createInstance(context);
    }
    
    public void dbClose(){
    	mSQLiteOperDao.close();
    }
}
