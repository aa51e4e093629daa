/*
 * Opens the app's SQLite database and runs SQL stored as string resources, addressed by resource
 * id. Every write goes through baseCRUDOperation. The two-argument insert, update and delete wrap
 * it in their own transaction; the three-argument versions run inside a transaction the caller
 * already holds. Reads run rawQuery and map rows by reflection: single-value types come from
 * column 0, and other classes are built with their no-arg constructor and filled through setters
 * matched to column names, with both lookups cached in SQLMapCache. onCreate builds the schema,
 * and onUpgrade drops and rebuilds it.
 */
package cn.sh.changxing.mobile.mijia.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SQLiteOperDaoImp extends SQLiteOpenHelperEx implements SQLiteOperDao {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the tables and
     * recreates them empty, so stored data is lost.
     */
    private static final int DATABASE_VERSION = 109;

    private static final String DATABASE_NAME = "ctmobiledb";

    private final Context mContext;
    private final SQLMapCache mSQLMapCache;

    // 数据库中日期字段的格式
    private SimpleDateFormat mSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Returns a new helper on every call; nothing here caches it.
     */
    public static SQLiteOperDaoImp createInstance(Context context) {
        return new SQLiteOperDaoImp(context);
    }

    SQLiteOperDaoImp(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    SQLiteOperDaoImp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
        // Every instance shares the one SQLMapCache, so column lists and setter maps are reused
        // across helpers.
        this.mSQLMapCache = SQLMapCache.getInstance();
    }

    /**
     * Runs only when the database file is first created. A table added here must also go into
     * onUpgrade's drop and create lists, or upgraded installs will lack it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 目的地常去列表
        db.execSQL(getSqlString(R.string.sql_create_table_favorite_addr));
        // 搜索历史
        db.execSQL(getSqlString(R.string.sql_create_table_search_key_history));
        // 目的地历史
        db.execSQL(getSqlString(R.string.sql_create_table_dest_history));
        // 点与点分享消息
        db.execSQL(getSqlString(R.string.sql_create_table_message_point_share));
        // 同乘车友分享消息
        db.execSQL(getSqlString(R.string.sql_create_table_message_my_car_share));
        // 路况信息分享消息
        db.execSQL(getSqlString(R.string.sql_create_table_message_road_traffic_info_share));
        // 路况分享消息详细
        db.execSQL(getSqlString(R.string.sql_create_table_message_road_traffic_info_detail));
        // 系统通知消息
        db.execSQL(getSqlString(R.string.sql_create_table_message_system_share));
        // 群信息
        db.execSQL(getSqlString(R.string.sql_create_table_group_info));
        // 用户信息
        db.execSQL(getSqlString(R.string.sql_create_table_user_list));
        // 群成员表
        db.execSQL(getSqlString(R.string.sql_create_table_group_member_list));
        // 聊天记录
        db.execSQL(getSqlString(R.string.sql_create_table_chat_info_history));
        // 聊天会话
        db.execSQL(getSqlString(R.string.sql_create_table_chat_info_session));
        // 消息提醒
        db.execSQL(getSqlString(R.string.sql_create_table_message_remind));
        // 登录历史
        db.execSQL(getSqlString(R.string.sql_create_table_change_username));

        // 初始化数据库数据
        initData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version increase takes this same path. The listed tables are dropped and recreated
        // with no rows copied over, so an upgrade from any older version ends with empty tables.
        if (oldVersion < newVersion) {

            db.execSQL(getSqlString(R.string.sql_drop_table_favorite_addr));
            db.execSQL(getSqlString(R.string.sql_drop_table_search_key_history));
            db.execSQL(getSqlString(R.string.sql_drop_table_dest_history));
            db.execSQL(getSqlString(R.string.sql_drop_table_change_username));
            db.execSQL(getSqlString(R.string.sql_drop_table_message_point_share));
            db.execSQL(getSqlString(R.string.sql_drop_table_message_my_car_share));
            db.execSQL(getSqlString(R.string.sql_drop_table_message_road_traffic_info_share));
            db.execSQL(getSqlString(R.string.sql_drop_table_message_road_traffic_info_detail));
            db.execSQL(getSqlString(R.string.sql_drop_table_message_system_share));
            db.execSQL(getSqlString(R.string.sql_drop_table_group_info));
            db.execSQL(getSqlString(R.string.sql_drop_table_member_list));
            db.execSQL(getSqlString(R.string.sql_drop_table_group_member_list));
            db.execSQL(getSqlString(R.string.sql_drop_table_chat_info_history));
            db.execSQL(getSqlString(R.string.sql_drop_table_chat_info_session));
            db.execSQL(getSqlString(R.string.sql_drop_table_message_remind));

            //常去地点表
            db.execSQL(getSqlString(R.string.sql_create_table_favorite_addr));
            //搜索历史表
            db.execSQL(getSqlString(R.string.sql_create_table_search_key_history));
            //目的地历史表
            db.execSQL(getSqlString(R.string.sql_create_table_dest_history));
            //登录历史表
            db.execSQL(getSqlString(R.string.sql_create_table_change_username));
            //点与点分享消息
            db.execSQL(getSqlString(R.string.sql_create_table_message_point_share));
            //同乘车友分享消息
            db.execSQL(getSqlString(R.string.sql_create_table_message_my_car_share));
            //路况信息分享消息
            db.execSQL(getSqlString(R.string.sql_create_table_message_road_traffic_info_share));
            //路况分享消息详细
            db.execSQL(getSqlString(R.string.sql_create_table_message_road_traffic_info_detail));
            //系统通知消息
            db.execSQL(getSqlString(R.string.sql_create_table_message_system_share));
            //群信息表
            db.execSQL(getSqlString(R.string.sql_create_table_group_info));
            //用户列表
            db.execSQL(getSqlString(R.string.sql_create_table_user_list));
            //群成员表
            db.execSQL(getSqlString(R.string.sql_create_table_group_member_list));
            //聊天历史表
            db.execSQL(getSqlString(R.string.sql_create_table_chat_info_history));
            //聊天会话表
            db.execSQL(getSqlString(R.string.sql_create_table_chat_info_session));
            //消息提醒表
            db.execSQL(getSqlString(R.string.sql_create_table_message_remind));

            // 初始化数据库数据
            initData(db);
        }
    }

    /**
     * initData: 初始化sqlite数据
     * 
     * @param db
     * @see
     */
    private void initData(SQLiteDatabase db) {
        // 暂无

    }

    /**
     * getSqlString:获取res中的sql语句
     *
     * @return
     * @see
     */
    public String getSqlString(int resId) {
        // Looks up the SQL in the app's string resources on every call; an id with no string
        // resource throws from Resources.
        return mContext.getResources().getString(resId);
    }
 

    @Override
    public void beginTransaction(SQLiteDatabase db) {
        db.beginTransaction();
    }

    @Override
    public void endTransaction(SQLiteDatabase db) {
        db.endTransaction();
    }

    @Override
    public void transactionCommit(SQLiteDatabase db) {
        // Only marks the transaction successful. The commit happens in endTransaction, and a
        // transaction ended without this mark is rolled back.
        db.setTransactionSuccessful();
    }

    @Override
    public void insert(int resID, Object[] args) {
        // Begin, run, mark, then end in finally. If the statement throws, endTransaction runs
        // without the success mark and rolls back, and the error is rethrown as
        // SQLiteOperException with the INSERT code.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            beginTransaction(db);
            insert(resID, args, db);
            transactionCommit(db);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteOperException(SQLiteOperException.ErrorType.INSERT.toCode(), e.getMessage());
        } finally {
            endTransaction(db);
        }
    }

    @Override
    public void update(int resID, Object[] args) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransaction(db);
            update(resID, args, db);
            transactionCommit(db);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteOperException(SQLiteOperException.ErrorType.UPDATE.toCode(), e.getMessage());
        } finally {
            endTransaction(db);
        }
    }

    @Override
    public void delete(int resID, Object[] args) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            beginTransaction(db);
            // Runs the statement through the three-argument update, which forwards to
            // baseCRUDOperation just as delete does. Failures get the DELETE code and, unlike
            // insert and update, no printed stack trace.
            update(resID, args, db);
            transactionCommit(db);
        } catch (Exception e) {
            throw new SQLiteOperException(SQLiteOperException.ErrorType.DELETE.toCode(), e.getMessage());
        } finally {
            endTransaction(db);
        }
    }

    protected void baseCRUDOperation(int resID, Object[] args, SQLiteDatabase db) {

        // A null args array runs execSQL without bindings, because Android's overload that takes
        // bind arguments rejects a null array with IllegalArgumentException.
        if (null != args) {
            db.execSQL(getSqlString(resID), args);
        } else {
            db.execSQL(getSqlString(resID));
        }
    }

    /**
     * @param resID
     * @param args
     * @param db
     * @see SQLiteOperDao#insert(int, java.lang.Object[],
     *      android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void insert(int resID, Object[] args, SQLiteDatabase db) {
        // Uses the caller's database and adds no transaction of its own, so several calls can
        // share one transaction, as in MessageRemindDBAdapter.deleteMessageRemind.
        baseCRUDOperation(resID, args, db);
    }

    /**
     * @param resID
     * @param args
     * @param db
     * @see SQLiteOperDao#update(int, java.lang.Object[],
     *      android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void update(int resID, Object[] args, SQLiteDatabase db) {
        baseCRUDOperation(resID, args, db);
    }

    /**
     * @param resID
     * @param args
     * @param db
     * @see SQLiteOperDao#delete(int, java.lang.Object[],
     *      android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void delete(int resID, Object[] args, SQLiteDatabase db) {
        baseCRUDOperation(resID, args, db);
    }

    @Override
    public <T> T selectToObj(int resID, String[] selectionArgs, Class<T> c) {

        SQLiteDatabase db = getReadableDatabase();
        // Passing true stops the row loop after the first row, and an empty result gives null. For
        // example, a count query returning one row holding 7 gives Integer 7.
        List<T> objList = selectToList(resID, selectionArgs, c, db, true);
        if (objList == null || objList.size() == 0)
            return null;
        return objList.get(0);
    }

    private <T> List<T> selectToList(int resID, String[] selectionArgs, Class c, SQLiteDatabase db, boolean isToObj) {

        // Single-value classes skip both caches and read column 0 of each row; other classes need
        // the column list and the setter map.
        Cursor cur = db.rawQuery(getSqlString(resID), selectionArgs);
        boolean isSimpleDataType = isSimpleDataType(c);

        String[] columnNames = null;
        Map<String, Object[]> fieldMethodMap = null;
        if (!isSimpleDataType) {
            // Column names are cached per resource id on the first run, so later runs of the same
            // SQL reuse that first list without asking the cursor.
            columnNames = mSQLMapCache.getSelectColumn(resID);
            if (columnNames == null) {
                columnNames = cur.getColumnNames();
                mSQLMapCache.addSelectColumn(resID, columnNames);
            }
            fieldMethodMap = mSQLMapCache.getResultClass(c);
            // On a miss the class is reflected once, then read back so the cached map is the one
            // used.
            if (fieldMethodMap == null) {
                mSQLMapCache.addResultClass(c);
                fieldMethodMap = mSQLMapCache.getResultClass(c);
            }
        }

        List<T> mList = new ArrayList<T>();

        while (cur.moveToNext()) {
            Object object = null;

            if (isSimpleDataType) {
                object = getSimpleDataTypeValue(cur, c);
            } else {

                try {
                    // Needs an accessible no-argument constructor; if creation fails, the error is
                    // rethrown as SQLiteOperException with the SELECT code.
                    object = c.newInstance();
                } catch (InstantiationException e) {
                    throw new SQLiteOperException(SQLiteOperException.ErrorType.SELECT.toCode(), e.getMessage());
                } catch (IllegalAccessException e) {
                    throw new SQLiteOperException(SQLiteOperException.ErrorType.SELECT.toCode(), e.getMessage());
                }
                setObjectFromCursor(object, cur, columnNames, fieldMethodMap);
            }

            mList.add((T) object);

            if (isToObj)
                break;
        }

        // The cursor is closed before returning, so the list holds only plain objects.
        cur.close();
        return mList;

    }

    @Override
    public <T> List<T> selectToList(int resID, String[] selectionArgs, Class c) {
        SQLiteDatabase db = getReadableDatabase();
        return selectToList(resID, selectionArgs, c, db, false);
    }

    private boolean isSimpleDataType(Class<?> c) {
        // isAssignableFrom is asked of c, so this matches when c is one of these five wrapper
        // types or a supertype of one, such as Number or Object.
        return c.isAssignableFrom(Integer.class) || c.isAssignableFrom(Long.class) || c.isAssignableFrom(Double.class)
                || c.isAssignableFrom(Float.class) || c.isAssignableFrom(String.class);
    }

    private Object getSimpleDataTypeValue(Cursor cur, Class<?> c) {

        Object object = null;
        // Checks run in order, so a supertype that matches several, such as Number, takes the
        // first branch and is read with getInt.
        if (c.isAssignableFrom(Integer.class)) {
            object = cur.getInt(0);
        } else if (c.isAssignableFrom(Long.class)) {
            object = cur.getLong(0);
        } else if (c.isAssignableFrom(Double.class)) {
            object = cur.getDouble(0);
        } else if (c.isAssignableFrom(Float.class)) {
            object = cur.getFloat(0);
        } else if (c.isAssignableFrom(String.class)) {
            object = cur.getString(0);
        }
        return object;
    }

    private void setObjectFromCursor(Object object, Cursor cur, String[] columnNames, Map<String, Object[]> fieldMethodMap) {

        // A class with no setter-backed fields leaves the new object at its defaults.
        if (fieldMethodMap == null || fieldMethodMap.size() == 0)
            return;
        for (String field : columnNames) {
            // Columns are matched to fields by exact name. A column with no such field is logged
            // and skipped, and a field with no column keeps its default.
            Object[] fm = fieldMethodMap.get(field);
            if (fm == null) {
                Log.i("No such field/Method", "field:" + field);
                continue;
            }
            Method m = (Method) fm[1];
            Object value = getCursorValue((Field) fm[0], cur);
            try {
                // A setter that throws or cannot be accessed is printed and skipped, so the rest
                // of the row is still applied.
                m.invoke(object, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

        }
    }

    private Object getCursorValue(Field f, Cursor cur) {
        Class<?> c = f.getType();
        Object object = null;
        // The index comes from the field's name, which equals the column name, since only columns
        // that matched a field reach here.
        int i = cur.getColumnIndex(f.getName());
        // Primitives are matched by simple name because int.class is not assignable from Integer.
        // For example, an int field is read with getInt, while a String or any unlisted type is
        // read with getString.
        if (c.isAssignableFrom(Integer.class) || "int".equals(c.getSimpleName())) {
            object = cur.getInt(i);
        } else if (c.isAssignableFrom(Long.class) || "long".equals(c.getSimpleName())) {
            object = cur.getLong(i);
        } else if (c.isAssignableFrom(Double.class) || "double".equals(c.getSimpleName())) {
            object = cur.getDouble(i);
        } else if (c.isAssignableFrom(Float.class) || "float".equals(c.getSimpleName())) {
            object = cur.getFloat(i);
        } else if (c.isAssignableFrom(Date.class)) {
            try {
                String d = cur.getString(i);
                // Dates are parsed with mSDF; an unparsable or null value is printed and the field
                // is set to null.
                object = mSDF.parse(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            object = cur.getString(i);
        }
        return object;
    }

    @Override
    public Cursor selectToCursor(int resID, String[] selectionArgs) {
        SQLiteDatabase db = getReadableDatabase();
        // The caller owns the returned cursor and must close it; unlike the select methods,
        // nothing here maps or closes it.
        return db.rawQuery(getSqlString(resID), selectionArgs);
    }
}
