/*
 * Gives the table and column names shared with StatisticsDbHelper and the SQL that creates the
 * table.
 */
package com.common.common.statistic2;

/**
 * 事件统计表：表名、列名和建表语句
 */
public class StatisticsDao2 {
    public static final String TABLE_NAME = "statistics2";
    public static final String COL_UUID = "uuid";
    public static final String COL_EVENT = "event";
    public static final String COL_LABEL = "label";
    public static final String COL_TSTAMP = "tstamp";
    public static final String COL_DATE = "date";
    public static final String COL_STATUS = "status";
    public static final String COL_VER = "ver";
    public static final String COL_UPID = "upid";

    public String getCreateSql() {
        // IF NOT EXISTS lets the statement run again on an existing table; uuid as primary key
        // makes a second row with the same uuid a conflict, which saveAll resolves by replacing.
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COL_UUID + " TEXT PRIMARY KEY, "
                + COL_EVENT + " TEXT, "
                + COL_LABEL + " TEXT, "
                + COL_TSTAMP + " INTEGER, "
                + COL_DATE + " TEXT, "
                + COL_STATUS + " INTEGER, "
                + COL_VER + " TEXT, "
                + COL_UPID + " TEXT)";
    }
}
