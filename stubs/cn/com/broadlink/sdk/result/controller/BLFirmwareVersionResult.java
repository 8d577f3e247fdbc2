// Stand-in for the vendor device SDK: result of a firmware version query.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

public class BLFirmwareVersionResult extends BLBaseResult {
    private String version;

    public BLFirmwareVersionResult(int status, String msg, String version) {
        super(status, msg);
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
