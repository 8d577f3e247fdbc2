/*
 * Observer for the result of stopping smart config. Each result is logged as JSON. It then ends
 * the manager's session by clearing the configuring flag, disposing the scan and dropping the
 * device id.
 */
package S2;

import android.util.Log;

import app.control.ConfigManager;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import log.Logger;

/**
 * Takes the result of stopping smart config, logs it and ends the config session.
 */
public final class ConfigCallback implements Observer {
    public final ConfigManager manager;

    public ConfigCallback(int kind, ConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object result) {
        Logger.info(manager.tag, "stopSmartConfig result:" + new Gson().toJson(result));
        manager.configuring.set(false);
        manager.disposeScan();
        manager.deviceId = null;
    }

    @Override
    public void onError(Throwable th) {
        // Only logs: the configuring flag, the scan and the device id stay as they were.
        Log.e(manager.tag, "stopSmartConfig onError:", th);
    }

    @Override
    public void onComplete() {
    }
}
