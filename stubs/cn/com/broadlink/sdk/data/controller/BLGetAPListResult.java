// Stand-in for the vendor device SDK: result listing the wifi networks known to the SDK.
package cn.com.broadlink.sdk.data.controller;

import cn.com.broadlink.base.BLBaseResult;

import java.util.List;

public class BLGetAPListResult extends BLBaseResult {
    private List<BLAPInfo> list;

    public BLGetAPListResult(int status, String msg, List<BLAPInfo> list) {
        super(status, msg);
        this.list = list;
    }

    public List<BLAPInfo> getList() {
        return list;
    }
}
