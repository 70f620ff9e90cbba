package com.garbemex.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbemex.classes.QCHelper;

import java.io.File;

/**
 * Opens the SQLite file at the absolute path in QCHelper.PathFileDbQCop. The path is read when
 * getWritableDatabase() is called, not when the helper is made, because some callers switch the
 * path after constructing it. The tables are made by QCHelper.createAllTablesIfNotCreated.
 */
public class QCSQLiteDB extends SQLiteOpenHelper {

	private SQLiteDatabase _SQLiteDatabase = null;
	private String _Path = null;

	public QCSQLiteDB(Context context) {
		// The parent gets only the path current now; getWritableDatabase rereads it on each call.
		super(context, QCHelper.PathFileDbQCop, null, QCHelper.getDatabaseVersion());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the open database for the current path. If the path has changed since the last
	 * call, or the database was closed, the old one is closed and the current file is opened.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		String path = QCHelper.PathFileDbQCop;
		// A new path, or a handle closed elsewhere, makes the cached one stale.
		if (_SQLiteDatabase == null || !_SQLiteDatabase.isOpen() || !path.equals(_Path)) {
			// Only one file stays open at a time.
			close();
			// As Context.getDatabasePath does for an absolute name, the last folder is made if missing.
			new File(path).getParentFile().mkdir();
			// Opening directly skips SQLiteOpenHelper's version check, so onCreate and onUpgrade
			// are not run here.
			_SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(path, null);
			_Path = path;
		}
		return _SQLiteDatabase;
	}

	@Override
	public synchronized void close() {
		if (_SQLiteDatabase != null) {
			_SQLiteDatabase.close();
			_SQLiteDatabase = null;
		}
	}
}
