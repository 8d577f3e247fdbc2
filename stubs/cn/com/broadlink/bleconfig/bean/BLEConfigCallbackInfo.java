// Stand-in for the vendor device SDK: what Bluetooth provisioning reports about a device.
package cn.com.broadlink.bleconfig.bean;

public class BLEConfigCallbackInfo {
    private int errCode;
    private int state;
    private String mac;
    private int type;
    private String token;

    public BLEConfigCallbackInfo(int errCode, int state, String mac, int type, String token) {
        this.errCode = errCode;
        this.state = state;
        this.mac = mac;
        this.type = type;
        this.token = token;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getState() {
        return state;
    }

    public String getMac() {
        return mac;
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }
}
