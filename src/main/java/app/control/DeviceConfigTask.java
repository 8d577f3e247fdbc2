/*
 * Makes one blocking smart-config call with the prepared parameters and logs the result as JSON.
 * It returns the configured device id only on success.
 */
package app.control;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;

import com.google.gson.Gson;

import java.util.concurrent.Callable;

import log.Logger;

public final class DeviceConfigTask implements Callable {

    public final ConfigManager owner;
    public final BLDeviceConfigParam param;

    public DeviceConfigTask(ConfigManager manager, BLDeviceConfigParam param) {
        this.owner = manager;
        this.param = param;
    }

    @Override
    public final Object call() {
        BLDeviceConfigResult deviceConfig = BLLet.Controller.deviceConfig(this.param);
        Logger.warn(this.owner.tag, "SmartConfig onConfigResult:" + new Gson().toJson(deviceConfig));
        // A missing result and an unsuccessful result both give null, so the caller cannot tell
        // them apart.
        if (deviceConfig == null || !deviceConfig.succeed()) {
            return null;
        }
        return deviceConfig.getDid();
    }
}
