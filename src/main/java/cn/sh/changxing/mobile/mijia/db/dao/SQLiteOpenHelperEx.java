/*
 * Resolves where the app's SQLite file lives before the SQLiteOpenHelper base class opens it;
 * subclasses pass a plain file name and supply table creation and upgrade.
 */
package cn.sh.changxing.mobile.mijia.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.sh.changxing.mobile.mijia.EnvInfo;

import java.io.File;

/**
 * 应用数据库的打开类。环境信息指定了非保护目录时，数据库文件放在该目录下，
 * 否则放在应用自己的数据库目录下。表的创建和升级由子类实现。
 */
public abstract class SQLiteOpenHelperEx extends SQLiteOpenHelper {

	public SQLiteOpenHelperEx(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, getDatabaseFilePath(name), factory, version);
	}

	/**
	 * 数据库文件名：使用非保护目录时为该目录下的完整路径
	 */
	private static String getDatabaseFilePath(String name) {
		EnvInfo envInfo = EnvInfo.getInstance();
		if (name != null && envInfo != null && envInfo.isUsingSqlLiteDbFilePath()
				&& envInfo.getSqlLiteDbFilePath() != null) {
			File folder = new File(envInfo.getSqlLiteDbFilePath());
			// When the folder is missing and mkdirs fails, the bare name is returned, so the
			// database opens in the helper's default location instead of failing.
			if (folder.isDirectory() || folder.mkdirs()) {
				return new File(folder, name).getAbsolutePath();
			}
		}
		return name;
	}
}
