/*
 * Turns the outcome of an AP-mode provisioning attempt into events on the callback, and updates
 * the shared state that ConfigManager holds: the configuring flag, deviceId and the scan
 * subscription. On success it stores the device id, emits config_device_connect and starts a 5 s
 * timer whose tick goes to an EventObserver built with this observer and the result. On a failed
 * result or a stream error it clears configuring, disposes the scan, clears deviceId and emits
 * config_error. Results that arrive while configuring is false are only logged.
 */
package app.control;

import android.util.Log;

import cn.com.broadlink.sdk.result.controller.BLAPConfigResult;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import events.EventCallback;
import events.EventObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger;

public final class ApConfigObserver implements Observer {
    public final ConfigManager outer;
    public final EventCallback callback;
    public final int timeout;
    public final ArrayList pidFilter;

    public ApConfigObserver(ConfigManager manager, EventCallback callback, int timeout, ArrayList pidFilter) {
        this.outer = manager;
        this.callback = callback;
        this.timeout = timeout;
        this.pidFilter = pidFilter;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(Throwable th) {
        ConfigManager manager = this.outer;
        Log.e(manager.tag, "APConfig onConfigResult onError:", th);
        // Clearing the flag first means any later onNext result fails the configuring check and is
        // ignored.
        manager.configuring.set(false);
        manager.disposeScan();
        manager.deviceId = null;
        EventCallback eventCallback = this.callback;
        if (eventCallback != null) {
            // The error event here has no payload, unlike the failure path in onNext, which sends
            // status and msg.
            eventCallback.onEvent("config_error", null, null);
        }
    }

    @Override
    public final void onNext(Object obj) {
        BLAPConfigResult bLAPConfigResult = (BLAPConfigResult) obj;
        ConfigManager manager = this.outer;
        String str = manager.tag;
        StringBuilder sb = new StringBuilder("ApConfig onConfigResult onNext:");
        sb.append(new Gson().toJson(bLAPConfigResult));
        Logger.debug(str, sb.toString());
        AtomicBoolean atomicBoolean = manager.configuring;
        // A result is acted on only while a configuration is in progress, so a late result after
        // an error or a cancel changes nothing.
        if (atomicBoolean.get()) {
            boolean succeed = bLAPConfigResult.succeed();
            EventCallback eventCallback = this.callback;
            if (succeed) {
                // The id is stored on the manager and also sent as the event payload.
                String did = manager.deviceId = bLAPConfigResult.getDid();
                if (eventCallback != null) {
                    eventCallback.onEvent("config_device_connect", did, null);
                }

                Logger.debug(str, "ApConfig 延迟给重新连接WIFI时间");
                TimeUnit unit = TimeUnit.SECONDS;
                Scheduler scheduler = Schedulers.computation();
                // Waits 5 s on the computation scheduler and delivers the tick on the main thread
                // to the EventObserver, which holds this observer and the result.
                Observable.timer(5L, unit, scheduler)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EventObserver(9, this, bLAPConfigResult));
                // Returning here skips the cleanup below, so configuring stays true and the scan
                // stays active after a success.
                return;
            }
            // Failure path: state is reset in the same order as in onError.
            atomicBoolean.set(false);
            manager.disposeScan();
            manager.deviceId = null;
            JsonObject jsonObject = new JsonObject();
            // For example, a status of 5 with msg "x" gives the payload {"status":5,"msg":"x"}.
            jsonObject.addProperty("status", bLAPConfigResult.getStatus());
            jsonObject.addProperty("msg", bLAPConfigResult.getMsg());
            if (eventCallback != null) {
                eventCallback.onEvent("config_error", jsonObject.toString(), null);
            }
        }
    }
}
