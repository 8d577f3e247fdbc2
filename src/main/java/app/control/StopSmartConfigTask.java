/*
 * Makes one blocking call that cancels the SDK smart-config process, logs the result as JSON and
 * returns it unchanged.
 */
package app.control;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.sdk.BLLet;

import com.google.gson.Gson;

import java.util.concurrent.Callable;

import log.Logger;

public final class StopSmartConfigTask implements Callable {

    public final ConfigManager owner;

    public StopSmartConfigTask(ConfigManager manager) {
        this.owner = manager;
    }

    @Override
    public final Object call() {
        BLBaseResult deviceConfigCancel = BLLet.Controller.deviceConfigCancel();
        Logger.info(this.owner.tag, "stopSmartConfig blBaseResult:" + new Gson().toJson(deviceConfigCancel));
        return deviceConfigCancel;
    }
}
