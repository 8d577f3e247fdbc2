// Stand-in for the vendor device SDK: result of AP-mode provisioning, with the joined device's did.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;

public class BLAPConfigResult extends BLBaseResult {
    private String did;

    public BLAPConfigResult(int status, String msg, String did) {
        super(status, msg);
        this.did = did;
    }

    public String getDid() {
        return did;
    }
}
