// Stand-in for the vendor device SDK: a device (or a gateway's sub-device) known on the LAN.
package cn.com.broadlink.sdk.data.controller;

import cn.com.broadlink.sdk.BLLet;

public class BLDNADevice {
    private String name;
    private String did;
    private String mac;
    private String pid;
    private String key;
    private String devSession;
    private boolean lock;
    private int password;
    private int type;
    private int id;
    private String pDid;

    public BLDNADevice() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDevSession(String devSession) {
        this.devSession = devSession;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public void setPassword(int password) {
        this.password = password;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setpDid(String pDid) {
        this.pDid = pDid;
    }

    public String getDid() {
        return did;
    }

    public String getpDid() {
        return pDid;
    }

    public String getPid() {
        return pid;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    // The address the LAN gave this device's did; null while it is not on the LAN.
    public String getLanaddr() {
        return BLLet.Controller.queryDeviceIp(did);
    }

    public String getMac() {
        return mac;
    }

    public int getId() {
        return id;
    }
}
