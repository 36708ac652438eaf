/*
 * Keeps event records in a SQLite table created from StatisticsDao2. saveAll and deleteAll each
 * change many rows in one transaction, and the three queries select rows by status and by whether
 * upid is set, oldest tstamp first, through one private query method. The writes and that query
 * method are synchronized on the helper, so they do not interleave.
 */
package com.common.common.statistic2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 事件统计的本地数据库：保存、删除、按上报状态查询
 */
public class StatisticsDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "statistics2.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = StatisticsDao2.TABLE_NAME;
    /**
     * Treats a NULL and an empty upid alike as not yet in a batch, since a bean saved before
     * batching may carry either.
     */
    private static final String NO_UPID = "(" + StatisticsDao2.COL_UPID + " IS NULL OR " + StatisticsDao2.COL_UPID + " = '')";

    /** name 为空时用默认库文件，事件在进程重启后仍在 */
    public StatisticsDbHelper(Context context, String name) {
        super(context, name == null ? DB_NAME : name, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, new StatisticsDao2());
    }

    /**
     * Empty, and with version 1 it is not called; raising DB_VERSION alone leaves an existing
     * table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createTable(SQLiteDatabase db, StatisticsDao2 dao) {
        db.execSQL(dao.getCreateSql());
    }

    /** 按 uuid 插入或覆盖 */
    public synchronized void saveAll(Collection<StatisticsBean2> beans) {
        SQLiteDatabase db = getWritableDatabase();
        // If any row fails, setTransactionSuccessful is skipped and endTransaction rolls back
        // every row of this call.
        db.beginTransaction();
        try {
            for (StatisticsBean2 b : beans) {
                ContentValues cv = new ContentValues();
                cv.put(StatisticsDao2.COL_UUID, b.getUuid());
                cv.put(StatisticsDao2.COL_EVENT, b.getEvent());
                cv.put(StatisticsDao2.COL_LABEL, b.getLabel());
                cv.put(StatisticsDao2.COL_TSTAMP, b.getTstamp());
                cv.put(StatisticsDao2.COL_DATE, b.getDate());
                cv.put(StatisticsDao2.COL_STATUS, b.getStatus());
                cv.put(StatisticsDao2.COL_VER, b.getVer());
                cv.put(StatisticsDao2.COL_UPID, b.getUpid());
                // Replaces a row with the same uuid instead of failing.
                db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAll(List<StatisticsBean2> beans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (StatisticsBean2 b : beans) {
                // A uuid that is not in the table deletes nothing and does not fail.
                db.delete(TABLE, StatisticsDao2.COL_UUID + " = ?", new String[]{b.getUuid()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** 上报失败过的行（已有 upid） */
    public List<StatisticsBean2> queryUploadFailed(int status) {
        // No limit: every row with this status and a set upid is returned.
        return query(StatisticsDao2.COL_STATUS + " = ? AND NOT " + NO_UPID,
                new String[]{String.valueOf(status)}, null);
    }

    /** 旧版本未上报的行（无 upid） */
    public List<StatisticsBean2> queryPreviousVersion(int status, int max, String curVer) {
        // A null curVer compares as the empty string; rows whose ver is NULL never match, since <>
        // with NULL is not true in SQL.
        return query(StatisticsDao2.COL_STATUS + " = ? AND " + NO_UPID + " AND " + StatisticsDao2.COL_VER + " <> ?",
                new String[]{String.valueOf(status), curVer == null ? "" : curVer}, String.valueOf(max));
    }

    /** 未上报的行（无 upid） */
    public List<StatisticsBean2> queryPending(int status, int max) {
        // Returns at most max rows with no upid, oldest first; for max 50 the limit is "50".
        return query(StatisticsDao2.COL_STATUS + " = ? AND " + NO_UPID,
                new String[]{String.valueOf(status)}, String.valueOf(max));
    }

    private synchronized List<StatisticsBean2> query(String where, String[] args, String limit) {
        List<StatisticsBean2> list = new ArrayList<>();
        // All columns, ordered by tstamp ascending; a null limit returns every matching row.
        Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null,
                StatisticsDao2.COL_TSTAMP + " ASC", limit);
        try {
            while (c.moveToNext()) {
                StatisticsBean2 b = new StatisticsBean2();
                b.setUuid(c.getString(c.getColumnIndexOrThrow(StatisticsDao2.COL_UUID)));
                b.setEvent(c.getString(c.getColumnIndexOrThrow(StatisticsDao2.COL_EVENT)));
                b.setLabel(c.getString(c.getColumnIndexOrThrow(StatisticsDao2.COL_LABEL)));
                b.setTstamp(c.getLong(c.getColumnIndexOrThrow(StatisticsDao2.COL_TSTAMP)));
                b.setDate(c.getString(c.getColumnIndexOrThrow(StatisticsDao2.COL_DATE)));
                b.setStatus(c.getInt(c.getColumnIndexOrThrow(StatisticsDao2.COL_STATUS)));
                b.setVer(c.getString(c.getColumnIndexOrThrow(StatisticsDao2.COL_VER)));
                b.setUpid(c.getString(c.getColumnIndexOrThrow(StatisticsDao2.COL_UPID)));
                list.add(b);
            }
        } finally {
            // Closes the cursor even if reading a column throws.
            c.close();
        }
        return list;
    }
}
