package cn.sh.changxing.mobile.mijia.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Data access by SQL string resource id: each call looks up its SQL text in the app's resources.
 */
public interface SQLiteOperDao {

    /**
     * insert/update/delete: 用于数据的插入(insert)，更新(update)，删除 (delete)
     * 
     * @param resID sql的资源Id
     * @param args 参数值
     */
    public void insert(int resID, Object[] args);

    /**
     * Without a database argument, each write runs in its own transaction and is rolled back on
     * failure.
     */
    public void update(int resID, Object[] args);

    public void delete(int resID, Object[] args);

    /**
     * selectToObj: 查询sql,组装成mClass对应的对象属性的形式
     *
     * @param resID sql的资源Id
     * @param selectionArgs 参数值
     * @param c 对应的class
     * @return 返回一个对象
     */
    public <T> T selectToObj(int resID, String[] selectionArgs, Class<T> c);

    /**
     * selectToList: 查询 sql,组装成mClass对应的对象属性的形式返回一个list
     *
     * @param resID sql的资源Id
     * @param selectionArgs 参数值
     * @param c 对应的class
     * @return 返回对象的列表
     */

    public <T> List<T> selectToList(int resID, String[] selectionArgs, Class c);

    /**
     * selectToCursor: 查询 sql, 返回cursor对象
     *
     * @param resID
     * @param selectionArgs
     * @return
     */
    public Cursor selectToCursor(int resID, String[] selectionArgs);



    /**
     * The db-taking write methods below do not open transactions themselves; callers pair them
     * with begin, commit and end on the same handle.
     */
    public SQLiteDatabase getWritableDatabase();

    public SQLiteDatabase getReadableDatabase();

    /**
     * beginTransaction: 用于事务的处理
     *
     * @param db
     */
    public void beginTransaction(SQLiteDatabase db);

    public void endTransaction(SQLiteDatabase db);

    public void transactionCommit(SQLiteDatabase db);

    public void insert(int resID, Object[] args, SQLiteDatabase db);
    public void update(int resID, Object[] args, SQLiteDatabase db);
    public void delete(int resID, Object[] args, SQLiteDatabase db);

    public void close();

}
