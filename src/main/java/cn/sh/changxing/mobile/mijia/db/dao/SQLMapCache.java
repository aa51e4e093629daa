/*
 * Process-wide cache that spares repeated column lookups and reflection when query rows are turned
 * into objects. One map keeps the column names each SQL resource id returned. The other keeps, per
 * class name, each field paired with its public setter. Callers read an entry and, on a miss, add
 * it and read it again; clearAll empties both maps so they are rebuilt on next use.
 */
package cn.sh.changxing.mobile.mijia.db.dao;

import android.annotation.SuppressLint;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SQLMapCache {
    
    private static SQLMapCache mSQLCacheMap = null;

    private Map<Integer, String[]> mSelectColumnMap;
    private Map<String, Map<String, Object[]>> mResultClassMap;

    @SuppressLint("UseSparseArrays")
    SQLMapCache() {
        mSelectColumnMap = new HashMap<Integer, String[]>();
        mResultClassMap = new HashMap<String, Map<String, Object[]>>();
    }

    /**
     * Created lazily on the first call; the synchronized method makes every caller get the same
     * instance.
     */
    public static synchronized SQLMapCache getInstance() {
        if (mSQLCacheMap == null)
            mSQLCacheMap = new SQLMapCache();
        return mSQLCacheMap;
    }

    public synchronized void clearAll() {
        if (mSelectColumnMap != null)
            mSelectColumnMap.clear();
        if (mResultClassMap != null)
            mResultClassMap.clear();
    }

    /**
     * A later call for the same id replaces the stored columns.
     */
    public void addSelectColumn(int resID, String[] column) {
        synchronized (mSelectColumnMap) {
            mSelectColumnMap.put(resID, column);
        }
    }

    public String[] getSelectColumn(int resID) {
        return mSelectColumnMap.get(resID);
    }

    public void addResultClass(Class<?> c) {
        Map<String, Object[]> fieldMethodMap = new HashMap<String, Object[]>();
        // Only fields the class itself declares are seen, not inherited ones. A field is mapped
        // only if a public setter taking exactly the field's type exists; for example, a String
        // field threadId needs setThreadId(String).
        Field[] fieldss = c.getDeclaredFields();
        if (fieldss != null && fieldss.length > 0) {
            for (Field f : fieldss) {
                String fieldName = f.getName();
                try {
                    Method m = c.getMethod(getSetMethodName(fieldName), f.getType());
                    fieldMethodMap.put(fieldName, new Object[]{f, m });
                } catch (NoSuchMethodException e) {
                    // 没有对应setter的字段不做映射
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (mResultClassMap) {
            // Keyed by the full class name, so a second call for the same class replaces its map.
            mResultClassMap.put(c.getName(), fieldMethodMap);
        }
    }

    public Map<String, Object[]> getResultClass(Class<?> c) {
        return mResultClassMap.get(c.getName());
    }

    private String getSetMethodName(String str) {
        // Uppercases the whole name in the default locale but keeps only the first letter, so
        // "threadId" becomes "T" + "hreadId", giving "setThreadId".
        return "set" + str.toUpperCase(Locale.getDefault()).substring(0, 1) + str.substring(1);
    }
}
