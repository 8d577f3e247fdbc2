/*
 * Makes one blocking AP-mode provisioning call with the given network credentials and returns the
 * SDK result. Before the call it logs the ssid and security type with the password masked. It
 * picks the SDK overload by whether a token is present, then logs the whole result as JSON.
 */
package app.control;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.result.controller.BLAPConfigResult;

import com.google.gson.Gson;

import java.util.concurrent.Callable;

import log.Logger;

public final class ApConfigTask implements Callable {
    public final ConfigManager owner;
    public final String ssid;
    public final String password;
    public final int securityType;
    public final String token;

    public ApConfigTask(ConfigManager manager, String ssid, String password, int securityType, String token) {
        this.owner = manager;
        this.ssid = ssid;
        this.password = password;
        this.securityType = securityType;
        this.token = token;
    }

    @Override
    public final Object call() {
        BLAPConfigResult deviceAPConfig;
        ConfigManager manager = this.owner;
        String str = manager.tag;
        StringBuilder sb = new StringBuilder("ApConfig:");
        sb.append(this.ssid);
        sb.append("   ");
        // The Wi-Fi password is masked so that it does not end up in the log.
        sb.append("***");
        sb.append("   ");
        sb.append(this.securityType);
        Logger.warn(str, sb.toString());
        // With a token, the longer overload gets the extra argument 1 and the token. Without one,
        // only the credentials and security type are passed.
        if (this.token != null) {
            deviceAPConfig = BLLet.Controller.deviceAPConfig(this.ssid, this.password, this.securityType, 1, this.token, null);
        } else {
            deviceAPConfig = BLLet.Controller.deviceAPConfig(this.ssid, this.password, this.securityType, null);
        }
        StringBuilder sb2 = new StringBuilder("ApConfig onConfigResult:");
        // If the SDK returns null, Gson writes it as "null" and the method returns null.
        sb2.append(new Gson().toJson(deviceAPConfig));
        Logger.warn(manager.tag, sb2.toString());
        return deviceAPConfig;
    }
}
