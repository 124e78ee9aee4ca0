/*
 * Keeps question-and-answer messages in a local SQLite table for playback. The constructor deletes
 * any earlier database file and opens a fresh writable one. The insert, query, update and delete
 * methods then all work on the single table "table_player_qa". Each public method first checks the
 * shared isClosed flag and returns its empty default (null, an empty list or -1) when the database
 * could not be opened or has been closed. Before each operation, getQaTableName re-runs CREATE
 * TABLE IF NOT EXISTS, so the table comes back empty after dropQaTable. Paged reads order rows by
 * colTimestamp, and descending pages are reversed into ascending order before they are returned.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerQaDataBaseManager {

	private PlayerQaDataBaseHelper dataBaseHelper;
	/**
	 * This single writable connection is used by every method; it stays null when opening failed
	 * in the constructor.
	 */
	private SQLiteDatabase mDatabase;

	/**
	 * Set true when opening fails or when closeDb closes the connection; every public method reads
	 * it through isDbClose and skips mDatabase while it is true.
	 */
	boolean isClosed = false;

	/* 判断数据库是否关闭》 */
	private boolean isDbClose() {
		return isClosed;
	}

	public PlayerQaDataBaseManager(Context context) {
		DatabaseContext context_userdb = new DatabaseContext(context
				.getApplicationContext());

		try {
			// Removing the old file first means each new manager starts with no stored messages; a
			// failure here is only logged, so construction continues.
			context_userdb.deleteDatabase("GsPlayerQa.db");
		} catch (Exception e) {
			GenseeLog.w("deleteDatabase qadb exception or not exist");
		}

		try {
			dataBaseHelper = new PlayerQaDataBaseHelper(context_userdb);

			mDatabase = dataBaseHelper.getWritableDatabase();

		} catch (Exception e) {
			GenseeLog.e("PlayerQaDb Create Failure");
			e.printStackTrace();
		}

		// When getWritableDatabase threw, mDatabase stays null and the manager is marked closed
		// instead of failing, so later calls return their empty defaults.
		if (null == mDatabase) {
			GenseeLog.e("PlayerQaDataBaseManager", "mDatabase is null");
			isClosed = true;
		} else {
			isClosed = false;
			getQaTableName(mDatabase);
		}
	}

	// 创建问答表格
	private String getQaTableName(SQLiteDatabase mDatabase) {
		// Returns the fixed table name after making sure the table exists; if either CREATE
		// statement throws, the connection is closed, which sets isClosed so later calls stop
		// early.
		String QaTableName = "table_player_qa";
		try {
			String s = "CREATE TABLE IF NOT EXISTS "
					+ QaTableName
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "colTimestamp INTEGER,"
					+ "colQId TEXT,"
					+ "colQuestTimgstamp INTEGER,"
					+ "colQuestOwnerName TEXT,"
					+ "colQuestOwnerId INTEGER,"
					+ "colQuestion TEXT,"
					+ "colAnswerOwner TEXT,"
					+ "colAnswerId TEXT,"
					+ "colAnswerTimestamp INTEGER,"

					+ "colReadFlag INTEGER,"

					+ "colAnswer TEXT);";
			mDatabase.execSQL(s);
			mDatabase
					.execSQL("CREATE TABLE IF NOT EXISTS android_metadata (locale TEXT DEFAULT 'zh_CN')");
		} catch (Exception e) {
			closeDb();
			e.printStackTrace();
			String estr = null != e ? e.getMessage() : "error";
			GenseeLog.d("getQaTableName e = " + estr);
		}
		return QaTableName;
	}

	/**
	 * 添加多条RtQaMsg到数据库
	 * 
	 * @param qaMsgList
	 *            　qa消息集合
	 */
	public void insertQaMsgList(List<RtQaMsg> qaMsgList) {
		if (isDbClose()) {
			return;
		}
		String QaTableName = getQaTableName(mDatabase);
		try {
			/* 使用事务插入 》 */
			mDatabase.beginTransaction();

			// One ContentValues is reused for every row; _insertQa clears it before filling, so no
			// value from the previous message carries into the next insert.
			ContentValues cv = new ContentValues();
			for (int i = 0; i < qaMsgList.size(); i++) {
				RtQaMsg entity = qaMsgList.get(i);
				_insertQa(entity, cv);
				mDatabase.insert(QaTableName, null, cv);
			}

			// Reached only if nothing in the loop throws; a null list or a null element skips this
			// line, so endTransaction in the finally block rolls back every row of the batch.
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
		}

	}

	/** 将RtQaMsg对象封装为数据库数据 */
	private ContentValues _insertQa(RtQaMsg msg, ContentValues cv) {
		// Accepts null and builds a new object, otherwise clears the given one; either way the
		// result holds the eleven message columns, leaving _id out so SQLite assigns it.
		if (null == cv) {
			cv = new ContentValues();
		} else {
			cv.clear();
		}

		cv.put("colQId", msg.getQuestId());
		cv.put("colTimestamp", msg.getTimestamp());

		cv.put("colQuestion", msg.getQuestion());
		cv.put("colQuestTimgstamp", msg.getQuestTimgstamp());
		cv.put("colQuestOwnerName", msg.getQuestOwnerName());
		cv.put("colQuestOwnerId", msg.getQuestOwnerId());

		cv.put("colAnswerId", msg.getAnswerId());
		cv.put("colAnswer", msg.getAnswer());
		cv.put("colAnswerOwner", msg.getAnswerOwner());
		cv.put("colAnswerTimestamp", msg.getAnswerTimestamp());

		cv.put("colReadFlag", msg.getReadFlag());
		return cv;
	}

	/**
	 * Returns the row with the greatest colTimestamp, or null when the table is empty or the
	 * database is closed; with limit 1 the loop runs at most once, and query exceptions reach the
	 * caller because the finally block only closes the cursor.
	 */
	public RtQaMsg getLatestQaMsg() {
		if (isDbClose()) {
			return null;
		}
		String QaTabName = getQaTableName(mDatabase);
		String querySql = "";
		Cursor cursor = null;
		RtQaMsg lastQa = null;
		try {
			querySql = "select * from " + QaTabName + " order by "
					+ "colTimestamp" + " desc limit ?";
			cursor = mDatabase.rawQuery(querySql, new String[] { "1" });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RtQaMsg entity = dataToQaObject(cursor);
				lastQa = entity;
				cursor.moveToNext();
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return lastQa;
	}

	/**
	 * 获取最近消息
	 */
	public List<RtQaMsg> getLatestQaMsgsList(int maxMsgNum) {
		// Fetches the newest maxMsgNum rows newest-first and then reverses them; with timestamps
		// 10, 20, 30, 40 and maxMsgNum 3, the query yields 40, 30, 20 and the caller gets 20, 30,
		// 40, while a negative maxMsgNum means no limit in SQLite.
		Cursor cursor = null;
		List<RtQaMsg> qamgList = new ArrayList<RtQaMsg>();
		if (isDbClose()) {
			return qamgList;
		}
		try {
			String QaTabName = getQaTableName(mDatabase);
			String querySql = "";
			querySql = "select * from " + QaTabName + " order by "
					+ "colTimestamp" + " desc limit ?";
			cursor = mDatabase.rawQuery(querySql,
					new String[] { String.valueOf(maxMsgNum) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RtQaMsg entity = dataToQaObject(cursor);
				qamgList.add(entity);
				cursor.moveToNext();
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		Collections.reverse(qamgList);

		return qamgList;
	}

	/**
	 * 获取低于Timestamp的值
	 */
	public List<RtQaMsg> queryQaMsgsLimitPre(int maxMsgNum, long Timesamps) {
		List<RtQaMsg> qamgList = new ArrayList<RtQaMsg>();
		if (isDbClose()) {
			return qamgList;
		}
		Cursor cursor = null;
		String QaTabName;
		try {
			QaTabName = getQaTableName(mDatabase);
			// The test is strictly older than Timesamps, so the boundary row is excluded; with
			// rows 10, 20, 30, 40, Timesamps 30 and maxMsgNum 2, the query yields 20, 10 and the
			// reverse below returns 10, 20, the page just before the boundary in ascending order.
			String querySql = "select * from " + QaTabName + " where "
					+ "colTimestamp" + "<?" + " order by " + "colTimestamp"
					+ " desc limit ?";
			cursor = mDatabase.rawQuery(querySql,
					new String[] { String.valueOf(Timesamps),
							String.valueOf(maxMsgNum) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RtQaMsg entity = dataToQaObject(cursor);
				qamgList.add(entity);

				cursor.moveToNext();
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		Collections.reverse(qamgList);

		return qamgList;
	}

	/**
	 * 获取高于Timestamp的值
	 */
	public List<RtQaMsg> queryQaMsgsLimitNext(int maxMsgNum, long Timesamps) {
		Cursor cursor = null;
		List<RtQaMsg> qamgList = new ArrayList<RtQaMsg>();
		if (isDbClose()) {
			return qamgList;
		}
		try {
			String QaTabName = getQaTableName(mDatabase);
			String querySql = "";
			// The test is strictly newer than Timesamps and the order is already ascending, so no
			// reverse follows; with Timesamps 20 and maxMsgNum 2, the result is 30, 40.
			querySql = "select * from " + QaTabName + " where "
					+ "colTimestamp" + ">?" + " order by " + "colTimestamp"
					+ " limit ?";
			cursor = mDatabase.rawQuery(querySql,
					new String[] { String.valueOf(Timesamps),
							String.valueOf(maxMsgNum) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RtQaMsg entity = dataToQaObject(cursor);
				qamgList.add(entity);
				cursor.moveToNext();
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return qamgList;
	}

	/**
	 * 通过Q的拥有者id查询Q
	 */
	public List<RtQaMsg> queryQaMsgsByOwnerId(long qAOwnerId) {
		Cursor cursor = null;
		List<RtQaMsg> qamgList = new ArrayList<RtQaMsg>();
		if (isDbClose()) {
			return qamgList;
		}
		try {
			String QaTabName = getQaTableName(mDatabase);
			String querySql = "";
			// There is no limit here: every row whose colQuestOwnerId equals the id is returned,
			// oldest first.
			querySql = "select * from " + QaTabName + " where "
					+ "colQuestOwnerId" + "=?" + " order by " + "colTimestamp";
			cursor = mDatabase.rawQuery(querySql,
					new String[] { String.valueOf(qAOwnerId) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RtQaMsg entity = dataToQaObject(cursor);
				qamgList.add(entity);
				cursor.moveToNext();
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return qamgList;
	}

	/**
	 * Deletes every row but keeps the table, unlike dropQaTable.
	 */
	public void removeAllQaMsgs() {
		if (isDbClose()) {
			return;
		}
		String QaTabName = getQaTableName(mDatabase);
		mDatabase.delete(QaTabName, null, null);

	}

	/**
	 * Maps one cursor row by column name rather than position, so the column order in the CREATE
	 * statement does not matter here.
	 */
	private RtQaMsg dataToQaObject(Cursor cursor) {
		RtQaMsg deliverQa = new RtQaMsg();
		deliverQa.setAnswer(cursor.getString(cursor
				.getColumnIndex("colAnswer")));
		deliverQa.setAnswerId(cursor.getString(cursor
				.getColumnIndex("colAnswerId")));
		deliverQa.setAnswerOwner(cursor.getString(cursor
				.getColumnIndex("colAnswerOwner")));
		deliverQa.setAnswerTimestamp(cursor.getLong(cursor
				.getColumnIndex("colAnswerTimestamp")));
		deliverQa.setQuestId(cursor.getString(cursor.getColumnIndex("colQId")));
		deliverQa.setQuestion(cursor.getString(cursor
				.getColumnIndex("colQuestion")));
		deliverQa.setQuestOwnerId(cursor.getLong(cursor
				.getColumnIndex("colQuestOwnerId")));
		deliverQa.setQuestOwnerName(cursor.getString(cursor
				.getColumnIndex("colQuestOwnerName")));
		deliverQa.setQuestTimgstamp(cursor.getLong(cursor
				.getColumnIndex("colQuestTimgstamp")));
		deliverQa.setTimestamp(cursor.getLong(cursor
				.getColumnIndex("colTimestamp")));
		return deliverQa;

	}

	/**
	 * 更新读取标记
	 * 
	 * @return -1代表数据库不可用
	 */

	public int updateRtQaMsgReadFlag(long time) {
		if (isDbClose()) {
			return -1;
		}

		String sTableName = getQaTableName(mDatabase);
		int nCount;

		ContentValues contentValues = new ContentValues();
		// Turns colReadFlag from 1 to 0 for every row with colTimestamp at or before time and
		// returns how many rows changed; rows already at 0 or newer than time are left as they
		// are.
		contentValues.put("colReadFlag", 0);
		String sCondition = "colReadFlag=? and colTimestamp<=?";
		nCount = mDatabase.update(sTableName, contentValues, sCondition,
				new String[] { "1", String.valueOf(time) });
		return nCount;
	}

	/**
	 * 查询是否有最新Q
	 * 
	 * @return -1代表数据库不可用
	 */
	public int queryRtQaMsgNewsByUUId(String uUID, boolean answered,
			long maxMsgId) {
		if (isDbClose()) {
			return -1;
		}
		String sTableName = getQaTableName(mDatabase);

		Cursor cursor = null;
		String sCondition = "";
		// Counts rows with this colQId whose flag is 1 and whose colTimestamp is at most maxMsgId;
		// the answered form also requires colAnswer to differ from the empty string, and because a
		// comparison with NULL is never true, rows with a NULL answer are excluded as well.
		if (answered) {
			sCondition = "colQId=? and colAnswer<>? and colTimestamp<=? and colReadFlag=?";
			String sql = "select * from " + sTableName + " where "
					+ sCondition;
			cursor = mDatabase.rawQuery(sql, new String[] { uUID, "",
					String.valueOf(maxMsgId), String.valueOf(1) });
		} else {
			sCondition = "colQId=? and colTimestamp<=? and colReadFlag=?";
			String sql = "select * from " + sTableName + " where "
					+ sCondition;
			cursor = mDatabase.rawQuery(sql, new String[] { uUID,
					String.valueOf(maxMsgId), String.valueOf(1) });
		}
		// The cursor is used only for its row count and is closed before returning; rawQuery
		// exceptions are not caught in this method.
		if (null != cursor) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;

	}

	/**
	 * 通过id删除Q
	 * 
	 * @return -1代表数据库不可用
	 */
	public int removeRtQaMsgByUUID(String uUID, boolean answered, long maxMsgId) {
		if (isDbClose()) {
			return -1;
		}
		String sTableName = getQaTableName(mDatabase);
		Integer nReturnValue = 0;
		String sCondition = "";
		// Uses the same conditions as queryRtQaMsgNewsByUUId minus the read flag, so both read and
		// unread rows are deleted; the return value is the number of rows removed.
		if (answered) {
			sCondition = "colQId=? and colAnswer<>? and colTimestamp<=?";
			nReturnValue = mDatabase.delete(sTableName, sCondition,
					new String[] { uUID, "", String.valueOf(maxMsgId) });
		} else {
			sCondition = "colQId=? and colTimestamp<=?";
			nReturnValue = mDatabase.delete(sTableName, sCondition,
					new String[] { uUID, String.valueOf(maxMsgId) });
		}
		return nReturnValue;
	}

	public void dropQaTable() {
		if (isDbClose()) {
			return;
		}
		// The next call to any method recreates an empty table through getQaTableName, so this
		// acts as a full reset of the stored messages.
		mDatabase.execSQL("DROP TABLE IF EXISTS table_player_qa");

	}

	public void closeDb() {
		// isClosed changes only when an open connection is actually closed; nothing reopens it, so
		// afterwards every method returns its closed-database default.
		if (null != mDatabase && mDatabase.isOpen()) {
			mDatabase.close();
			isClosed = true;
		}
	}

	/**
	 * 获取该用户最近Q
	 */
	public List<RtQaMsg> getLatestQaMsgsByOwnerId(int maxMsgNum,
			long qaOwnerId) {
		Cursor cursor = null;
		List<RtQaMsg> qaMsgList = new ArrayList<RtQaMsg>();
		if (isDbClose()) {
			return qaMsgList;
		}
		try {
			String QaTabName = getQaTableName(mDatabase);
			String querySql = "";
			// Follows the same newest-first-then-reverse scheme as getLatestQaMsgsList, limited to
			// one question owner whose id is bound as its decimal text.
			querySql = "select * from " + QaTabName + " where "
					+ "colQuestOwnerId" + "=?" + " order by " + "colTimestamp"
					+ " desc limit ?";
			cursor = mDatabase.rawQuery(querySql,
					new String[] { qaOwnerId + "", String.valueOf(maxMsgNum) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RtQaMsg entity = dataToQaObject(cursor);
				qaMsgList.add(entity);
				cursor.moveToNext();
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		Collections.reverse(qaMsgList);

		return qaMsgList;
	}

	/**
	 * 获取该用户低于Timestamp的值
	 */
	public List<RtQaMsg> queryQaMsgsByOwnerIdLimitPre(long qaOwnerId,
			int maxMsgNum, long Timesamps) {
		List<RtQaMsg> qaMsgList = new ArrayList<RtQaMsg>();
		if (isDbClose()) {
			return qaMsgList;
		}
		Cursor cursor = null;
		String QaTabName;
		try {
			QaTabName = getQaTableName(mDatabase);
			// Builds the older-than page for one owner like queryQaMsgsLimitPre, with an extra
			// owner condition.
			String querySql = "select * from " + QaTabName + " where "
					+ "colQuestOwnerId" + "=?" + " and " + "colTimestamp"
					+ "<?" + " order by " + "colTimestamp" + " desc limit ?";
			cursor = mDatabase.rawQuery(querySql, new String[] {
					qaOwnerId + "", String.valueOf(Timesamps),
					String.valueOf(maxMsgNum) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RtQaMsg entity = dataToQaObject(cursor);
				qaMsgList.add(entity);
				cursor.moveToNext();
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		Collections.reverse(qaMsgList);

		return qaMsgList;
	}

	/**
	 * 获取该用户高于Timestamp的值
	 */
	public List<RtQaMsg> queryQaMsgsByOwnerIdLimitNext(long qaOwnerId,
			int maxMsgNum, long Timesamps) {
		Cursor cursor = null;
		List<RtQaMsg> qaMsgList = new ArrayList<RtQaMsg>();
		if (isDbClose()) {
			return qaMsgList;
		}
		try {
			String QaTabName = getQaTableName(mDatabase);
			String querySql = "";
			// Builds the newer-than page for one owner, ascending like queryQaMsgsLimitNext, so no
			// reverse follows.
			querySql = "select * from " + QaTabName + " where "
					+ "colQuestOwnerId" + "=?" + " and " + "colTimestamp"
					+ ">?" + " order by " + "colTimestamp" + " limit ?";
			cursor = mDatabase.rawQuery(querySql, new String[] {
					qaOwnerId + "", String.valueOf(Timesamps),
					String.valueOf(maxMsgNum) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RtQaMsg entity = dataToQaObject(cursor);
				qaMsgList.add(entity);
				cursor.moveToNext();
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return qaMsgList;
	}

}
