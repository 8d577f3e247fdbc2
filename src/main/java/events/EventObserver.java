/*
 * Observer whose role is picked by kind. With kind 9 it holds an AP config observer; on each item
 * it empties the manager's scannedDevices and starts a device scan with that observer's pid
 * filter, callback and timeout. Any other kind forwards each item to the event callback under the
 * stored method name, with no result callback. Errors are only logged under the class's simple
 * name, and completion does nothing.
 */
package events;

import android.util.Log;

import app.control.ApConfigObserver;
import app.control.ConfigManager;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Kind 9 starts the device scan of an AP config once the wait for Wi-Fi is over; kind 10 sends
 * each item to the callback as the named event.
 */
public final class EventObserver implements Observer {
    public final int kind;
    public final ApConfigObserver apConfigObserver;
    public final EventCallback callback;
    public final String method;

    public EventObserver(int kind, ApConfigObserver apConfigObserver, Object configResult) {
        this.kind = kind;
        this.apConfigObserver = apConfigObserver;
        this.callback = null;
        this.method = null;
    }

    public EventObserver(EventCallback callback, String method, int kind, boolean unused) {
        this.kind = kind;
        this.apConfigObserver = null;
        this.callback = callback;
        this.method = method;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object item) {
        if (kind == 9) {
            ConfigManager manager = apConfigObserver.outer;
            // scannedDevices is emptied before the scan starts, so it holds nothing from before
            // this item.
            manager.scannedDevices.clear();
            manager.startScanDevice(apConfigObserver.pidFilter, apConfigObserver.callback, apConfigObserver.timeout);
            return;
        }
        callback.onEvent(method, item, null);
    }

    @Override
    public void onError(Throwable th) {
        Log.e(EventObserver.class.getSimpleName(), "onError", th);
    }

    @Override
    public void onComplete() {
    }
}
