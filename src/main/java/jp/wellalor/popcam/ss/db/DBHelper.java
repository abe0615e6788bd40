/*
 * Stores stamp purchase and download records in a single "stamp" table. The name column holds the
 * record kind, such as Util.STAMP_BUY or Util.DOWNLOADED, and id holds a stamp or product id. Each
 * public method opens the database, does one operation and closes it again. select returns rows
 * ordered by time.
 */
package jp.wellalor.popcam.ss.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import jp.wellalor.popcam.ss.data.DownloadData;
import jp.wellalor.popcam.ss.util.Util;

/**
 * スタンプの購入・ダウンロード記録のデータベース
 *
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "stamp.db";
	private static final String TABLE = "stamp";

	public DBHelper(Context context) {
		// Version 1 with an empty onUpgrade means a changed schema needs both a higher version and
		// upgrade code, or old installs keep the old table.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No column is unique, so the same id can appear in many rows; callers call deleteData
		// before inserting to replace a record.
		db.execSQL("CREATE TABLE " + TABLE + " (name TEXT NOT NULL, id TEXT NOT NULL, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 全記録の取得
	public ArrayList<DownloadData> selectData() {
		return select(null, null);
	}

	// 購入済み記録の取得
	public ArrayList<DownloadData> selectBuyData() {
		return select("name = ?", new String[] { Util.STAMP_BUY });
	}

	public void insertData(String name, String id, long time) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("id", id);
		values.put("time", time);
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE, null, values);
		db.close();
	}

	public void deleteData(String id) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row with this id, whatever its name.
		db.delete(TABLE, "id = ?", new String[] { id });
		db.close();
	}

	private ArrayList<DownloadData> select(String where, String[] args) {
		ArrayList<DownloadData> list = new ArrayList<DownloadData>();
		SQLiteDatabase db = getReadableDatabase();
		// Ascending time order lets callers that put rows into a map keep the latest row per id.
		Cursor cursor = db.query(TABLE, new String[] { "name", "id" }, where, args, null, null, "time");
		while (cursor.moveToNext()) {
			DownloadData data = new DownloadData();
			// Column indexes 0 and 1 follow the projection order given to the query: name, then
			// id.
			data.setName(cursor.getString(0));
			data.setId(cursor.getString(1));
			list.add(data);
		}
		cursor.close();
		db.close();
		return list;
	}
}
