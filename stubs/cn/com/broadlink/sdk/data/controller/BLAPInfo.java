// Stand-in for the vendor device SDK: one wifi network in an AP list.
package cn.com.broadlink.sdk.data.controller;

public class BLAPInfo {
    private String ssid;
    private int rssi;
    private int type;

    public BLAPInfo(String ssid, int rssi, int type) {
        this.ssid = ssid;
        this.rssi = rssi;
        this.type = type;
    }

    public String getSsid() {
        return ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public int getType() {
        return type;
    }
}
