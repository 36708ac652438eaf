/*
 * Carries the app and device identity fields together with one batch of event records in data. It
 * has setters for every field and a getter only for appId; nothing in it checks or fills a value.
 */
package com.common.common.statistic2;

import java.util.List;

/**
 * 事件统计上报的请求体（Gson 序列化后加密上报）
 */
public class RqStatisBean2 {
    /**
     * Gson writes fields under their own names, so renaming one, such as site_id, changes the key
     * the server receives.
     */
    private String uuid;
    private String appId;
    private String appVer;
    private String adId;
    private String oriChnl;
    private String pkg;
    private String chnl;
    private String devType;
    private String osVer;
    private String deviceId;
    private String adrid;
    private String imei;
    private String imsi;
    private String devsn;
    private String mac;
    private String oaid;
    private String afid;
    private String camp;
    private String site_id;
    private String media;
    /**
     * The long fields are 0 until set, unlike the String fields, which stay null.
     */
    private long fstTime;
    private String installVer;
    private long timeSp;
    /**
     * Each record is serialized with all its fields, status and upid included.
     */
    private List<StatisticsBean2> data;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setAppVer(String appVer) { this.appVer = appVer; }
    public void setAdId(String adId) { this.adId = adId; }
    public void setOriChnl(String oriChnl) { this.oriChnl = oriChnl; }
    public void setPkg(String pkg) { this.pkg = pkg; }
    public void setChnl(String chnl) { this.chnl = chnl; }
    public void setDevType(String devType) { this.devType = devType; }
    public void setOsVer(String osVer) { this.osVer = osVer; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setAdrid(String adrid) { this.adrid = adrid; }
    public void setImei(String imei) { this.imei = imei; }
    public void setImsi(String imsi) { this.imsi = imsi; }
    public void setDevsn(String devsn) { this.devsn = devsn; }
    public void setMac(String mac) { this.mac = mac; }
    public void setOaid(String oaid) { this.oaid = oaid; }
    public void setAfid(String afid) { this.afid = afid; }
    public void setCamp(String camp) { this.camp = camp; }
    public void setSite_id(String site_id) { this.site_id = site_id; }
    public void setMedia(String media) { this.media = media; }
    public void setFstTime(long fstTime) { this.fstTime = fstTime; }
    public void setInstallVer(String installVer) { this.installVer = installVer; }
    public void setTimeSp(long timeSp) { this.timeSp = timeSp; }
    /**
     * Keeps the list it is given, so later changes to that list show up in the body.
     */
    public void setData(List<StatisticsBean2> data) { this.data = data; }
}
