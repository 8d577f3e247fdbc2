// Stand-in for the vendor device SDK: Bluetooth provisioning request with an extra payload.
package cn.com.broadlink.bleconfig.bean;

public class BLEConfigInfoV2 extends BLEConfigInfo {
    private String extra;

    public BLEConfigInfoV2(String ssid, String password, String host, String extra) {
        super(ssid, password, host);
        this.extra = extra;
    }
}
