// Stand-in for the vendor device SDK: wifi network a device is asked to join by smart config.
package cn.com.broadlink.sdk.param.controller;

public class BLDeviceConfigParam {
    private String ssid;
    private String password;
    private String gatewayaddr;
    private int version;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setGatewayaddr(String gatewayaddr) {
        this.gatewayaddr = gatewayaddr;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getSsid() {
        return ssid;
    }
}
