// Stand-in for the vendor device SDK: result of smart-config provisioning, with the joined device's did.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

public class BLDeviceConfigResult extends BLBaseResult {
    private String did;

    public BLDeviceConfigResult(int status, String msg, String did) {
        super(status, msg);
        this.did = did;
    }

    public String getDid() {
        return did;
    }
}
