// Stand-in for the vendor device SDK: wifi network a device is asked to join over Bluetooth.
package cn.com.broadlink.bleconfig.bean;

public class BLEConfigInfo {
    private String ssid;
    private String password;
    private String host;

    public BLEConfigInfo(String ssid, String password, String host) {
        this.ssid = ssid;
        this.password = password;
        this.host = host;
    }

    public String getSsid() {
        return ssid;
    }
}
