/*
 * Makes one blocking call that asks the SDK for the access-point list of the given type, logs the
 * result as JSON at debug level and returns the raw result. The kind 0 branch of BleConfigObserver
 * reads results of this type.
 */
package app.control;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLGetAPListResult;

import com.google.gson.Gson;

import java.util.concurrent.Callable;

import log.Logger;

public final class ApListTask implements Callable {
    public final ConfigManager owner;
    public final int type;

    public ApListTask(ConfigManager manager, int type) {
        this.owner = manager;
        this.type = type;
    }

    @Override
    public final Object call() {
        BLGetAPListResult deviceAPList = BLLet.Controller.deviceAPList(this.type);
        StringBuilder sb = new StringBuilder();
        sb.append("findApList blGetAPListResult:" + new Gson().toJson(deviceAPList));

        Logger.debug(this.owner.tag, sb.toString());
        return deviceAPList;
    }
}
