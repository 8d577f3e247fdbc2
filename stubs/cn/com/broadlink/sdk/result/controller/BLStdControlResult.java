// Stand-in for the vendor device SDK: result of a device control call, with the answered params and values.
package cn.com.broadlink.sdk.result.controller;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.data.controller.BLStdData;

public class BLStdControlResult extends BLBaseResult {
    private BLStdData data;

    public BLStdControlResult(int status, String msg, BLStdData data) {
        super(status, msg);
        this.data = data;
    }

    public BLStdData getData() {
        return data;
    }
}
