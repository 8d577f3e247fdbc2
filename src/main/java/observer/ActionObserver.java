/*
 * Observer that forwards each item of a BLE scan to the BLE config observer's event callback as
 * scan_ble_dev_result, with no result callback. Errors are logged under the owner's tag;
 * subscription and completion do nothing.
 */
package observer;

import android.util.Log;

import app.control.BleConfigObserver;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Sends each BLE scan payload to the scan observer's callback as scan_ble_dev_result.
 */
public final class ActionObserver implements Observer {
    public final BleConfigObserver observer;

    public ActionObserver(int kind, BleConfigObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object payload) {
        observer.callback.onEvent("scan_ble_dev_result", payload, null);
    }

    @Override
    public void onError(Throwable th) {
        Log.e(observer.owner.tag, "scanBleDevice onError:", th);
    }

    @Override
    public void onComplete() {
    }
}
