/*
 * Keeps a local SQLite store for the app: student records, news, notices, bbt posts, collected,
 * applied and joined lessons with their class links, class members and class students, chat
 * messages with per-conversation summaries, and user profiles. Most tables get the same set of
 * calls: a check for any filled row, an add that looks the key up and then inserts, updates or
 * does nothing, list readers that turn cursor rows into item objects, and deletes by key or for
 * the whole table. The query and write methods get the database from the helper for each step and
 * close it in a finally block, so no handle stays open between calls and no transaction spans a
 * lookup and the write that follows it. The schema comes from an asset copied by createDataBase,
 * and onUpgrade adds columns and the last_chat table to files stored at versions below 3.
 */
package cn.mivanix.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.mivanix.android.chat.ClassInfoItem;
import cn.mivanix.android.chat.bean.LastChatInfo;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.tool.AddLessonItem;
import cn.mivanix.android.tool.ApplyLessonItem;
import cn.mivanix.android.tool.BbtInfo;
import cn.mivanix.android.tool.ChatInfo;
import cn.mivanix.android.tool.ClassStu;
import cn.mivanix.android.tool.ClassUser;
import cn.mivanix.android.tool.CollectLessonItem;
import cn.mivanix.android.tool.NewsInfo;
import cn.mivanix.android.tool.NoticeInfo;
import cn.mivanix.android.tool.StuListItem;
import cn.mivanix.android.tool.UserInfo;
import cn.mivanix.android.tool.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The helper caches one database object; because the methods close it after each use, the next
 * getReadableDatabase or getWritableDatabase call opens the file again, running onUpgrade first if
 * its stored version is lower than 3.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * copyDataBase writes to the app's database path for DB_NAME, the file the helper opens.
	 */
	private static String DB_NAME = "dclass";

	private static SharedPreferences mDefaultPrefs;

	private SQLiteDatabase myDataBase;

	/**
	 * Used only by copyDataBase, to open the bundled asset and to find the path of the database
	 * file.
	 */
	private final Context myContext;

	/**
	 * Registers DB_NAME with schema version 3 and no cursor factory. When the stored file has a
	 * lower version, the first open calls onUpgrade with that old version, so raising this number
	 * needs a matching block there.
	 */
	public DataBaseHelper(Context context) {

		super(context, DB_NAME, null, 3);
		this.myContext = context;
	}

	/**
	 * Only logs and creates no table, so the tables the other methods use have to be present in
	 * the file already, as the copied asset provides. On a file without them, the queries throw.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Debug.println("SQLiteDatabase onCreate");
	}

	/**
	 * Steps run cumulatively, keyed on oldVersion: from version 1 both blocks run, from version 2
	 * only the second; newVersion is used only in the log line. Example: a version 1 file opened
	 * by this helper gains apply_lesson.price and apply_lesson.pay, then the chat_info, news_info,
	 * notice_info and bbt_info columns and the last_chat table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Debug.println("onUpgrade oldVersion: " + oldVersion + " newVersion "
				+ newVersion);

		final int version = oldVersion;

		// Only version 1 files lack the apply_lesson price and pay columns. ALTER TABLE ADD fails
		// on a column that already exists, so this block must not run for version 2 files.
		if (version == 1) {
			Debug.println("onUpgrade ALTER TABLE apply_lesson ADD price text DEFAULT '0.0元'");
			db.execSQL("ALTER TABLE apply_lesson ADD price text DEFAULT '0.0元'");
			db.execSQL("ALTER TABLE apply_lesson ADD pay integer DEFAULT 0");
		} 
		
		// The test is <= 2 so that a version 1 file, having just had its apply_lesson columns
		// added, gets these too. unread DEFAULT 1 means rows that existed before the upgrade count
		// as unread in getUnreadCount and the chat counters.
		if (version <= 2) {
			db.execSQL("ALTER TABLE chat_info ADD timestamp integer");
			db.execSQL("ALTER TABLE chat_info ADD sender_style integer DEFAULT 1");
			db.execSQL("ALTER TABLE chat_info ADD thumb text");
			db.execSQL("ALTER TABLE chat_info ADD unread integer DEFAULT 1");
			
			db.execSQL("ALTER TABLE news_info ADD timestamp integer");
			db.execSQL("ALTER TABLE news_info ADD unread integer DEFAULT 1");
			
			db.execSQL("ALTER TABLE notice_info ADD timestamp integer");
			db.execSQL("ALTER TABLE notice_info ADD unread integer DEFAULT 1");
			
			db.execSQL("ALTER TABLE bbt_info ADD timestamp integer");
			db.execSQL("ALTER TABLE bbt_info ADD unread integer DEFAULT 1");
			
			// One row per conversation: addLastChat looks rows up by class_id, user_id, user_style
			// and my_id, and getLastChatListByClassId reads them back in rowid order, so these
			// columns must match what those methods use.
			String LAST_CHAT = "CREATE TABLE last_chat (msg_id integer,"
					+ "my_id integer,user_id integer ,nickname text,user_head text ,"
					+ "class_id integer,info text,"
					+ "timestamp INTEGER,user_style INTEGER DEFAULT 1 , income INTEGER DEFAULT 1)";
					
			db.execSQL(LAST_CHAT);
		}
	}

	/**
	 * Overwrites the database file with the bundled asset. An IOException is printed and turned
	 * into an Error, which is not an Exception, so catch (Exception) handlers do not stop it.
	 */
	public void createDataBase() throws IOException {
		try {
			copyDataBase();
		} catch (IOException e) {
			e.printStackTrace();
			throw new Error("Error copying database");
		}
	}

	/**
	 * Copies the asset named DB_NAME byte for byte to the database path of DB_NAME, replacing any file
	 * already there.
	 */
	private void copyDataBase() throws IOException {
		// The asset is opened under the same name as the database, so the asset file and DB_NAME
		// have to stay in step.
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = myContext.getDatabasePath(DB_NAME).getPath();
		// FileOutputStream fails with FileNotFoundException, itself an IOException, when the
		// parent directory of this path does not exist.
		OutputStream myOutput = new FileOutputStream(outFileName);
		// Copies in 1 KB chunks. read returns -1 at end of stream, which ends the loop, and
		// writing only length bytes keeps a short last chunk from adding stale buffer bytes.
		// Example: a 2500 byte asset is written as 1024, 1024 and 452 bytes.
		byte[] buffer = new byte[1024];
		while (true) {
			int length = myInput.read(buffer);
			if (length <= 0) {
				break;
			}
			myOutput.write(buffer, 0, length);
		}

		myInput.close();
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Creates the init_datebase table only when sqlite_master has no entry with that name, so
	 * calling it again does nothing more. It takes a writable handle because it may run DDL.
	 */
	public void creckCreateTable() {

		SQLiteDatabase db = this.getWritableDatabase();
		// sqlite_master holds one row per schema object, so an empty result means no object named
		// init_datebase exists yet.
		Cursor cursor = db.query("sqlite_master", new String[] { "name" },
				"name=?", new String[] { "init_datebase" }, null, null, null);

		try {
			if (cursor.getCount() == 0) {
				String sql = "create table "
						+ "init_datebase ( id Integer, followno INTEGER primary key autoincrement )";
				db.execSQL(sql);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both the cursor and the database are closed even when the CREATE statement throws;
			// the exception is printed, not rethrown.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Reports whether any stu_info row has a non-null stu_name. It reads every row rather than
	 * stopping at the first hit; an empty table gives false.
	 */
	public boolean checkStuInfoContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		// The query runs before the try, so an error here, such as a missing table, reaches the
		// caller instead of producing false.
		Cursor cursor = db.query("stu_info", null, null, null, null, null, null);

		try {

			cursor.moveToFirst();

			// isAfterLast is true at once on an empty cursor, so moveToFirst needs no separate
			// check; the same loop shape is used by every reader in this class.
			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("stu_name")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Upserts one stu_info row keyed by stu_id. A first read decides the outcome held in
	 * contentisexist: 0 means a row exists with every field equal and nothing is written, 1 means
	 * no row and an insert, 2 means the row differs and it is updated.
	 */
	public void addStuInfo(int stu_id, String stu_name, String stu_head,
			int stu_sex, int stu_age, String stu_rel, String stu_tel,
			int user_id) {

		String where = "stu_id=?";
		String[] whereArgs = { String.valueOf(stu_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		// Only the first row matching stu_id is compared below.
		Cursor cursor = rdb.query("stu_info", null, where, whereArgs, null,
				null, null);

		Cursor cursorsize = rdb.query("stu_info", null, null, null, null, null,
				null);

		// Starts at 1, so if the lookup throws before setting it, the method goes on to insert a
		// new row.
		int contentisexist = 1;

		try {

			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				// TextUtils.equals counts two nulls as equal and a null against a non-null as
				// different, so a null argument for a stored null keeps state 0. Example: stored
				// stu_tel "123" against argument "124" gives state 2 and an update.
				if ((TextUtils.equals(cursor.getString(cursor.getColumnIndex("stu_name")),
						stu_name))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("stu_head")),
								stu_head))
						&& (cursor.getInt(cursor.getColumnIndex("stu_sex")) == stu_sex)
						&& (cursor.getInt(cursor.getColumnIndex("stu_age")) == stu_age)
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("stu_rel")),
								stu_rel))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("stu_tel")),
								stu_tel))
						&& (cursor.getInt(cursor.getColumnIndex("user_id")) == user_id)) {
					contentisexist = 0;
				} else {
					contentisexist = 2;
				}
			} else
			{
				contentisexist = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursorsize != null) {
				cursorsize.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		switch (contentisexist) {
		case 0:
			Debug.println("完整信息，不需要更新。。。。。。。。");
			break;
		case 1: {
			Debug.println("stu_id不存在 添加新的内容~~~~~~~~~~~~~~~~~~~~" + stu_id);

			// The insert names every column, so the new row holds exactly the arguments and a
			// repeat call with the same values lands in state 0.
			SQLiteDatabase db = this.getWritableDatabase();

			try {

				String sql = "insert into stu_info(stu_id,stu_name,stu_head,"
						+ "stu_sex,stu_age,stu_rel,stu_tel,user_id)"
						+ "values(?,?,?,?,?,?,?,?)";
				// The order of args must follow the column list above; ints bind as SQL integers
				// and null strings as SQL NULL.
				Object[] args = { stu_id, stu_name, stu_head, stu_sex, stu_age,
						stu_rel, stu_tel, user_id };
				db.execSQL(sql, args);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
			break;
		case 2: {
			Debug.println("信息有变化需要更新！！！！！！！！！！！！");

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				// The update matches on stu_id alone, as the lookup does, and rewrites user_id too.
				String updateWhere = "stu_id = ?";
				String[] updateWhereArgs = { String.valueOf(stu_id) };

				// Every column is written, not only the changed ones, so the stored row ends equal
				// to the arguments.
				ContentValues updateValues = new ContentValues();
				updateValues.put("stu_name", stu_name);
				updateValues.put("stu_head", stu_head);
				updateValues.put("stu_sex", stu_sex);
				updateValues.put("stu_age", stu_age);
				updateValues.put("stu_rel", stu_rel);
				updateValues.put("stu_tel", stu_tel);
				updateValues.put("user_id", user_id);

				db.update("stu_info", updateValues, updateWhere, updateWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Zero in either argument means no filter on that column, giving four query shapes: both 0
	 * returns all rows, only user_id set filters by user, only stu_id set filters by student, both
	 * set must both match. No ORDER BY is given.
	 */
	public ArrayList<StuListItem> getStuInfoListByStuId(int stu_id, int user_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<StuListItem> StuInfoList = new ArrayList<StuListItem>();

		Cursor rets = null;

		if (stu_id == 0) {
			if (user_id == 0) {
				rets = rdb.query("stu_info", null, null, null, null, null, null);
			} else {
				String where = "user_id = ?";
				String[] whereArgs = { String.valueOf(user_id) };

				rets = rdb.query("stu_info", null, where, whereArgs, null,
						null, null, null);
			}
		} else {
			if (user_id == 0) {
				String where = "stu_id = ?";
				String[] whereArgs = { String.valueOf(stu_id) };

				rets = rdb.query("stu_info", null, where, whereArgs, null,
						null, null, null);
			} else {
				String where = "stu_id = ? AND user_id = ?";
				String[] whereArgs = { String.valueOf(stu_id),
						String.valueOf(user_id) };

				rets = rdb.query("stu_info", null, where, whereArgs, null,
						null, null, null);
			}
		}

		try {

			// An exception while mapping rows is logged and the items built so far are still
			// returned, so a partial list is possible.
			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				StuListItem mStuListItem = new StuListItem();
				mStuListItem.setId(rets.getInt(rets.getColumnIndex("stu_id")));
				mStuListItem.setName(rets.getString(rets
						.getColumnIndex("stu_name")));
				mStuListItem.setHead(rets.getString(rets
						.getColumnIndex("stu_head")));
				mStuListItem.setSex(rets.getInt(rets.getColumnIndex("stu_sex")));
				mStuListItem.setAge(rets.getInt(rets.getColumnIndex("stu_age")));
				mStuListItem.setRel(rets.getString(rets
						.getColumnIndex("stu_rel")));
				mStuListItem.setTel(rets.getString(rets
						.getColumnIndex("stu_tel")));
				mStuListItem
						.setUserId(rets.getInt(rets.getColumnIndex("user_id")));

				StuInfoList.add(mStuListItem);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return StuInfoList;
	}

	/**
	 * Counts the stu_info rows of one user. count(*) returns exactly one row, so num is read once
	 * and is 0 when nothing matches; user_id 0 counts rows whose user_id is 0, not all rows.
	 */
	public int getStuInfoListCout(int user_id) {

		int count = 0;
		SQLiteDatabase rdb = this.getReadableDatabase();
		// user_id is an int, so concatenating it produces a plain number literal in the SQL text.
		String sql = "select count(*) as num from stu_info where user_id ="
				+ String.valueOf(user_id);
		// rawQuery runs before the try, so an SQL error here reaches the caller rather than
		// returning 0.
		Cursor rets = rdb.rawQuery(sql, null);
		try {
			rets.moveToFirst();
			if (rets.isAfterLast() == false) {
				count = rets.getInt(rets.getColumnIndex("num"));
				Debug.println("count: " + count);
			}
		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}
		return count;
	}

	/**
	 * Deletes every stu_info row with this stu_id; an id with no rows deletes nothing. Errors are
	 * printed, not thrown.
	 */
	public void clearStuInfoListByStuId(int stu_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "stu_id = ?";
			String[] args = { String.valueOf(stu_id) };

			wdb.delete("stu_info", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * Deletes every student row stored for this user_id.
	 */
	public void clearStuInfoListByUserId(int user_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "user_id = ?";
			String[] args = { String.valueOf(user_id) };

			wdb.delete("stu_info", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * Empties stu_info; a null where clause in delete matches every row.
	 */
	public void clearStuInfoListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();
		try {
			wdb.delete("stu_info", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * True when any news_info row has a non-null news_date, checked the same way as
	 * checkStuInfoContent.
	 */
	public boolean checkNewsContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db
				.query("news_info", null, null, null, null, null, null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("news_date")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Writes one of three slots of a news_info row keyed by news_id: index chooses the columns
	 * news_sumN, news_urlN and news_picN. Example: index 2 writes news_sum2, news_url2 and
	 * news_pic2, leaving slots 1 and 3 as stored on update, or NULL on insert.
	 */
	public void appendNews(int index, int news_id, String news_date,
			String newsContent, String newsUrl, String newsPic, long timestamp) {
		String where = "news_id=?";
		String[] whereArgs = { String.valueOf(news_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("news_info", null, where, whereArgs, null,
				null, null);
		boolean found = false;

		try {
			cursor.moveToFirst();
			// Any row with this news_id counts as found; its content is not compared, so an
			// existing row is always rewritten.
			found = !cursor.isAfterLast();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		// The same three names feed both the insert SQL and the update values, so both branches
		// touch one slot. index is joined into column names, so a value without matching columns
		// makes the write throw, which is printed.
		String keySummary = "news_sum" + String.valueOf(index);
		String keyUrl = "news_url" + String.valueOf(index);
		String keyPic = "news_pic" + String.valueOf(index);

		SQLiteDatabase db = this.getWritableDatabase();
		// A new row starts with unread 1; the update branch leaves unread alone, so refreshing a
		// slot of an already read row does not mark it unread again.
		if (!found) {
			Debug.println("news_id不存在 添加新的内容~~~~~~~~~~~~~~~~~~~~"
					+ news_id);
			try {
				String sql = "insert into news_info(news_id,news_date,"
						+ keySummary + "," + keyUrl + ","
						+ keyPic + ",timestamp,unread) values(?,?,?,?,?,?,?)";
				Object[] args = { news_id, news_date, newsContent, newsUrl,
						newsPic, timestamp, 1 };
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		} else {
			Debug.println("信息有变化需要更新！！！！！！！！！！！！");
			SQLiteDatabase wdb = this.getWritableDatabase();
			try {
				String updateWhere = "news_id = ?";
				String[] updateWhereArgs = { String.valueOf(news_id) };

				// Only news_date, the chosen slot and timestamp change; news_id and the other two
				// slots keep their stored values.
				ContentValues updateValues = new ContentValues();
				updateValues.put("news_date", news_date);
				updateValues.put(keySummary, newsContent);
				updateValues.put(keyUrl, newsUrl);
				updateValues.put(keyPic, newsPic);
				updateValues.put("timestamp", timestamp);

				wdb.update("news_info", updateValues, updateWhere,
						updateWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wdb != null) {
					wdb.close();
				}
			}
		}
	}

	/**
	 * Pages news_info newest first by rowid. rowid 0 or less starts at the newest row, and a
	 * positive rowid returns rows strictly below it. Example: with rowids 1 to 50 and limit 20,
	 * rowid 0 gives 50 down to 31, and passing 31 next gives 30 down to 11.
	 */
	public ArrayList<NewsInfo> getLastNewsList(int rowid, int limit) {

		SQLiteDatabase rdb = this.getReadableDatabase();
		ArrayList<NewsInfo> NewsInfoList = new ArrayList<NewsInfo>();

		// ROWID is selected ahead of * so each NewsInfo carries the value a caller hands back as
		// rowid to fetch the following page.
		String query = "SELECT ROWID,* from news_info";
		if (rowid > 0) {
			query += " WHERE rowid<" + String.valueOf(rowid);
		}
		// limit goes straight into the SQL; in SQLite a negative LIMIT means no upper bound.
		query += " order by ROWID DESC limit " + String.valueOf(limit);
		Cursor rets = null;

		try {
			// Here the query runs inside the try, so an SQL error is logged and an empty list
			// returned.
			rets = rdb.rawQuery(query, null);

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				NewsInfo mNewsInfo = new NewsInfo();
				mNewsInfo.setNew_id(rets.getInt(rets.getColumnIndex("news_id")));
				mNewsInfo.setNews_date(rets.getString(rets
						.getColumnIndex("news_date")));
				mNewsInfo.setNews_sum1(rets.getString(rets
						.getColumnIndex("news_sum1")));
				mNewsInfo.setNews_sum2(rets.getString(rets
						.getColumnIndex("news_sum2")));
				mNewsInfo.setNews_sum3(rets.getString(rets
						.getColumnIndex("news_sum3")));
				mNewsInfo.setNews_url1(rets.getString(rets
						.getColumnIndex("news_url1")));
				mNewsInfo.setNews_url2(rets.getString(rets
						.getColumnIndex("news_url2")));
				mNewsInfo.setNews_url3(rets.getString(rets
						.getColumnIndex("news_url3")));
				mNewsInfo.setNews_pic1(rets.getString(rets
						.getColumnIndex("news_pic1")));
				mNewsInfo.setNews_pic2(rets.getString(rets
						.getColumnIndex("news_pic2")));
				mNewsInfo.setNews_pic3(rets.getString(rets
						.getColumnIndex("news_pic3")));

				mNewsInfo.setTimestamp(rets.getLong(rets
						.getColumnIndex("timestamp")));

				mNewsInfo.setRowid(rets.getInt(rets.getColumnIndex("rowid")));

				NewsInfoList.add(mNewsInfo);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return NewsInfoList;
	}

	/**
	 * news_id selects the mode: 0 returns every row by news_id descending, -1 only the row with
	 * the highest news_id, and any other value the single row with the highest news_id below it.
	 * Example: with ids 5, 8 and 12, passing 12 returns id 8 and passing 5 returns an empty list.
	 */
	public ArrayList<NewsInfo> getNewsInfoListByNewsId(int news_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<NewsInfo> NewsInfoList = new ArrayList<NewsInfo>();

		Cursor rets = null;

		if (news_id == 0) {
			rets = rdb.query("news_info", null, null, null, null, null,
					"news_id DESC");
		} else if (news_id == -1) {
			rets = rdb.query("news_info", null, null, null, null, null,
					"news_id DESC", "0,1");
		} else {
			String where = "news_id<?";
			String[] whereArgs = { String.valueOf(news_id) };

			rets = rdb.query("news_info", null, where, whereArgs, null, null,
					"news_id DESC", "0,1");
		}

		// These queries do not select rowid, so the NewsInfo objects built here have no rowid set,
		// unlike those from getLastNewsList.
		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				NewsInfo mNewsInfo = new NewsInfo();
				mNewsInfo.setNew_id(rets.getInt(rets.getColumnIndex("news_id")));
				mNewsInfo.setNews_date(rets.getString(rets
						.getColumnIndex("news_date")));
				mNewsInfo.setNews_sum1(rets.getString(rets
						.getColumnIndex("news_sum1")));
				mNewsInfo.setNews_sum2(rets.getString(rets
						.getColumnIndex("news_sum2")));
				mNewsInfo.setNews_sum3(rets.getString(rets
						.getColumnIndex("news_sum3")));
				mNewsInfo.setNews_url1(rets.getString(rets
						.getColumnIndex("news_url1")));
				mNewsInfo.setNews_url2(rets.getString(rets
						.getColumnIndex("news_url2")));
				mNewsInfo.setNews_url3(rets.getString(rets
						.getColumnIndex("news_url3")));
				mNewsInfo.setNews_pic1(rets.getString(rets
						.getColumnIndex("news_pic1")));
				mNewsInfo.setNews_pic2(rets.getString(rets
						.getColumnIndex("news_pic2")));
				mNewsInfo.setNews_pic3(rets.getString(rets
						.getColumnIndex("news_pic3")));

				mNewsInfo.setTimestamp(rets.getLong(rets
						.getColumnIndex("timestamp")));

				NewsInfoList.add(mNewsInfo);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return NewsInfoList;
	}

	/**
	 * Deletes the news_info row or rows with this news_id, with all three slots.
	 */
	public void clearNewsInfoListByNewsId(int news_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "news_id = ?";
			String[] args = { String.valueOf(news_id) };

			wdb.delete("news_info", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	public void clearNewsInfoListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			wdb.delete("news_info", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}
	}

	/**
	 * True when any notice_info row has a non-null notice_date.
	 */
	public boolean checkNoticeContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("notice_info", null, null, null, null, null,
				null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("notice_date")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Upserts notice_info keyed by notice_id and user_id together, so one notice stored for two
	 * users is two rows. Unlike addStuInfo it compares no fields: an existing row is updated, a
	 * missing one inserted with unread 1.
	 */
	public void addNotice(int notice_id, String notice_date,
			String notice_content, int org_id, String org_name,
			String org_tel, int class_id, String class_name, String class_tel,
			int notice_type, int ask_confirm, int is_confirm, int user_id,
			long timestamp) {

		String where = "notice_id=? AND user_id =?";
		String[] whereArgs = { String.valueOf(notice_id),
				String.valueOf(user_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("notice_info", null, where, whereArgs, null,
				null, null);
		// Stays false if the lookup throws, which sends the method to the insert branch.
		boolean contentisexist = false;

		try {
			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				contentisexist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		if (!contentisexist) {
			Debug.println("notice_id不存在 添加新的内容~~~~~~~~~~~~~~~~~~~~"
					+ notice_id);

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				String sql = "insert into notice_info(notice_id,notice_date,"
						+ "notice_content,org_id,org_name,org_tel,"
						+ "class_id,class_name,class_tel"
						+ ",notice_type,ask_confirm,is_confirm,user_id,timestamp,unread) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Arguments follow the fifteen listed columns in order, the last being the literal
				// 1 for unread.
				Object[] args = { notice_id, notice_date, notice_content,
						org_id, org_name, org_tel, class_id, class_name,
						class_tel, notice_type, ask_confirm, is_confirm,
						user_id, timestamp, 1 };
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		} else {
			// The update rewrites every field except the key columns and unread, so a notice
			// already marked read stays read after a refresh.
			Debug.println("信息有变化需要更新！！！！！！！！！！！！");

			SQLiteDatabase wdb = this.getWritableDatabase();

			try {
				String updateWhere = "notice_id = ? AND user_id = ?";
				String[] updateWhereArgs = { String.valueOf(notice_id),
						String.valueOf(user_id) };

				ContentValues updateValues = new ContentValues();
				updateValues.put("notice_date", notice_date);
				updateValues.put("notice_content", notice_content);
				updateValues.put("org_id", org_id);
				updateValues.put("org_name", org_name);
				updateValues.put("org_tel", org_tel);
				updateValues.put("class_id", class_id);
				updateValues.put("class_name", class_name);
				updateValues.put("class_tel", class_tel);
				updateValues.put("notice_type", notice_type);
				updateValues.put("ask_confirm", ask_confirm);
				updateValues.put("is_confirm", is_confirm);
				updateValues.put("timestamp", timestamp);

				wdb.update("notice_info", updateValues, updateWhere,
						updateWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wdb != null) {
					wdb.close();
				}
			}
		}
	}

	/**
	 * Pages one user's notices newest first by rowid, with the same rowid and limit rules as
	 * getLastNewsList. user_id is always filtered; 0 matches rows with user_id 0 rather than
	 * meaning all users.
	 */
	public ArrayList<NoticeInfo> getLastSchoolNoticeList(int user_id,
			int rowid, int limit) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<NoticeInfo> noticeInfoList = new ArrayList<NoticeInfo>();

		String query = "SELECT ROWID,* from notice_info where user_id="
				+ String.valueOf(user_id);
		if (rowid > 0) {
			// AND rather than WHERE, since the base query already has a where clause for user_id.
			query += " AND rowid<" + String.valueOf(rowid);
		}
		query += " order by ROWID DESC limit " + String.valueOf(limit);

		Cursor rets = null;

		try {
			rets = rdb.rawQuery(query, null);
			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				NoticeInfo noticeInfo = new NoticeInfo();
				noticeInfo.setNotice_id(rets.getInt(rets
						.getColumnIndex("notice_id")));
				noticeInfo.setNotice_date(rets.getString(rets
						.getColumnIndex("notice_date")));
				noticeInfo.setNotice_content(rets.getString(rets
						.getColumnIndex("notice_content")));
				noticeInfo.setOrg_id(rets
						.getInt(rets.getColumnIndex("org_id")));
				noticeInfo.setOrg_name(rets.getString(rets
						.getColumnIndex("org_name")));
				noticeInfo.setOrg_tel(rets.getString(rets
						.getColumnIndex("org_tel")));
				noticeInfo.setClass_id(rets.getInt(rets
						.getColumnIndex("class_id")));
				noticeInfo.setClass_name(rets.getString(rets
						.getColumnIndex("class_name")));
				noticeInfo.setClass_tel(rets.getString(rets
						.getColumnIndex("class_tel")));
				noticeInfo.setNotice_type(rets.getInt(rets
						.getColumnIndex("notice_type")));
				noticeInfo.setAsk_confirm(rets.getInt(rets
						.getColumnIndex("ask_confirm")));
				noticeInfo.setIs_confirm(rets.getInt(rets
						.getColumnIndex("is_confirm")));
				noticeInfo.setUser_id(rets
						.getInt(rets.getColumnIndex("user_id")));
				noticeInfo.setTimestamp(rets.getLong(rets
						.getColumnIndex("timestamp")));
				noticeInfo.setRowid(rets.getInt(rets.getColumnIndex("rowid")));

				noticeInfoList.add(noticeInfo);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return noticeInfoList;
	}

	/**
	 * notice_type -1 ignores the type, 0 and 1 filter on it, and any other value returns null
	 * instead of a list, so callers must check. In each, notice_id 0 returns all matching rows, -1
	 * the one with the highest notice_id, any other value the single row with the highest
	 * notice_id below it; user_id 0 means no user filter.
	 */
	public ArrayList<NoticeInfo> getNoticeInfoListByNoticeTypeAndNoticeId(
			int notice_type, int notice_id, int user_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<NoticeInfo> NoticeInfoList = new ArrayList<NoticeInfo>();

		Cursor rets = null;

		switch (notice_type) {
		case -1: {
			if (notice_id == 0) {
				if (user_id == 0) {
					rets = rdb.query("notice_info", null, null, null, null,
							null, "notice_id DESC");
				} else {
					String where = "user_id=?";
					String[] whereArgs = { String.valueOf(user_id) };

					rets = rdb.query("notice_info", null, where, whereArgs,
							null, null, "notice_id DESC");
				}
			} else if (notice_id == -1) {
				if (user_id == 0) {
					rets = rdb.query("notice_info", null, null, null, null,
							null, "notice_id DESC", "0,1");
				} else {
					String where = "user_id=?";
					String[] whereArgs = { String.valueOf(user_id) };

					rets = rdb.query("notice_info", null, where, whereArgs,
							null, null, "notice_id DESC", "0,1");
				}
			} else {
				if (user_id == 0) {
					String where = "notice_id<?";
					String[] whereArgs = { String.valueOf(notice_id) };

					rets = rdb.query("notice_info", null, where, whereArgs,
							null, null, "notice_id DESC", "0,1");
				} else {
					String where = "notice_id<? AND user_id=?";
					String[] whereArgs = { String.valueOf(notice_id),
							String.valueOf(user_id) };

					rets = rdb.query("notice_info", null, where, whereArgs,
							null, null, "notice_id DESC", "0,1");
				}
			}
			break;
		}
		case 0:
		case 1: {
			// For type 0 or 1 with notice_id 0 no ORDER BY is given, unlike the type -1 case, so
			// rows come in SQLite's own order.
			if (notice_id == 0) {
				if (user_id == 0) {
					String where = "notice_type=?";
					String[] whereArgs = { String.valueOf(notice_type) };

					rets = rdb.query("notice_info", null, where, whereArgs,
							null, null, null);
				} else {
					String where = "notice_type=? AND user_id=?";
					String[] whereArgs = { String.valueOf(notice_type),
							String.valueOf(user_id) };

					rets = rdb.query("notice_info", null, where, whereArgs,
							null, null, null);
				}
			} else if (notice_id == -1) {
				if (user_id == 0) {
					String where = "notice_type=?";
					String[] whereArgs = { String.valueOf(notice_type) };

					rets = rdb.query("notice_info", null, where, whereArgs,
							null, null, "notice_id DESC", "0,1");
				} else {
					String where = "notice_type=? AND user_id=?";
					String[] whereArgs = { String.valueOf(notice_type),
							String.valueOf(user_id) };

					rets = rdb.query("notice_info", null, where, whereArgs,
							null, null, "notice_id DESC", "0,1");
				}
			} else {
				if (user_id == 0) {
					String where = "notice_id < ? AND notice_type = ?";
					String[] whereArgs = { String.valueOf(notice_id),
							String.valueOf(notice_type) };

					rets = rdb.query("notice_info", null, where, whereArgs,
							null, null, "notice_id DESC", "0,1");
				} else {
					// Example: notice_id 30, type 1 and user 7 return the type 1 notice of user 7
					// with the largest notice_id under 30, or an empty list when none exists.
					String where = "(notice_id < ? AND notice_type = ?) AND user_id=?";
					String[] whereArgs = { String.valueOf(notice_id),
							String.valueOf(notice_type),
							String.valueOf(user_id) };

					rets = rdb.query("notice_info", null, where, whereArgs,
							null, null, "notice_id DESC", "0,1");
				}
			}
			break;
		}
		// The database is closed here because this path returns before the try and finally below
		// are reached.
		default: {
			if (rdb != null) {
				rdb.close();
			}
			return null;
		}
		}

		try {

			// rowid is not selected by these queries, so the NoticeInfo objects here carry no
			// rowid, unlike those from getLastSchoolNoticeList.
			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				NoticeInfo mNoticeInfo = new NoticeInfo();
				mNoticeInfo.setNotice_id(rets.getInt(rets
						.getColumnIndex("notice_id")));
				mNoticeInfo.setNotice_date(rets.getString(rets
						.getColumnIndex("notice_date")));
				mNoticeInfo.setNotice_content(rets.getString(rets
						.getColumnIndex("notice_content")));
				mNoticeInfo.setOrg_id(rets
						.getInt(rets.getColumnIndex("org_id")));
				mNoticeInfo.setOrg_name(rets.getString(rets
						.getColumnIndex("org_name")));
				mNoticeInfo.setOrg_tel(rets.getString(rets
						.getColumnIndex("org_tel")));
				mNoticeInfo.setClass_id(rets.getInt(rets
						.getColumnIndex("class_id")));
				mNoticeInfo.setClass_name(rets.getString(rets
						.getColumnIndex("class_name")));
				mNoticeInfo.setClass_tel(rets.getString(rets
						.getColumnIndex("class_tel")));
				mNoticeInfo.setNotice_type(rets.getInt(rets
						.getColumnIndex("notice_type")));
				mNoticeInfo.setAsk_confirm(rets.getInt(rets
						.getColumnIndex("ask_confirm")));
				mNoticeInfo.setIs_confirm(rets.getInt(rets
						.getColumnIndex("is_confirm")));
				mNoticeInfo.setUser_id(rets
						.getInt(rets.getColumnIndex("user_id")));
				mNoticeInfo.setTimestamp(rets.getLong(rets
						.getColumnIndex("timestamp")));

				NoticeInfoList.add(mNoticeInfo);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return NoticeInfoList;
	}

	/**
	 * Deletes this notice for every user, since user_id is not in the filter.
	 */
	public void clearNoticeInfoListByNoticeId(int notice_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();
		
		try {
			String where = "notice_id = ?";
			String[] args = { String.valueOf(notice_id) };

			wdb.delete("notice_info", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}
	}

	/**
	 * Deletes every notice stored for this user.
	 */
	public void clearNoticeInfoListByUserId(int user_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();
		try {
			String where = "user_id = ?";
			String[] args = { String.valueOf(user_id) };

			wdb.delete("notice_info", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	public void clearNoticeInfoListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();
		try {
			wdb.delete("notice_info", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}
	}

	/**
	 * True when any bbt_info row has a non-null bbt_date.
	 */
	public boolean checkBbtContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("bbt_info", null, null, null, null, null, null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("bbt_date")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Insert only: a row whose bbt_id already exists is left as it is even when date, content or
	 * timestamp differ, and new rows get unread 1.
	 */
	public void addBbt(int bbt_id, String bbt_date, String bbtContent,
			long timestamp) {

		String where = "bbt_id=?";
		String[] whereArgs = { String.valueOf(bbt_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("bbt_info", null, where, whereArgs, null,
				null, null);
		boolean contentisexist = false;

		try {
			cursor.moveToFirst();

			contentisexist = !cursor.isAfterLast();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		// An exception during the lookup leaves contentisexist false, so an insert is attempted.
		if (contentisexist == false) {

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				String sql = "insert into bbt_info(bbt_id,bbt_date,bbt_content,timestamp,unread) values(?,?,?,?,?)";
				Object[] args = { bbt_id, bbt_date, bbtContent, timestamp, 1 };
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Same rowid paging as getLastNewsList, over bbt_info. The base string ends in a space so the
	 * optional where clause joins it cleanly.
	 */
	public ArrayList<BbtInfo> getLastBbtList(int rowid, int limit) {

		SQLiteDatabase rdb = this.getReadableDatabase();
		ArrayList<BbtInfo> bbtInfoList = new ArrayList<BbtInfo>();

		String query = "SELECT ROWID,* from bbt_info ";
		if (rowid > 0) {
			query += "where rowid<" + rowid;
		}
		query += " order by ROWID DESC limit " + String.valueOf(limit);

		// rawQuery runs before the try here, so an SQL error reaches the caller instead of being
		// logged.
		Cursor rets = rdb.rawQuery(query, null);

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				BbtInfo bbtInfo = new BbtInfo();
				bbtInfo.setBbt_id(rets.getInt(rets.getColumnIndex("bbt_id")));
				bbtInfo.setBbt_date(rets.getString(rets
						.getColumnIndex("bbt_date")));
				bbtInfo.setBbt_content(rets.getString(rets
						.getColumnIndex("bbt_content")));
				bbtInfo.setTimestamp(rets.getLong(rets
						.getColumnIndex("timestamp")));

				bbtInfo.setRowid(rets.getInt(rets.getColumnIndex("rowid")));

				bbtInfoList.add(bbtInfo);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return bbtInfoList;
	}

	/**
	 * Same modes as getNewsInfoListByNewsId, keyed on bbt_id: 0 returns all rows by bbt_id
	 * descending, -1 the highest, any other value the single nearest lower bbt_id.
	 */
	public ArrayList<BbtInfo> getBbtInfoListByBbtId(int bbt_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<BbtInfo> BbtInfoList = new ArrayList<BbtInfo>();

		Cursor rets = null;
		// rowid is named, as setRowid reads it below: * alone leaves it out.
		String[] columns = { "rowid", "*" };

		if (bbt_id == 0) {
			rets = rdb.query("bbt_info", columns, null, null, null, null,
					"bbt_id DESC");
		} else if (bbt_id == -1) {
			rets = rdb.query("bbt_info", columns, null, null, null, null,
					"bbt_id DESC", "0,1");
		} else {
			String where = "bbt_id<?";
			String[] whereArgs = { String.valueOf(bbt_id) };

			rets = rdb.query("bbt_info", columns, where, whereArgs, null, null,
					"bbt_id DESC", "0,1");
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				BbtInfo mBbtInfo = new BbtInfo();
				mBbtInfo.setBbt_id(rets.getInt(rets.getColumnIndex("bbt_id")));
				mBbtInfo.setBbt_date(rets.getString(rets
						.getColumnIndex("bbt_date")));
				mBbtInfo.setBbt_content(rets.getString(rets
						.getColumnIndex("bbt_content")));
				mBbtInfo.setTimestamp(rets.getLong(rets
						.getColumnIndex("timestamp")));

				mBbtInfo.setTimestamp(rets.getLong(rets
						.getColumnIndex("timestamp")));

				mBbtInfo.setRowid(rets.getInt(rets.getColumnIndex("rowid")));

				BbtInfoList.add(mBbtInfo);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return BbtInfoList;
	}

	/**
	 * Deletes the bbt_info row or rows with this bbt_id.
	 */
	public void clearBbtInfoListByBbtId(int bbt_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "bbt_id = ?";
			String[] args = { String.valueOf(bbt_id) };

			wdb.delete("bbt_info", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}
	}

	public void clearBbtInfoListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();
		try {
			wdb.delete("bbt_info", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}
	}

	/**
	 * True when any collect_lesson row has a non-null lesson_name.
	 */
	public boolean checkCollectLessonContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("collect_lesson", null, null, null, null,
				null, null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("lesson_name")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Upserts collect_lesson keyed by lesson_id and user_id with the same 0, 1 and 2 outcomes as
	 * addStuInfo; only lesson_name, lesson_head and org_name are compared and rewritten.
	 */
	public void addCollectLesson(int lesson_id, String lesson_name,
			String lesson_head, String org_name, int user_id) {

		String where = "lesson_id=? AND user_id=?";
		String[] whereArgs = { String.valueOf(lesson_id),
				String.valueOf(user_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("collect_lesson", null, where, whereArgs,
				null, null, null);

		// Starts at 1, so a failed lookup leads to an insert.
		int contentisexist = 1;

		try {

			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				if ((TextUtils.equals(cursor.getString(cursor.getColumnIndex("lesson_name")),
						lesson_name))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex(
								"lesson_head")), lesson_head))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("org_name")),
								org_name))) {
					contentisexist = 0;
				} else {
					contentisexist = 2;
				}
			} else
			{
				contentisexist = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		switch (contentisexist) {
		case 0:
			Debug.println("完整信息，不需要更新。。。。。。。。");
			break;
		case 1: {
			Debug.println("lesson_id不存在 添加新的内容~~~~~~~~~~~~~~~~~~~~" + lesson_id);

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				String sql = "insert into collect_lesson(lesson_id,lesson_name,"
						+ "lesson_head,org_name,user_id)"
						+ "values(?,?,?,?,?)";
				Object[] args = { lesson_id, lesson_name, lesson_head, org_name,
						user_id };
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
			break;
		case 2: {
			Debug.println("信息有变化需要更新！！！！！！！！！！！！");

			SQLiteDatabase wdb = this.getWritableDatabase();
			
			try {
				// The key columns lesson_id and user_id are matched, not rewritten.
				String updateWhere = "lesson_id = ? AND user_id=?";
				String[] updateWhereArgs = { String.valueOf(lesson_id),
						String.valueOf(user_id) };

				ContentValues updateValues = new ContentValues();

				updateValues.put("lesson_name", lesson_name);
				updateValues.put("lesson_head", lesson_head);
				updateValues.put("org_name", org_name);

				wdb.update("collect_lesson", updateValues, updateWhere,
						updateWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wdb != null) {
					wdb.close();
				}
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Same four filter shapes as getStuInfoListByStuId, with lesson_id in place of stu_id; 0 means
	 * no filter on that column.
	 */
	public ArrayList<CollectLessonItem> getCollectLessonListByLessonId(
			int lesson_id, int user_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<CollectLessonItem> CollectLessonList = new ArrayList<CollectLessonItem>();

		Cursor rets = null;

		if (lesson_id == 0) {
			if (user_id == 0) {
				rets = rdb.query("collect_lesson", null, null, null, null,
						null, null);
			} else {
				String where = "user_id = ?";
				String[] whereArgs = { String.valueOf(user_id) };

				rets = rdb.query("collect_lesson", null, where, whereArgs,
						null, null, null, null);
			}
		} else {
			if (user_id == 0) {
				String where = "lesson_id = ?";
				String[] whereArgs = { String.valueOf(lesson_id) };

				rets = rdb.query("collect_lesson", null, where, whereArgs,
						null, null, null, null);
			} else {
				String where = "lesson_id = ? AND user_id = ?";
				String[] whereArgs = { String.valueOf(lesson_id),
						String.valueOf(user_id) };

				rets = rdb.query("collect_lesson", null, where, whereArgs,
						null, null, null, null);
			}
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				CollectLessonItem mCollectLessonItem = new CollectLessonItem();
				mCollectLessonItem.setLessonId(rets.getInt(rets
						.getColumnIndex("lesson_id")));
				mCollectLessonItem.setLessonname(rets.getString(rets
						.getColumnIndex("lesson_name")));
				mCollectLessonItem.setLessonHead(rets.getString(rets
						.getColumnIndex("lesson_head")));
				mCollectLessonItem.setOrgname(rets.getString(rets
						.getColumnIndex("org_name")));
				mCollectLessonItem.setUserId(rets.getInt(rets
						.getColumnIndex("user_id")));

				CollectLessonList.add(mCollectLessonItem);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return CollectLessonList;
	}

	/**
	 * Removes the lesson for every user, since user_id is not part of the filter.
	 */
	public void clearCollectLessonListByLessonId(int lesson_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "lesson_id = ?";
			String[] args = { String.valueOf(lesson_id) };

			wdb.delete("collect_lesson", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * Removes every lesson this user has collected.
	 */
	public void clearCollectLessonListByUserId(int user_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "user_id = ?";
			String[] args = { String.valueOf(user_id) };

			wdb.delete("collect_lesson", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	public void clearCollectLessonListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			wdb.delete("collect_lesson", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * True when any apply_lesson row has a non-null lesson_name.
	 */
	public boolean checkApplyLessonContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("apply_lesson", null, null, null, null, null,
				null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("lesson_name")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Upserts apply_lesson keyed by lesson_id, stu_id and user_id. Fourteen stored values are
	 * compared with the arguments, with headname mapped to column lesson_head and free to
	 * free_code. type is written on insert and update but is not among the compared values, so a
	 * call differing only in type lands in state 0 and writes nothing.
	 */
	public void addApplyLesson(int type, int stu_id, int lesson_id,
			String lesson_name, String org_name, String stu_name,
			String contact_name, String apply_time, String end_time,
			String address, String teacher_name, String teacher_tel,
			String free, String headname, String money, int user_id,
			String price, int pay) {

		String where = "(lesson_id=? AND stu_id=?) AND user_id=?";
		String[] whereArgs = { String.valueOf(lesson_id),
				String.valueOf(stu_id), String.valueOf(user_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("apply_lesson", null, where, whereArgs, null,
				null, null);

		// Starts at 1, so a lookup that throws leads to an insert.
		int contentisexist = 1;

		try {

			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				if ((TextUtils.equals(cursor.getString(cursor.getColumnIndex("lesson_name")),
						lesson_name))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex(
								"lesson_head")), headname))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("org_name")),
								org_name))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("stu_name")),
								stu_name))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("contact_name")),
								contact_name))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("apply_time")),
								apply_time))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("end_time")),
								end_time))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("address")),
								address))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("teacher_name")),
								teacher_name))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("teacher_tel")),
								teacher_tel))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("free_code")),
								free))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("money")),
								money))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("price")),
								price))
						&& (cursor.getInt(cursor.getColumnIndex("pay")) == pay)) {
					contentisexist = 0;
				} else {
					contentisexist = 2;
				}
			} else
			{
				contentisexist = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		switch (contentisexist) {
		case 0:
			Debug.println("完整信息，不需要更新。。。。。。。。");
			break;
		case 1: {
			Debug.println("lesson_id=? AND stu_id=?不存在 添加新的内容~~~~~~~~~~~~~~~~~~~~"
					+ lesson_id + " " + stu_id);

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				String sql = "insert into apply_lesson(type,stu_id,lesson_id,lesson_name,"
						+ "org_name,stu_name,contact_name,apply_time,end_time,"
						+ "address,teacher_name,teacher_tel,free_code,lesson_head,"
						+ "money,user_id,price,pay)"
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// The order must follow the column list above: free fills free_code and headname
				// fills lesson_head.
				Object[] args = { type, stu_id, lesson_id, lesson_name,
						org_name, stu_name, contact_name, apply_time, end_time,
						address, teacher_name, teacher_tel, free, headname,
						money, user_id, price, pay };
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
			break;
		case 2: {
			Debug.println("信息有变化需要更新！！！！！！！！！！！！");

			SQLiteDatabase wdb = this.getWritableDatabase();
			
			try {
				String updateWhere = "(lesson_id = ? AND stu_id = ?) AND user_id = ?";
				String[] updateWhereArgs = { String.valueOf(lesson_id),
						String.valueOf(stu_id), String.valueOf(user_id) };

				// Everything except the three key columns is rewritten, type included.
				ContentValues updateValues = new ContentValues();

				updateValues.put("type", type);
				updateValues.put("lesson_name", lesson_name);
				updateValues.put("org_name", org_name);
				updateValues.put("stu_name", stu_name);
				updateValues.put("contact_name", contact_name);
				updateValues.put("apply_time", apply_time);
				updateValues.put("end_time", end_time);
				updateValues.put("address", address);
				updateValues.put("teacher_name", teacher_name);
				updateValues.put("teacher_tel", teacher_tel);
				updateValues.put("free_code", free);
				updateValues.put("lesson_head", headname);
				updateValues.put("money", money);
				updateValues.put("price", price);
				updateValues.put("pay", pay);

				wdb.update("apply_lesson", updateValues, updateWhere,
						updateWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wdb != null) {
					wdb.close();
				}
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Same four filter shapes as getStuInfoListByStuId, with lesson_id in place of stu_id; each
	 * matching student gives its own item.
	 */
	public ArrayList<ApplyLessonItem> getApplyLessonListByLessonId(
			int lesson_id, int user_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<ApplyLessonItem> ApplyLessonList = new ArrayList<ApplyLessonItem>();

		Cursor rets = null;

		if (lesson_id == 0) {
			if (user_id == 0) {
				rets = rdb.query("apply_lesson", null, null, null, null, null,
						null);
			} else {
				String where = "user_id = ?";
				String[] whereArgs = { String.valueOf(user_id) };

				rets = rdb.query("apply_lesson", null, where, whereArgs, null,
						null, null, null);
			}
		} else {
			if (user_id == 0) {
				String where = "lesson_id = ?";
				String[] whereArgs = { String.valueOf(lesson_id) };

				rets = rdb.query("apply_lesson", null, where, whereArgs, null,
						null, null, null);
			} else {
				String where = "lesson_id = ? AND user_id = ?";
				String[] whereArgs = { String.valueOf(lesson_id),
						String.valueOf(user_id) };

				rets = rdb.query("apply_lesson", null, where, whereArgs, null,
						null, null, null);
			}
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				ApplyLessonItem mApplyLessonItem = new ApplyLessonItem();
				mApplyLessonItem.setType(rets.getInt(rets
						.getColumnIndex("type")));
				mApplyLessonItem.setStudentid(rets.getInt(rets
						.getColumnIndex("stu_id")));
				mApplyLessonItem.setLessonid(rets.getInt(rets
						.getColumnIndex("lesson_id")));
				mApplyLessonItem.setLessonname(rets.getString(rets
						.getColumnIndex("lesson_name")));
				mApplyLessonItem.setOrgname(rets.getString(rets
						.getColumnIndex("org_name")));
				mApplyLessonItem.setStuname(rets.getString(rets
						.getColumnIndex("stu_name")));
				mApplyLessonItem.setContactname(rets.getString(rets
						.getColumnIndex("contact_name")));
				mApplyLessonItem.setApplytime(rets.getString(rets
						.getColumnIndex("apply_time")));
				mApplyLessonItem.setEndtime(rets.getString(rets
						.getColumnIndex("end_time")));
				mApplyLessonItem.setAddress(rets.getString(rets
						.getColumnIndex("address")));
				mApplyLessonItem.setTeachername(rets.getString(rets
						.getColumnIndex("teacher_name")));
				mApplyLessonItem.setTel(rets.getString(rets
						.getColumnIndex("teacher_tel")));
				mApplyLessonItem.setFree(rets.getString(rets
						.getColumnIndex("free_code")));
				mApplyLessonItem.setHeadname(rets.getString(rets
						.getColumnIndex("lesson_head")));
				mApplyLessonItem.setMoney(rets.getString(rets
						.getColumnIndex("money")));
				mApplyLessonItem.setPrice(rets.getString(rets
						.getColumnIndex("price")));
				mApplyLessonItem.setPay(rets.getInt(rets.getColumnIndex("pay")));
				mApplyLessonItem.setUserid(rets.getInt(rets
						.getColumnIndex("user_id")));

				ApplyLessonList.add(mApplyLessonItem);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return ApplyLessonList;
	}

	/**
	 * Filters on stu_id only; stu_id 0 matches rows whose stu_id is 0 rather than all rows. The
	 * query runs before the try, so its errors reach the caller.
	 */
	public ArrayList<ApplyLessonItem> getApplyLessonListByStuId(int stu_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<ApplyLessonItem> ApplyLessonList = new ArrayList<ApplyLessonItem>();

		String where = "stu_id = ?";
		String[] whereArgs = { String.valueOf(stu_id) };

		Cursor rets = rdb.query("apply_lesson", null, where, whereArgs, null,
				null, null, null);

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				ApplyLessonItem mApplyLessonItem = new ApplyLessonItem();
				mApplyLessonItem.setType(rets.getInt(rets
						.getColumnIndex("type")));
				mApplyLessonItem.setStudentid(rets.getInt(rets
						.getColumnIndex("stu_id")));
				mApplyLessonItem.setLessonid(rets.getInt(rets
						.getColumnIndex("lesson_id")));
				mApplyLessonItem.setLessonname(rets.getString(rets
						.getColumnIndex("lesson_name")));
				mApplyLessonItem.setOrgname(rets.getString(rets
						.getColumnIndex("org_name")));
				mApplyLessonItem.setStuname(rets.getString(rets
						.getColumnIndex("stu_name")));
				mApplyLessonItem.setContactname(rets.getString(rets
						.getColumnIndex("contact_name")));
				mApplyLessonItem.setApplytime(rets.getString(rets
						.getColumnIndex("apply_time")));
				mApplyLessonItem.setEndtime(rets.getString(rets
						.getColumnIndex("end_time")));
				mApplyLessonItem.setAddress(rets.getString(rets
						.getColumnIndex("address")));
				mApplyLessonItem.setTeachername(rets.getString(rets
						.getColumnIndex("teacher_name")));
				mApplyLessonItem.setTel(rets.getString(rets
						.getColumnIndex("teacher_tel")));
				mApplyLessonItem.setFree(rets.getString(rets
						.getColumnIndex("free_code")));
				mApplyLessonItem.setHeadname(rets.getString(rets
						.getColumnIndex("lesson_head")));
				mApplyLessonItem.setMoney(rets.getString(rets
						.getColumnIndex("money")));
				mApplyLessonItem.setPrice(rets.getString(rets
						.getColumnIndex("price")));
				mApplyLessonItem.setPay(rets.getInt(rets.getColumnIndex("pay")));
				mApplyLessonItem.setUserid(rets.getInt(rets
						.getColumnIndex("user_id")));

				ApplyLessonList.add(mApplyLessonItem);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return ApplyLessonList;
	}

	/**
	 * Removes every application stored for this user.
	 */
	public void clearApplyLessonListByUserId(int user_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "user_id = ?";
			String[] args = { String.valueOf(user_id) };

			wdb.delete("apply_lesson", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * Removes rows of this student and lesson pair for every user, since user_id is not in the
	 * filter.
	 */
	public void clearApplyLessonListByStuIdAndLessonId(int stu_id, int lesson_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();
		
		try {
			String where = "stu_id = ? AND lesson_id = ?";
			String[] args = { String.valueOf(stu_id), String.valueOf(lesson_id) };

			wdb.delete("apply_lesson", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	public void clearApplyLessonListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			wdb.delete("apply_lesson", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * True when any add_lesson row has a non-null lesson_name.
	 */
	public boolean checkAddLessonContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db
				.query("add_lesson", null, null, null, null, null, null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("lesson_name")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Upserts add_lesson keyed by class_id and user_id, so this method keeps one row per user and
	 * class. The 0, 1 and 2 outcome comes from comparing sixteen stored fields; headname is stored
	 * in column class_head.
	 */
	public void addAddLesson(String stu_name, int lesson_id,
			String lesson_name, int org_id, String org_name,
			String contact_name, String start_time, String end_time,
			int class_id, String class_name, int teacher_id,
			String teacher_name, String teacher_tel, String teacher_head,
			String manager_name, String manager_tel, String headname, int user_id) {

		String where = "class_id=? AND user_id=?";
		String[] whereArgs = { String.valueOf(class_id),
				String.valueOf(user_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("add_lesson", null, where, whereArgs, null,
				null, null);

		// Starts at 1, so a failed lookup leads to an insert.
		int contentisexist = 1;

		try {

			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				if ((TextUtils.equals(cursor.getString(cursor.getColumnIndex("stu_name")),
						stu_name))
						&& (cursor
								.getInt(cursor.getColumnIndex("lesson_id")) == lesson_id)
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex(
								"lesson_name")), lesson_name))
						&& (cursor.getInt(cursor.getColumnIndex("org_id")) == org_id)
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("org_name")),
								org_name))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("contact_name")),
								contact_name))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("start_time")),
								start_time))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("end_time")),
								end_time))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("class_name")),
								class_name))
						&& (cursor.getInt(cursor.getColumnIndex("teacher_id")) == teacher_id)
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("teacher_name")),
								teacher_name))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("teacher_tel")),
								teacher_tel))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("teacher_head")),
								teacher_head))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("manager_name")),
								manager_name))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("manager_tel")),
								manager_tel))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("class_head")),
								headname))) {
					contentisexist = 0;
				} else {
					contentisexist = 2;
				}
			} else
			{
				contentisexist = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		switch (contentisexist) {
		case 0:
			Debug.println("完整信息，不需要更新。。。。。。。。");
			break;
		case 1: {
			Debug.println("class_id=?不存在 添加新的内容~~~~~~~~~~~~~~~~~~~~"
					+ class_id);

			SQLiteDatabase db = this.getWritableDatabase();
			try {
				String sql = "insert into add_lesson(stu_name,lesson_id,"
						+ "lesson_name,org_id,org_name,contact_name,start_time,"
						+ "end_time,class_id,class_name,teacher_id,teacher_name,"
						+ "teacher_tel,teacher_head,manager_name,manager_tel,"
						+ "class_head,user_id)"
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Argument order follows the eighteen columns listed above; class_id sits ninth
				// and user_id last.
				Object[] args = { stu_name, lesson_id, lesson_name, org_id,
						org_name, contact_name, start_time, end_time, class_id,
						class_name, teacher_id, teacher_name, teacher_tel,
						teacher_head, manager_name, manager_tel, headname,
						user_id };
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
			break;
		case 2: {
			Debug.println("信息有变化需要更新！！！！！！！！！！！！");

			SQLiteDatabase wdb = this.getWritableDatabase();

			try {
				String updateWhere = "class_id = ? AND user_id = ?";
				String[] updateWhereArgs = { String.valueOf(class_id),
						String.valueOf(user_id) };

				// class_id and user_id form the key and are not rewritten; every other column
				// takes the argument.
				ContentValues updateValues = new ContentValues();
				updateValues.put("stu_name", stu_name);
				updateValues.put("lesson_id", lesson_id);
				updateValues.put("lesson_name", lesson_name);
				updateValues.put("org_id", org_id);
				updateValues.put("org_name", org_name);
				updateValues.put("contact_name", contact_name);
				updateValues.put("start_time", start_time);
				updateValues.put("end_time", end_time);
				updateValues.put("class_name", class_name);
				updateValues.put("teacher_id", teacher_id);
				updateValues.put("teacher_name", teacher_name);
				updateValues.put("teacher_tel", teacher_tel);
				updateValues.put("teacher_head", teacher_head);
				updateValues.put("manager_name", manager_name);
				updateValues.put("manager_tel", manager_tel);
				updateValues.put("class_head", headname);

				wdb.update("add_lesson", updateValues, updateWhere,
						updateWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wdb != null) {
					wdb.close();
				}
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Same four filter shapes as getStuInfoListByStuId, with class_id in place of stu_id; 0 means
	 * no filter on that column.
	 */
	public ArrayList<AddLessonItem> getAddLessonListByClassId(int class_id,
			int user_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<AddLessonItem> AddLessonList = new ArrayList<AddLessonItem>();

		Cursor rets = null;

		if (class_id == 0) {
			if (user_id == 0) {
				rets = rdb.query("add_lesson", null, null, null, null, null,
						null);
			} else {
				String where = "user_id = ?";
				String[] whereArgs = { String.valueOf(user_id) };

				rets = rdb.query("add_lesson", null, where, whereArgs, null,
						null, null, null);
			}
		} else {
			if (user_id == 0) {
				String where = "class_id = ?";
				String[] whereArgs = { String.valueOf(class_id) };

				rets = rdb.query("add_lesson", null, where, whereArgs, null,
						null, null, null);
			} else {
				String where = "class_id = ? AND user_id = ?";
				String[] whereArgs = { String.valueOf(class_id),
						String.valueOf(user_id) };

				rets = rdb.query("add_lesson", null, where, whereArgs, null,
						null, null, null);
			}
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				AddLessonItem mAddLessonItem = new AddLessonItem();

				mAddLessonItem.setStuname(rets.getString(rets
						.getColumnIndex("stu_name")));
				mAddLessonItem.setLessonId(rets.getInt(rets
						.getColumnIndex("lesson_id")));
				mAddLessonItem.setLessonname(rets.getString(rets
						.getColumnIndex("lesson_name")));
				mAddLessonItem.setOrgid(rets.getInt(rets
						.getColumnIndex("org_id")));
				mAddLessonItem.setOrgname(rets.getString(rets
						.getColumnIndex("org_name")));
				mAddLessonItem.setContactname(rets.getString(rets
						.getColumnIndex("contact_name")));
				mAddLessonItem.setStarttime(rets.getString(rets
						.getColumnIndex("start_time")));
				mAddLessonItem.setEndtime(rets.getString(rets
						.getColumnIndex("end_time")));
				mAddLessonItem.setClassId(rets.getInt(rets
						.getColumnIndex("class_id")));
				mAddLessonItem.setClassname(rets.getString(rets
						.getColumnIndex("class_name")));
				mAddLessonItem.setTeacherid(rets.getInt(rets
						.getColumnIndex("teacher_id")));
				mAddLessonItem.setTeachername(rets.getString(rets
						.getColumnIndex("teacher_name")));
				mAddLessonItem.setTeachertel(rets.getString(rets
						.getColumnIndex("teacher_tel")));
				mAddLessonItem.setTeacherhead(rets.getString(rets
						.getColumnIndex("teacher_head")));
				mAddLessonItem.setManagername(rets.getString(rets
						.getColumnIndex("manager_name")));
				mAddLessonItem.setManagertel(rets.getString(rets
						.getColumnIndex("manager_tel")));
				mAddLessonItem.setHeadname(rets.getString(rets
						.getColumnIndex("class_head")));
				mAddLessonItem.setUserId(rets.getInt(rets
						.getColumnIndex("user_id")));

				AddLessonList.add(mAddLessonItem);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return AddLessonList;
	}

	/**
	 * Returns the distinct org_id values of a user's add_lesson rows as strings, in ascending
	 * order. Example: rows with org_id 3, 3 and 7 give "3" and "7"; a user with no rows gives an
	 * empty list.
	 */
	public List<String> getOrgIdsByUserId(int user_id) {
		List<String> list = new ArrayList<String>();
		SQLiteDatabase rdb = this.getReadableDatabase();
		String where = "user_id = ?";
		String[] whereArgs =  {String.valueOf(user_id)};
		Cursor rets = rdb.query("add_lesson", null, where, whereArgs,
				null, null, "org_id asc", null);
		try{
			rets.moveToFirst();
			int orgId = -1;
			// rows are sorted by org_id, so each distinct id is added once
			while(rets.isAfterLast()==false){
				int oid = rets.getInt(rets.getColumnIndex("org_id"));
				if(oid !=orgId){
					list.add(String.valueOf(oid));
					orgId = oid;
				}
				rets.moveToNext();
			}
		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}
		return list;
	}
	
	/**
	 * Same as getAddLessonListByClassId but filters on lesson_id, so each class of the lesson
	 * gives its own item.
	 */
	public ArrayList<AddLessonItem> getAddLessonListByLessonId(int lesson_id,
			int user_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<AddLessonItem> AddLessonList = new ArrayList<AddLessonItem>();

		Cursor rets = null;

		if (lesson_id == 0) {
			if (user_id == 0) {
				rets = rdb.query("add_lesson", null, null, null, null, null,
						null);
			} else {
				String where = "user_id = ?";
				String[] whereArgs = { String.valueOf(user_id) };

				rets = rdb.query("add_lesson", null, where, whereArgs, null,
						null, null, null);
			}
		} else {
			if (user_id == 0) {
				String where = "lesson_id = ?";
				String[] whereArgs = { String.valueOf(lesson_id) };

				rets = rdb.query("add_lesson", null, where, whereArgs, null,
						null, null, null);
			} else {
				String where = "lesson_id = ? AND user_id = ?";
				String[] whereArgs = { String.valueOf(lesson_id),
						String.valueOf(user_id) };

				rets = rdb.query("add_lesson", null, where, whereArgs, null,
						null, null, null);
			}
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				AddLessonItem mAddLessonItem = new AddLessonItem();

				mAddLessonItem.setStuname(rets.getString(rets
						.getColumnIndex("stu_name")));
				mAddLessonItem.setLessonId(rets.getInt(rets
						.getColumnIndex("lesson_id")));
				mAddLessonItem.setLessonname(rets.getString(rets
						.getColumnIndex("lesson_name")));
				mAddLessonItem.setOrgid(rets.getInt(rets
						.getColumnIndex("org_id")));
				mAddLessonItem.setOrgname(rets.getString(rets
						.getColumnIndex("org_name")));
				mAddLessonItem.setContactname(rets.getString(rets
						.getColumnIndex("contact_name")));
				mAddLessonItem.setStarttime(rets.getString(rets
						.getColumnIndex("start_time")));
				mAddLessonItem.setEndtime(rets.getString(rets
						.getColumnIndex("end_time")));
				mAddLessonItem.setClassId(rets.getInt(rets
						.getColumnIndex("class_id")));
				mAddLessonItem.setClassname(rets.getString(rets
						.getColumnIndex("class_name")));
				mAddLessonItem.setTeacherid(rets.getInt(rets
						.getColumnIndex("teacher_id")));
				mAddLessonItem.setTeachername(rets.getString(rets
						.getColumnIndex("teacher_name")));
				mAddLessonItem.setTeachertel(rets.getString(rets
						.getColumnIndex("teacher_tel")));
				mAddLessonItem.setTeacherhead(rets.getString(rets
						.getColumnIndex("teacher_head")));
				mAddLessonItem.setManagername(rets.getString(rets
						.getColumnIndex("manager_name")));
				mAddLessonItem.setManagertel(rets.getString(rets
						.getColumnIndex("manager_tel")));
				mAddLessonItem.setHeadname(rets.getString(rets
						.getColumnIndex("class_head")));
				mAddLessonItem.setUserId(rets.getInt(rets
						.getColumnIndex("user_id")));

				AddLessonList.add(mAddLessonItem);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return AddLessonList;
	}

	/**
	 * Removes the one row of this class for this user, matching the key addAddLesson uses; class
	 * links in add_lesson_rel are left for clearAddLessonRelListByClassId.
	 */
	public void clearAddLessonListByClassId(int class_id, int user_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();
		try {
			String where = "class_id = ? AND user_id = ?";
			String[] args = { String.valueOf(class_id),
					String.valueOf(user_id) };

			wdb.delete("add_lesson", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}
	}

	/**
	 * Removes every joined lesson stored for this user.
	 */
	public void clearAddLessonListByUserId(int user_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();
		try {
			String where = "user_id = ?";
			String[] args = { String.valueOf(user_id) };

			wdb.delete("add_lesson", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	public void clearAddLessonListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();
		try {
			wdb.delete("add_lesson", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * Tests an integer rather than a string: true when any add_lesson_rel row has a stu_id other
	 * than 0.
	 */
	public boolean checkAddLessonRelContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("add_lesson_rel", null, null, null, null,
				null, null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getInt(cursor.getColumnIndex("stu_id")) != 0) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Inserts a class_id and stu_id link only when that pair is absent, so repeat calls leave a
	 * single row; with nothing but the pair written, there is no update case.
	 */
	public void addAddLessonRel(int class_id, int stu_id) {

		String where = "class_id=? AND stu_id=?";
		String[] whereArgs = { String.valueOf(class_id),
				String.valueOf(stu_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("add_lesson_rel", null, where, whereArgs,
				null, null, null);

		int contentisexist = 1;

		try {

			cursor.moveToFirst();

			// State 0 means the pair exists and nothing is written; state 1 leads to the insert.
			if (cursor.isAfterLast() == false) {
				contentisexist = 0;
			} else
			{
				contentisexist = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		switch (contentisexist) {
		case 0:
			Debug.println("完整信息，不需要更新。。。。。。。。");
			break;
		case 1: {
			Debug.println("class_id=? AND stu_id=?不存在 添加新的内容~~~~~~~~~~~~~~~~~~~~"
					+ class_id + " " + stu_id);

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				String sql = "insert into add_lesson_rel(class_id,stu_id)"
						+ "values(?,?)";
				Object[] args = { class_id, stu_id };
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns every class_id linked to this student, in table order, or an empty list when there
	 * are none.
	 */
	public ArrayList<Integer> getAddLessonRelListClassIdByStuId(int stu_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<Integer> AddLessonRelListClassId = new ArrayList<Integer>();

		String where = "stu_id = ?";
		String[] whereArgs = { String.valueOf(stu_id) };

		Cursor rets = rdb.query("add_lesson_rel", null, where, whereArgs, null,
				null, null, null);

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				int class_id = rets.getInt(rets.getColumnIndex("class_id"));
				AddLessonRelListClassId.add(class_id);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return AddLessonRelListClassId;
	}

	/**
	 * Returns every stu_id linked to this class, in table order, or an empty list when there are
	 * none.
	 */
	public ArrayList<Integer> getAddLessonRelListStuIdByClassId(int class_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<Integer> AddLessonRelListStuId = new ArrayList<Integer>();

		String where = "class_id = ?";
		String[] whereArgs = { String.valueOf(class_id) };

		Cursor rets = rdb.query("add_lesson_rel", null, where, whereArgs, null,
				null, null, null);

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				int stu_id = rets.getInt(rets.getColumnIndex("stu_id"));
				AddLessonRelListStuId.add(stu_id);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return AddLessonRelListStuId;
	}

	/**
	 * Removes every student link of this class.
	 */
	public void clearAddLessonRelListByClassId(int class_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "class_id = ?";
			String[] args = { String.valueOf(class_id) };

			wdb.delete("add_lesson_rel", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * Removes every class link of this student.
	 */
	public void clearAddLessonRelListByStuId(int stu_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "stu_id = ?";
			String[] args = { String.valueOf(stu_id) };

			wdb.delete("add_lesson_rel", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	public void clearAddLessonRelListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();
		try {
			wdb.delete("add_lesson_rel", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * True when any class_user row has a non-null user_name.
	 */
	public boolean checkClassUserContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("class_user", null, null, null, null, null,
				null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("user_name")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Upserts class_user keyed by class_id and user_id with the same 0, 1 and 2 outcomes as
	 * addStuInfo; only user_name and user_head are compared and rewritten.
	 */
	public void addClassUser(int class_id, int user_id, String user_name,
			String user_head) {

		String where = "class_id=? AND user_id=?";
		String[] whereArgs = { String.valueOf(class_id),
				String.valueOf(user_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("class_user", null, where, whereArgs, null,
				null, null);

		// Starts at 1, so a failed lookup leads to an insert.
		int contentisexist = 1;

		try {

			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				if ((TextUtils.equals(cursor.getString(cursor.getColumnIndex("user_name")),
						user_name))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("user_head")),
								user_head))) {
					contentisexist = 0;
				} else {
					contentisexist = 2;
				}
			} else
			{
				contentisexist = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		switch (contentisexist) {
		case 0:
			Debug.println("完整信息，不需要更新。。。。。。。。");
			break;
		case 1: {
			Debug.println("class_id=? AND user_id=?不存在 添加新的内容~~~~~~~~~~~~~~~~~~~~"
					+ class_id + " " + user_id);

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				String sql = "insert into class_user(class_id,user_id,"
						+ "user_name,user_head)"
						+ "values(?,?,?,?)";
				Object[] args = { class_id, user_id, user_name, user_head };
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
			break;
		case 2: {
			Debug.println("信息有变化需要更新！！！！！！！！！！！！");
			
			SQLiteDatabase wdb = this.getWritableDatabase();

			try {
				String updateWhere = "class_id = ? AND user_id = ?";
				String[] updateWhereArgs = { String.valueOf(class_id),
						String.valueOf(user_id) };

				ContentValues updateValues = new ContentValues();
				updateValues.put("user_name", user_name);
				updateValues.put("user_head", user_head);

				wdb.update("class_user", updateValues, updateWhere,
						updateWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {	
				if (wdb != null) {
					wdb.close();
				}
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * class_id 0 returns the members of every class; any other value returns only that class's
	 * members.
	 */
	public ArrayList<ClassUser> getClassUserListByClassId(int class_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<ClassUser> ClassUserList = new ArrayList<ClassUser>();

		Cursor rets = null;

		if (class_id == 0) {
			rets = rdb.query("class_user", null, null, null, null, null, null);
		} else {
			String where = "class_id = ?";
			String[] whereArgs = { String.valueOf(class_id) };

			rets = rdb.query("class_user", null, where, whereArgs, null, null,
					null, null);
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				ClassUser mClassUser = new ClassUser();
				mClassUser.SetClassId(rets.getInt(rets
						.getColumnIndex("class_id")));
				mClassUser.SetUserId(rets.getInt(rets
						.getColumnIndex("user_id")));
				mClassUser.SetUserName(rets.getString(rets
						.getColumnIndex("user_name")));
				mClassUser.SetUserHead(rets.getString(rets
						.getColumnIndex("user_head")));

				ClassUserList.add(mClassUser);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return ClassUserList;
	}

	/**
	 * user_id 0 returns every class_user row; any other value returns that user's memberships, one
	 * item per class.
	 */
	public ArrayList<ClassUser> getClassUserListByUserId(int user_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<ClassUser> ClassUserList = new ArrayList<ClassUser>();

		Cursor rets = null;

		if (user_id == 0) {
			rets = rdb.query("class_user", null, null, null, null, null, null);
		} else {
			String where = "user_id = ?";
			String[] whereArgs = { String.valueOf(user_id) };

			rets = rdb.query("class_user", null, where, whereArgs, null, null,
					null, null);
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				ClassUser mClassUser = new ClassUser();
				mClassUser.SetClassId(rets.getInt(rets
						.getColumnIndex("class_id")));
				mClassUser.SetUserId(rets.getInt(rets
						.getColumnIndex("user_id")));
				mClassUser.SetUserName(rets.getString(rets
						.getColumnIndex("user_name")));
				mClassUser.SetUserHead(rets.getString(rets
						.getColumnIndex("user_head")));

				ClassUserList.add(mClassUser);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return ClassUserList;
	}

	/**
	 * Removes every member row of this class.
	 */
	public void clearClassUserListByClassId(int class_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "class_id = ?";
			String[] args = { String.valueOf(class_id) };

			wdb.delete("class_user", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * Removes this user from every class.
	 */
	public void clearClassUserListByUserId(int user_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "user_id = ?";
			String[] args = { String.valueOf(user_id) };

			wdb.delete("class_user", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	public void clearClassUserListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			wdb.delete("class_user", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * True when any class_stu row has a non-null stu_name.
	 */
	public boolean checkClassStuContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("class_stu", null, null, null, null, null,
				null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("stu_name")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Upserts class_stu keyed by class_id and stu_id; only stu_name and contact_name are compared
	 * and rewritten.
	 */
	public void addClassStu(int class_id, int stu_id, String stu_name,
			String contact_name) {

		String where = "class_id=? AND stu_id=?";
		String[] whereArgs = { String.valueOf(class_id),
				String.valueOf(stu_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("class_stu", null, where, whereArgs, null,
				null, null);

		// Starts at 1, so a failed lookup leads to an insert.
		int contentisexist = 1;

		try {

			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				if ((TextUtils.equals(cursor.getString(cursor.getColumnIndex("stu_name")),
						stu_name))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("contact_name")),
								contact_name))) {
					contentisexist = 0;
				} else {
					contentisexist = 2;
				}
			} else
			{
				contentisexist = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		switch (contentisexist) {
		case 0:
			Debug.println("完整信息，不需要更新。。。。。。。。");
			break;
		case 1: {
			Debug.println("class_id=? AND stu_id=?不存在 添加新的内容~~~~~~~~~~~~~~~~~~~~"
					+ class_id + " " + stu_id);

			SQLiteDatabase db = this.getWritableDatabase();

			try {
				String sql = "insert into class_stu(class_id,stu_id,"
						+ "stu_name,contact_name)" + "values(?,?,?,?)";
				Object[] args = { class_id, stu_id, stu_name, contact_name };
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
			break;
		case 2: {
			Debug.println("信息有变化需要更新！！！！！！！！！！！！");

			SQLiteDatabase wdb = this.getWritableDatabase();

			try {
				String updateWhere = "class_id = ? AND stu_id = ?";
				String[] updateWhereArgs = { String.valueOf(class_id),
						String.valueOf(stu_id) };

				ContentValues updateValues = new ContentValues();
				updateValues.put("stu_name", stu_name);
				updateValues.put("contact_name", contact_name);

				wdb.update("class_stu", updateValues, updateWhere,
						updateWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wdb != null) {
					wdb.close();
				}
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * class_id 0 returns the students of every class; any other value returns that class only.
	 */
	public ArrayList<ClassStu> getClassStuListByClassId(int class_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<ClassStu> ClassStuList = new ArrayList<ClassStu>();

		Cursor rets = null;

		if (class_id == 0) {
			rets = rdb.query("class_stu", null, null, null, null, null, null);
		} else {
			String where = "class_id = ?";
			String[] whereArgs = { String.valueOf(class_id) };

			rets = rdb.query("class_stu", null, where, whereArgs, null, null,
					null, null);
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				ClassStu mClassStu = new ClassStu();
				mClassStu.SetClassId(rets.getInt(rets
						.getColumnIndex("class_id")));
				mClassStu.SetStudentId(rets.getInt(rets
						.getColumnIndex("stu_id")));
				mClassStu.SetStudentName(rets.getString(rets
						.getColumnIndex("stu_name")));
				mClassStu.SetContactName(rets.getString(rets
						.getColumnIndex("contact_name")));

				ClassStuList.add(mClassStu);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return ClassStuList;
	}

	/**
	 * stu_id 0 returns every class_stu row; any other value returns that student's classes.
	 */
	public ArrayList<ClassStu> getClassStuListByStuId(int stu_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<ClassStu> ClassStuList = new ArrayList<ClassStu>();

		Cursor rets = null;

		if (stu_id == 0) {
			rets = rdb.query("class_stu", null, null, null, null, null, null);
		} else {
			String where = "stu_id = ?";
			String[] whereArgs = { String.valueOf(stu_id) };

			rets = rdb.query("class_stu", null, where, whereArgs, null, null,
					null, null);
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				ClassStu mClassStu = new ClassStu();
				mClassStu.SetClassId(rets.getInt(rets
						.getColumnIndex("class_id")));
				mClassStu.SetStudentId(rets.getInt(rets
						.getColumnIndex("stu_id")));
				mClassStu.SetStudentName(rets.getString(rets
						.getColumnIndex("stu_name")));
				mClassStu.SetContactName(rets.getString(rets
						.getColumnIndex("contact_name")));

				ClassStuList.add(mClassStu);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return ClassStuList;
	}

	/**
	 * Removes every student row of this class.
	 */
	public void clearClassStuListByClassId(int class_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "class_id = ?";
			String[] args = { String.valueOf(class_id) };

			wdb.delete("class_stu", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * Removes this student from every class.
	 */
	public void clearClassStuListByStuId(int stu_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "stu_id = ?";
			String[] args = { String.valueOf(stu_id) };

			wdb.delete("class_stu", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	public void clearClassStuListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			wdb.delete("class_stu", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * True when any chat_info row has a non-null msg_content.
	 */
	public boolean checkChatInfoContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("chat_info", null, null, null, null, null,
				null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("msg_content")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Inserts a chat_info row unless one with the same msg_id and timestamp exists; this method
	 * does not update existing rows. Unlike the news, notice and bbt adds, unread comes from the
	 * caller, which decides whether the row counts in the unread totals. The queries below treat
	 * rece_id 0 as a group message.
	 */
	public void addChatInfo(int msg_id, int send_id, String send_name,
			String send_head, int rece_id, String rece_name, String rece_head,
			int class_id, String msg_date, int msg_type, String msg_content,
			int sender_style, long timestamp, String thumb, int unread) {

		// Matching on both msg_id and timestamp means one msg_id arriving with a different
		// timestamp is stored as a second row.
		String where = "msg_id=? AND timestamp=?";
		String[] whereArgs = new String[] { String.valueOf(msg_id),
				String.valueOf(timestamp) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("chat_info", null, where, whereArgs, null,
				null, null);
		boolean contentisexist = false;

		try {
			cursor.moveToFirst();

			contentisexist = !cursor.isAfterLast();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		if (contentisexist == false) {
			SQLiteDatabase db = this.getWritableDatabase();

			try {
				// Arguments follow the fifteen columns in order, unread last.
				String sql = "insert into chat_info(msg_id,send_id,send_name,"
						+ "send_head,rece_id,rece_name,rece_head,class_id,"
						+ "msg_date,msg_type,msg_content,sender_style,timestamp, thumb,unread) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				Object[] args = { msg_id, send_id, send_name, send_head,
						rece_id, rece_name, rece_head, class_id, msg_date,
						msg_type, msg_content, sender_style, timestamp, thumb,
						unread };
				db.execSQL(sql, args);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Builds one entry per member of the class with that member's latest private message. Subquery
	 * aa takes each class_user row of the class, left-joins chat_info rows of the same class where
	 * the member is sender or receiver and rece_id is not 0, and keeps max(msg_id) per member; the
	 * outer joins then fetch the name, head and that message's date, content and type.
	 */
	public ArrayList<ClassInfoItem> getClassInfoItemListByClassId(int class_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();
		ArrayList<ClassInfoItem> ClassInfoItemList = new ArrayList<ClassInfoItem>();

		// The rece_id <> 0 test sits in the ON clause of a left join, so group messages are
		// dropped without dropping members: a member with no private message still appears, with
		// msg_id and the message fields NULL. The outer where keeps class_user rows of this class
		// only, since a user_id can also belong to other classes.
		String sql = "select bb.user_id,bb.user_name,bb.user_head,cc.msg_id,cc.msg_date,"
				+ "cc.msg_content,cc.msg_type from (select a.user_id ,max(b.msg_id) as msg_id "
				+ "from class_user as a left outer join chat_info as b on (a.class_id = b.class_id ) "
				+ "and (a.user_id = b.send_id or a.user_id = b.rece_id ) and (b.rece_id <> 0) where a.class_id = ? "
				+ "group by a.user_id,a.class_id  ) as aa  "
				+ "left outer join class_user as bb on aa.user_id = bb.user_id "
				+ "left outer join chat_info as cc on aa.msg_id = cc.msg_id "
				+ "where bb.class_id = ?";

		// Both placeholders take class_id: the first filters members in the subquery, the second
		// the joined class_user rows.
		String[] args = new String[] { String.valueOf(class_id),
				String.valueOf(class_id) };

		// rawQuery runs before the try, so an SQL error reaches the caller.
		Cursor rets = rdb.rawQuery(sql, args);

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				ClassInfoItem mClassInfoItem = new ClassInfoItem();
				mClassInfoItem.setId(rets.getInt(rets.getColumnIndex("user_id")));
				mClassInfoItem.setName(rets.getString(rets
						.getColumnIndex("user_name")));
				mClassInfoItem.setHead(rets.getString(rets
						.getColumnIndex("user_head")));
				mClassInfoItem.setMsgId(rets.getInt(rets
						.getColumnIndex("msg_id")));
				mClassInfoItem.setdate(rets.getString(rets
						.getColumnIndex("msg_date")));
				mClassInfoItem.setMsg(rets.getString(rets
						.getColumnIndex("msg_content")));
				mClassInfoItem.setMsgType(rets.getInt(rets
						.getColumnIndex("msg_type")));

				ClassInfoItemList.add(mClassInfoItem);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return ClassInfoItemList;
	}

	/**
	 * Counts a class's unread group messages, those with rece_id 0. count(*) returns one row, so
	 * column 0 of the first row is present; any error is logged and 0 returned.
	 */
	public long unreadGroupChatCount(int classId) {
		long count = 0;
		SQLiteDatabase rdb = this.getReadableDatabase();

		String sql = "select count(*) from chat_info where unread=1 and rece_id=0 and class_id="
				+ String.valueOf(classId);

		try {
			Cursor res = rdb.rawQuery(sql, null);
			res.moveToFirst();
			count = res.getLong(0);
		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rdb != null) {
				rdb.close();
			}
		}

		return count;
	}

	/**
	 * Counts unread messages that userId sent to myUserId in the class; the other direction is not
	 * counted. Example: classId 4, userId 9 and myUserId 2 count rows with class_id 4, send_id 9,
	 * rece_id 2 and unread 1.
	 */
	public long unreadPrivateChatCount(int classId, int userId, int myUserId) {
		long count = 0;
		SQLiteDatabase rdb = this.getReadableDatabase();

		String sql = "select count(*) from chat_info where unread=1 and send_id="
				+ String.valueOf(userId)
				+ " and class_id = "
				+ String.valueOf(classId)
				+ " and rece_id = " + String.valueOf(myUserId);

		try {
			Cursor res = rdb.rawQuery(sql, null);
			res.moveToFirst();
			count = res.getLong(0);
		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rdb != null) {
				rdb.close();
			}
		}

		return count;
	}

	/**
	 * Counts every unread message of the class, group and private alike, from any sender.
	 */
	public long unreadChatCount(int classId) {
		long count = 0;
		SQLiteDatabase rdb = this.getReadableDatabase();

		String sql = "select count(*) from chat_info where  unread=1"
				+ " and  class_id = " + String.valueOf(classId);

		try {
			Cursor res = rdb.rawQuery(sql, null);
			res.moveToFirst();
			count = res.getLong(0);
		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rdb != null) {
				rdb.close();
			}
		}

		return count;
	}

	/**
	 * Counts unread chat messages across all classes.
	 */
	public long unreadChatCount() {
		long count = 0;
		SQLiteDatabase rdb = this.getReadableDatabase();

		String sql = "select count(*) from chat_info where  unread=1";

		try {
			Cursor res = rdb.rawQuery(sql, null);
			res.moveToFirst();
			count = res.getLong(0);
		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rdb != null) {
				rdb.close();
			}
		}

		return count;
	}

	/**
	 * Marks as read the private messages of a class where myUserId is sender or receiver and the
	 * other side is non-zero, up to and including lastTimestamp. Example: with lastTimestamp 1000,
	 * unread rows at 900 and 1000 become read and one at 1100 stays unread. It covers every
	 * partner in the class, not one conversation.
	 */
	public void markPrivateChatAsReaded(int classId, int myUserId,
			Long lastTimestamp) {

		SQLiteDatabase wdb = this.getWritableDatabase();
		String updateWhere = "unread =1 AND class_id=? AND "
				+ "((send_id=? AND rece_id<>0) OR (rece_id=? AND send_id<>0))"
				+ " AND timestamp<=?";
		// myUserId fills both the sender and the receiver placeholder, one per branch of the OR.
		String[] updateWhereArgs = new String[] { String.valueOf(classId),
				String.valueOf(myUserId), String.valueOf(myUserId),
				String.valueOf(lastTimestamp) };

		ContentValues updateValues = new ContentValues();
		updateValues.put("unread", 0);
		try {
			wdb.update("chat_info", updateValues, updateWhere, updateWhereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * Pages the two-way conversation between send_id and rece_id in a class, newest first by
	 * rowid, with the same rowid and limit rules as getLastNewsList. Example: send_id 3 and
	 * rece_id 8 match rows 3 to 8 and rows 8 to 3.
	 */
	public ArrayList<ChatInfo> getPrivateChatInfoListByClassId(int class_id,
			int send_id, int rece_id, int rowid, int limit) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<ChatInfo> ChatInfoList = new ArrayList<ChatInfo>();

		Cursor rets = null;
		String query = "SELECT ROWID,* from chat_info where class_id=? AND "
				+ "((send_id=? AND rece_id=?) OR ( send_id=? AND rece_id=?))";
		String[] whereArgs;

		if (rowid > 0) {
			query += " AND rowid<?";
			// Arguments must follow the placeholders: class, then send and rece for one direction,
			// rece and send for the other, and rowid last when it is given.
			whereArgs = new String[] { String.valueOf(class_id),
					String.valueOf(send_id), String.valueOf(rece_id),
					String.valueOf(rece_id), String.valueOf(send_id),
					String.valueOf(rowid) };

		} else {
			whereArgs = new String[] { String.valueOf(class_id),
					String.valueOf(send_id), String.valueOf(rece_id),
					String.valueOf(rece_id), String.valueOf(send_id) };

		}
		query += " order by ROWID DESC limit " + String.valueOf(limit);

		try {
			rets = rdb.rawQuery(query, whereArgs);

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				ChatInfo mChatInfo = new ChatInfo();
				mChatInfo.setMsg_id(rets.getInt(rets.getColumnIndex("msg_id")));
				mChatInfo.setSend_id(rets.getInt(rets
						.getColumnIndex("send_id")));
				mChatInfo.setSend_name(rets.getString(rets
						.getColumnIndex("send_name")));
				mChatInfo.setSend_head(rets.getString(rets
						.getColumnIndex("send_head")));
				mChatInfo.setRece_id(rets.getInt(rets.getColumnIndex("rece_id")));
				mChatInfo.setRece_name(rets.getString(rets
						.getColumnIndex("rece_name")));
				mChatInfo.setRece_head(rets.getString(rets
						.getColumnIndex("rece_head")));
				mChatInfo.setClass_id(rets.getInt(rets.getColumnIndex("class_id")));
				mChatInfo.setMsg_date(rets.getString(rets
						.getColumnIndex("msg_date")));
				mChatInfo.setMsg_type(rets.getInt(rets.getColumnIndex("msg_type")));
				mChatInfo.setMsg_content(rets.getString(rets
						.getColumnIndex("msg_content")));
				mChatInfo.setThumb(rets.getString(rets.getColumnIndex("thumb")));
				mChatInfo.setSenderStyle(rets.getInt(rets
						.getColumnIndex("sender_style")));
				mChatInfo.setTimestamp(rets.getLong(rets
						.getColumnIndex("timestamp")));

				mChatInfo.setRowid(rets.getInt(rets.getColumnIndex("rowid")));

				ChatInfoList.add(mChatInfo);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return ChatInfoList;
	}

	/**
	 * Pages a class's group messages, those with rece_id 0, newest first by rowid; rowid 0 or less
	 * starts at the newest.
	 */
	public ArrayList<ChatInfo> getGroupChatInfoListByClassId(int classId,
			int rowid, int limit) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<ChatInfo> chatInfoList = new ArrayList<ChatInfo>();

		Cursor rets = null;
		String query = "SELECT rowid,* from chat_info where rece_id=0 AND class_id="
				+ String.valueOf(classId);
		if (rowid > 0) {
			query += " AND rowid<" + String.valueOf(rowid);
		}
		query += " order by rowid DESC limit " + String.valueOf(limit);

		try {
			rets = rdb.rawQuery(query, null);

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				ChatInfo mChatInfo = new ChatInfo();
				mChatInfo.setMsg_id(rets.getInt(rets.getColumnIndex("msg_id")));
				mChatInfo.setSend_id(rets.getInt(rets
						.getColumnIndex("send_id")));
				mChatInfo.setSend_name(rets.getString(rets
						.getColumnIndex("send_name")));
				mChatInfo.setSend_head(rets.getString(rets
						.getColumnIndex("send_head")));
				mChatInfo.setRece_id(rets.getInt(rets.getColumnIndex("rece_id")));
				mChatInfo.setRece_name(rets.getString(rets
						.getColumnIndex("rece_name")));
				mChatInfo.setRece_head(rets.getString(rets
						.getColumnIndex("rece_head")));
				mChatInfo.setClass_id(rets.getInt(rets.getColumnIndex("class_id")));
				mChatInfo.setMsg_date(rets.getString(rets
						.getColumnIndex("msg_date")));
				mChatInfo.setMsg_type(rets.getInt(rets.getColumnIndex("msg_type")));
				mChatInfo.setMsg_content(rets.getString(rets
						.getColumnIndex("msg_content")));
				mChatInfo.setThumb(rets.getString(rets.getColumnIndex("thumb")));
				mChatInfo.setSenderStyle(rets.getInt(rets
						.getColumnIndex("sender_style")));
				mChatInfo.setTimestamp(rets.getLong(rets
						.getColumnIndex("timestamp")));
				mChatInfo.setRowid(rets.getInt(rets.getColumnIndex("rowid")));
				chatInfoList.add(mChatInfo);

				Debug.println("rowid: " + mChatInfo.getRowid().toString());

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return chatInfoList;
	}

	/**
	 * msg_id 0 returns every message by rowid descending and -1 the last inserted one; any other
	 * value returns the message with the highest msg_id below it, ordered by msg_id rather than
	 * rowid. No rowid is selected, so these ChatInfo objects carry none.
	 */
	public ArrayList<ChatInfo> getChatInfoListByMsgId(int msg_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<ChatInfo> ChatInfoList = new ArrayList<ChatInfo>();

		Cursor rets = null;

		if (msg_id == 0) {
			rets = rdb.query("chat_info", null, null, null, null, null,
					"rowid DESC");
		} else if (msg_id == -1) {
			rets = rdb.query("chat_info", null, null, null, null, null,
					"rowid DESC", "0,1");
		} else {
			String where = "msg_id<?";
			String[] whereArgs = { String.valueOf(msg_id) };

			rets = rdb.query("chat_info", null, where, whereArgs, null, null,
					"msg_id DESC", "0,1");
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				ChatInfo mChatInfo = new ChatInfo();
				mChatInfo.setMsg_id(rets.getInt(rets.getColumnIndex("msg_id")));
				mChatInfo.setSend_id(rets.getInt(rets.getColumnIndex("send_id")));
				mChatInfo.setSend_name(rets.getString(rets
						.getColumnIndex("send_name")));
				mChatInfo.setSend_head(rets.getString(rets
						.getColumnIndex("send_head")));
				mChatInfo.setRece_id(rets.getInt(rets.getColumnIndex("rece_id")));
				mChatInfo.setRece_name(rets.getString(rets
						.getColumnIndex("rece_name")));
				mChatInfo.setRece_head(rets.getString(rets
						.getColumnIndex("rece_head")));
				mChatInfo.setClass_id(rets.getInt(rets.getColumnIndex("class_id")));
				mChatInfo.setMsg_date(rets.getString(rets
						.getColumnIndex("msg_date")));
				mChatInfo.setMsg_type(rets.getInt(rets.getColumnIndex("msg_type")));
				mChatInfo.setMsg_content(rets.getString(rets
						.getColumnIndex("msg_content")));
				mChatInfo.setThumb(rets.getString(rets.getColumnIndex("thumb")));
				mChatInfo.setSenderStyle(rets.getInt(rets
						.getColumnIndex("sender_style")));
				mChatInfo.setTimestamp(rets.getLong(rets
						.getColumnIndex("timestamp")));

				ChatInfoList.add(mChatInfo);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return ChatInfoList;
	}

	/**
	 * Marks a class's unread group messages (rece_id 0) with timestamp up to and including
	 * lastTimestamp as read; private messages are left alone.
	 */
	public void markGroupChatAsReaded(int classId, Long lastTimestamp) {

		SQLiteDatabase wdb = this.getWritableDatabase();
		String updateWhere = "unread=1 AND rece_id=0 AND class_id=? AND timestamp<=?";
		String[] updateWhereArgs = new String[] { String.valueOf(classId),
				String.valueOf(lastTimestamp) };

		ContentValues updateValues = new ContentValues();
		updateValues.put("unread", 0);
		try {
			wdb.update("chat_info", updateValues, updateWhere, updateWhereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * True when any user_info row has a non-null user_name.
	 */
	public boolean checkUserInfoContent() {
		boolean hascontent = false;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db
				.query("user_info", null, null, null, null, null, null);

		try {

			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				if (cursor.getString(cursor.getColumnIndex("user_name")) != null) {
					hascontent = true;
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return hascontent;
	}

	/**
	 * Upserts user_info keyed by user_id with the same 0, 1 and 2 outcomes as addStuInfo,
	 * comparing all ten other fields, user_password among them.
	 */
	public void addUserInfo(int user_id, String user_name,
			String user_password, String user_head, String user_tel,
			int user_age, int user_sex, String user_nickname,
			String user_realname, int user_point, String user_email) {

		String where = "user_id=?";
		String[] whereArgs = { String.valueOf(user_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("user_info", null, where, whereArgs, null, null,
				null);

		Cursor cursorsize = rdb.query("user_info", null, null, null, null,
				null, null);

		// Starts at 1, so a failed lookup leads to an insert.
		int contentisexist = 1;

		try {

			cursor.moveToFirst();

			if (cursor.isAfterLast() == false) {
				// Example: a stored password "x" against an empty password argument counts as a
				// change, state 2; the update then keeps "x" while rewriting the other fields.
				if ((TextUtils.equals(cursor.getString(cursor.getColumnIndex("user_name")),
						user_name))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("user_password")),
								user_password))
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("user_head")),
								user_head))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("user_tel")),
								user_tel))
						&& (cursor.getInt(cursor.getColumnIndex("user_age")) == user_age)
						&& (cursor.getInt(cursor.getColumnIndex("user_sex")) == user_sex)
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("user_nickname")),
								user_nickname))
						&& (TextUtils.equals(cursor.getString(
								cursor.getColumnIndex("user_realname")),
								user_realname))
						&& (cursor.getInt(cursor.getColumnIndex("user_point")) == user_point)
						&& (TextUtils.equals(cursor.getString(cursor.getColumnIndex("user_email")),
								user_email))) {
					contentisexist = 0;
				} else {
					contentisexist = 2;
				}
			} else
			{
				contentisexist = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursorsize != null) {
				cursorsize.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		switch (contentisexist) {
		case 0:
			Debug.println("完整信息，不需要更新。。。。。。。。");
			break;
		case 1: {
			Debug.println("user_id不存在 添加新的内容~~~~~~~~~~~~~~~~~~~~" + user_id);

			SQLiteDatabase db = this.getWritableDatabase();

			try {

				String sql = "insert into user_info(user_id,user_name,user_password,"
						+ "user_head,user_tel,user_age,user_sex,user_nickname,"
						+ "user_realname,user_point,user_email)"
						+ "values(?,?,?,?,?,?,?,?,?,?,?)";
				Object[] args = { user_id, user_name, user_password,
						user_head, user_tel, user_age, user_sex, user_nickname,
						user_realname, user_point, user_email };
				db.execSQL(sql, args);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
			break;
		case 2: {
			Debug.println("信息有变化需要更新！！！！！！！！！！！！");

			SQLiteDatabase wdb = this.getWritableDatabase();

			try {
				// user_id is the key and is not rewritten.
				String updateWhere = "user_id = ?";
				String[] updateWhereArgs = { String.valueOf(user_id) };

				ContentValues updateValues = new ContentValues();
				updateValues.put("user_name", user_name);
				// an empty password keeps the stored one
				if(!user_password.equals("")){
					updateValues.put("user_password", user_password);
				}
				updateValues.put("user_head", user_head);
				updateValues.put("user_tel", user_tel);
				updateValues.put("user_age", user_age);
				updateValues.put("user_sex", user_sex);
				updateValues.put("user_nickname", user_nickname);
				updateValues.put("user_realname", user_realname);
				updateValues.put("user_point", user_point);
				updateValues.put("user_email", user_email);

				wdb.update("user_info", updateValues, updateWhere, updateWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wdb != null) {
					wdb.close();
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * user_id 0 returns every stored user; any other value returns the rows with that id.
	 */
	public ArrayList<UserInfo> getUserInfoListByUserId(int user_id) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<UserInfo> UserInfoList = new ArrayList<UserInfo>();

		Cursor rets = null;

		if (user_id == 0) {
			rets = rdb.query("user_info", null, null, null, null, null, null);
		} else {
			String where = "user_id = ?";
			String[] whereArgs = { String.valueOf(user_id) };

			rets = rdb.query("user_info", null, where, whereArgs, null, null,
					null, null);
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				UserInfo mUserInfo = new UserInfo();
				mUserInfo.set_user_id(rets.getInt(rets
						.getColumnIndex("user_id")));
				mUserInfo.set_user_name(rets.getString(rets
						.getColumnIndex("user_name")));
				mUserInfo.set_user_password(rets.getString(rets
						.getColumnIndex("user_password")));
				mUserInfo.set_user_head(rets.getString(rets
						.getColumnIndex("user_head")));
				mUserInfo.set_user_tel(rets.getString(rets
						.getColumnIndex("user_tel")));
				mUserInfo.set_user_age(rets.getInt(rets
						.getColumnIndex("user_age")));
				mUserInfo.set_user_sex(rets.getInt(rets
						.getColumnIndex("user_sex")));
				mUserInfo.set_user_nickname(rets.getString(rets
						.getColumnIndex("user_nickname")));
				mUserInfo.set_user_realname(rets.getString(rets
						.getColumnIndex("user_realname")));
				mUserInfo.set_user_point(rets.getInt(rets
						.getColumnIndex("user_point")));
				mUserInfo.set_user_email(rets.getString(rets
						.getColumnIndex("user_email")));

				UserInfoList.add(mUserInfo);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return UserInfoList;
	}

	/**
	 * Looks users up by an exact match on user_name or on user_tel, so one input can match two
	 * different users. For null or empty input no query runs and rets stays null; the first cursor
	 * call then throws inside the try, the catch logs it and an empty list is returned.
	 */
	public ArrayList<UserInfo> getUserInfoListByUserNameOrPhone(String usernameOrPhone) {

		SQLiteDatabase rdb = this.getReadableDatabase();

		ArrayList<UserInfo> UserInfoList = new ArrayList<UserInfo>();

		Cursor rets = null;
		
		if (usernameOrPhone != null && !"".equals(usernameOrPhone)) {
		    String where = "user_name=? OR user_tel=?";
		    String[] whereArgs = { usernameOrPhone,usernameOrPhone };

		    rets = rdb.query("user_info", null, where, whereArgs, null, null, null, null);
		}

		try {

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				UserInfo mUserInfo = new UserInfo();
				mUserInfo.set_user_id(rets.getInt(rets
						.getColumnIndex("user_id")));
				mUserInfo.set_user_name(rets.getString(rets
						.getColumnIndex("user_name")));
				mUserInfo.set_user_password(rets.getString(rets
						.getColumnIndex("user_password")));
				mUserInfo.set_user_head(rets.getString(rets
						.getColumnIndex("user_head")));
				mUserInfo.set_user_tel(rets.getString(rets
						.getColumnIndex("user_tel")));
				mUserInfo.set_user_age(rets.getInt(rets
						.getColumnIndex("user_age")));
				mUserInfo.set_user_sex(rets.getInt(rets
						.getColumnIndex("user_sex")));
				mUserInfo.set_user_nickname(rets.getString(rets
						.getColumnIndex("user_nickname")));
				mUserInfo.set_user_realname(rets.getString(rets
						.getColumnIndex("user_realname")));
				mUserInfo.set_user_point(rets.getInt(rets
						.getColumnIndex("user_point")));
				mUserInfo.set_user_email(rets.getString(rets
						.getColumnIndex("user_email")));

				UserInfoList.add(mUserInfo);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return UserInfoList;
	}

	/**
	 * Removes the user_info row or rows with this user_id.
	 */
	public void clearUserInfoListByUserId(int user_id) {

		SQLiteDatabase wdb = this.getWritableDatabase();

		try {
			String where = "user_id = ?";
			String[] args = { String.valueOf(user_id) };

			wdb.delete("user_info", where, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}

	/**
	 * Empties user_info.
	 */
	public void clearUserInfoListAll() {

		SQLiteDatabase wdb = this.getWritableDatabase();
		try {
			wdb.delete("user_info", null, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}

	}
	
	/**
	 * tablename is joined into the SQL text, so it must name a table with an unread column;
	 * onUpgrade gives one to chat_info, news_info, notice_info and bbt_info. For any other name
	 * the query throws, the error is logged and 0 is returned.
	 */
	public long getUnreadCount(String tablename) {
		long count = 0;
		SQLiteDatabase rdb = this.getReadableDatabase();

		try {
			Cursor res = rdb.rawQuery("select count(*) from " + tablename + " where unread=1", null);
			res.moveToFirst();
		    count = res.getLong(0);
		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rdb != null) {
				rdb.close();
			}
		}

		return count;
	}
	
	/**
	 * Sets unread to 0 on every unread row of the named table at once, with no class or time
	 * filter, unlike markGroupChatAsReaded and markPrivateChatAsReaded.
	 */
	public void resetUnread(String tablename) {
		SQLiteDatabase wdb = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		try {
			// The where clause has no placeholders, so whereArgs is null.
			wdb.update(tablename, values, "unread=1", null); 
		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (wdb != null) {
				wdb.close();
			}
		}
	}

	/**
	 * Keeps one last_chat row per key class_id, user_id, user_style and my_id: the first call
	 * inserts it, later calls overwrite msg_id, nickname, user_head, info, timestamp and income.
	 * The key columns themselves are not changed.
	 */
	public void addLastChat(int msgId, int myId, int userId, int userStyle, String nickname,
			String userHead, int classId, String info, long timestamp,int income) {
		String where = "class_id=? AND user_id=? AND user_style=? AND my_id=?";
		String[] whereArgs = new String[] { String.valueOf(classId),
				String.valueOf(userId),String.valueOf(userStyle),String.valueOf(myId) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("last_chat", null, where, whereArgs, null,
				null, null);
		boolean found = false;

		try {
			cursor.moveToFirst();
			// Any row with the key counts as found; its content is not compared, so later calls
			// always update.
			found = !cursor.isAfterLast();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		SQLiteDatabase db = this.getWritableDatabase();
		if (!found) {
			try {
				// Arguments follow the ten columns in order, with user_style fourth although it
				// comes after userId in the method's parameters.
				String sql = "insert into last_chat(msg_id,my_id,user_id,user_style,nickname,"
						+ "user_head,class_id,info,timestamp,income) values (?,?,?,?,?,?,?,?,?,?)";
				Object[] args = { msgId, myId, userId, userStyle, nickname, userHead, classId, info,
						timestamp,income };
				db.execSQL(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}else {
			SQLiteDatabase wdb = this.getWritableDatabase();
			where = "class_id=? AND user_id=? AND user_style=? AND my_id=?";
			String[] args = { String.valueOf(classId), String.valueOf(userId), String.valueOf(userStyle), String.valueOf(myId) };
			ContentValues contentValues = new ContentValues();
			contentValues.put("msg_id", msgId);
			contentValues.put("nickname", nickname);
			contentValues.put("user_head", userHead);
			contentValues.put("info", info);
			contentValues.put("timestamp", timestamp);
			contentValues.put("income", income);
			try {
				wdb.update("last_chat", contentValues, where, args);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wdb != null) {
					wdb.close();
				}
			}
		}
	}
	
	/**
	 * Returns this user's conversation summaries in a class, last inserted first. An update in
	 * addLastChat keeps a row's rowid, so the order follows when each conversation was first
	 * stored, not its latest timestamp.
	 */
	public List<LastChatInfo> getLastChatListByClassId(int classId, int myId) {
		SQLiteDatabase rdb = this.getReadableDatabase();

		List<LastChatInfo> lastChatList = new ArrayList<LastChatInfo>();

		Cursor rets = null;
		String query = "SELECT rowid,* from last_chat where class_id=? AND my_id=?";
		String[] whereArgs = new String[] {String.valueOf(classId),String.valueOf(myId)};
		
		query += " order by rowid DESC";

		try {
			rets = rdb.rawQuery(query, whereArgs);

			rets.moveToFirst();

			while (rets.isAfterLast() == false) {
				LastChatInfo lastChat = new LastChatInfo();
				// classId and myId come from the arguments rather than the row, since the where
				// clause already fixes them.
				lastChat.setClassId(classId);
				lastChat.setMyId(myId);
				lastChat.setIncome(rets.getInt(rets.getColumnIndex("income")));
				lastChat.setInfo(rets.getString(rets.getColumnIndex("info")));
				lastChat.setMsgId(rets.getInt(rets.getColumnIndex("msg_id")));
				lastChat.setNickname(rets.getString(rets.getColumnIndex("nickname")));
				lastChat.setTimestamp(rets.getLong(rets.getColumnIndex("timestamp")));
				String head = rets.getString(rets.getColumnIndex("user_head"));
				// The item gets what Util.getHeadFromUrl returns for the stored value, not the raw
				// column.
				lastChat.setUserHead(Util.getHeadFromUrl(head));
				lastChat.setUserId(rets.getInt(rets.getColumnIndex("user_id")));
				lastChat.setUserStyle(rets.getInt(rets.getColumnIndex("user_style")));
				
				lastChatList.add(lastChat);

				rets.moveToNext();
			}

		} catch (Exception e) {
			Debug.println(e);
		} finally {
			if (rets != null) {
				rets.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}

		return lastChatList;
	}
	
	/**
	 * Changes only user_point of an existing user_info row; when no row has this user_id nothing
	 * is inserted and the call does nothing. contentisexist takes only 1 or 2 here, and only 2
	 * writes.
	 */
	public void updateUserPoint(int user_id,int user_point){
		String where = "user_id=?";
		String[] whereArgs = { String.valueOf(user_id) };

		SQLiteDatabase rdb = this.getReadableDatabase();
		Cursor cursor = rdb.query("user_info", null, where, whereArgs, null,
				null, null);

		Cursor cursorsize = rdb.query("user_info", null, null, null, null,
				null, null);

		int contentisexist = 1;

		try {
			cursor.moveToFirst();
			// A row with this user_id exists, so the update below has something to change.
			if (cursor.isAfterLast() == false) {
				contentisexist = 2;
			} else
			{
				contentisexist = 1;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursorsize != null) {
				cursorsize.close();
			}
			if (rdb != null) {
				rdb.close();
			}
		}
		
		switch (contentisexist) {
		case 2: {
			SQLiteDatabase wdb = this.getWritableDatabase();

			try {
				String updateWhere = "user_id = ?";
				String[] updateWhereArgs = { String.valueOf(user_id) };

				ContentValues updateValues = new ContentValues();
				updateValues.put("user_point", user_point);

				wdb.update("user_info", updateValues, updateWhere, updateWhereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (wdb != null) {
					wdb.close();
				}
			}
		}
			break;
		default:
			break;
		}
	}

}
