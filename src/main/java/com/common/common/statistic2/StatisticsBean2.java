/*
 * Holds one event row with a field per column of the statistics2 table; StatisticsDbHelper writes
 * and reads each field by that column, so a new field needs a matching column and both mappings.
 */
package com.common.common.statistic2;

/**
 * 一条事件统计记录（本地库一行，也是上报 data 列表的一项）
 */
public class StatisticsBean2 {
    /**
     * The row's primary key: saving another bean with the same uuid replaces the row.
     */
    private String uuid;
    private String event;
    private String label;
    private long tstamp;
    private String date;
    /**
     * Queries match status by its exact int value.
     */
    private int status;
    private String ver;
    /* 上报批次号，写入批次前为空 */
    private String upid;

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getEvent() { return event; }
    public void setEvent(String event) { this.event = event; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public long getTstamp() { return tstamp; }
    public void setTstamp(long tstamp) { this.tstamp = tstamp; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }
    public String getUpid() { return upid; }
    public void setUpid(String upid) { this.upid = upid; }
}
