/*
 * Plain holder for six device identifiers, each starting as "" so one that is never set reads as
 * empty rather than null. The holder only stores values and derives nothing itself. androidid is
 * the one field with a setter but no getter, so it can be read back only through toString.
 */
package com.pellalix.Bean;

/**
 * The device identifiers DeviceTool saves once and builds the device id from.
 */
public class AllDeviceInfo {

    private String cid = "";
    private String imei = "";
    private String mac = "";
    private String androidid = "";
    private String UUIDNoPer = "";
    private String oaid = "";

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public String getUUIDNoPer() {
        return UUIDNoPer;
    }

    public void setUUIDNoPer(String UUIDNoPer) {
        this.UUIDNoPer = UUIDNoPer;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order, androidid included, without changing any of
        // them.
        return "AllDeviceInfo{cid=" + cid + ", imei=" + imei + ", mac=" + mac + ", androidid=" + androidid
                + ", UUIDNoPer=" + UUIDNoPer + ", oaid=" + oaid + "}";
    }
}
