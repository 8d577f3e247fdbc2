/*
 * Acts as both an RxJava observer and a BLE config callback. The kind fixed at construction picks
 * which operation it reports. Kind 0 turns an access-point list into find_ap_result. Kind 1
 * follows the timed device scan, keeps its subscription on ConfigManager and reports the scanned
 * devices on every tick. Kind 2 is the BLE scan callback and mostly logs. Kind 3 and the other BLE
 * kinds send config results, stops and timeouts through ConfigManager.notifyCallback. In onNext
 * and onError, every kind other than 0 and 1 handles a smart-config device id, using the shared
 * configuring flag, deviceId and scan subscription.
 */
package app.control;

import android.util.Log;

import cn.com.broadlink.bleconfig.bean.BLEConfigCallbackInfo;
import cn.com.broadlink.bleconfig.interfaces.OnBLEConfigCallback;
import cn.com.broadlink.sdk.data.controller.BLAPInfo;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLGetAPListResult;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import events.EventCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

import observer.ActionObserver;

public final class BleConfigObserver implements Observer, OnBLEConfigCallback {

    public final ConfigManager owner;
    public final EventCallback callback;
    // Selects which operation this instance reports for.
    public final int kind;

    public BleConfigObserver(ConfigManager configManager, EventCallback callback, int i) {
        this.kind = i;
        this.owner = configManager;
        this.callback = callback;
    }

    private final void onStart() {
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // Only kind 1 keeps its subscription, so ConfigManager.disposeScan can stop the interval
        // scan later. Other kinds drop it.
        int i = kind;
        if (i != 0) {
            if (i == 1) {
                owner.disposable = disposable;
            }
        }
    }

    @Override
    public final void onComplete() {
        // Only kind 1 reacts. When the interval has used up its tick count, the scan ends:
        // configuring is cleared, the stored subscription is disposed and deviceId is cleared.
        int i = kind;
        if (i != 0) {
            if (i == 1) {
                ConfigManager manager = owner;
                Logger.debug(manager.tag, "startScanDevice onComplete");
                manager.configuring.set(false);
                manager.disposeScan();
                manager.deviceId = null;
            }
        }
    }

    @Override
    public final void onConfigResult(BLEConfigCallbackInfo bLEConfigCallbackInfo) {
        switch (kind) {

            // Kind 2 builds the JSON only when a callback exists, then moves the string from the
            // io scheduler to the main thread and hands it to an ActionObserver built with this
            // instance.
            case 2:
                if (callback != null) {
                    JsonObject jsonObject = new JsonObject();
                    // A null info leaves the object empty, so the payload becomes "{}".
                    if (bLEConfigCallbackInfo != null) {
                        jsonObject.addProperty("error_code", bLEConfigCallbackInfo.getErrCode());
                        jsonObject.addProperty("state", bLEConfigCallbackInfo.getState());
                        jsonObject.addProperty("mac", bLEConfigCallbackInfo.getMac());
                        jsonObject.addProperty("type", bLEConfigCallbackInfo.getType());
                        jsonObject.addProperty("token", bLEConfigCallbackInfo.getToken());
                    }
                    // For example, an info with error code 0, state 1 and mac "aa" gives a string
                    // that starts {"error_code":0,"state":1,"mac":"aa", followed by type and
                    // token.
                    final String string = jsonObject.toString();
                    Observable.just(string)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ActionObserver(5, this));
                }
                return;

            // Kind 3 and the default build the same payload. notifyCallback returns early on a
            // null callback and delivers the event on the main thread.
            case 3: {
                JsonObject jsonObject = new JsonObject();
                if (bLEConfigCallbackInfo != null) {
                    jsonObject.addProperty("error_code", bLEConfigCallbackInfo.getErrCode());
                    jsonObject.addProperty("state", bLEConfigCallbackInfo.getState());
                    jsonObject.addProperty("mac", bLEConfigCallbackInfo.getMac());
                    jsonObject.addProperty("type", bLEConfigCallbackInfo.getType());
                    jsonObject.addProperty("token", bLEConfigCallbackInfo.getToken());
                }
                owner.notifyCallback("ble_config_result", jsonObject.toString(), callback);
                return;
            }

            default: {
                JsonObject jsonObject = new JsonObject();
                if (bLEConfigCallbackInfo != null) {
                    jsonObject.addProperty("error_code", bLEConfigCallbackInfo.getErrCode());
                    jsonObject.addProperty("state", bLEConfigCallbackInfo.getState());
                    jsonObject.addProperty("mac", bLEConfigCallbackInfo.getMac());
                    jsonObject.addProperty("type", bLEConfigCallbackInfo.getType());
                    jsonObject.addProperty("token", bLEConfigCallbackInfo.getToken());
                }
                owner.notifyCallback("ble_config_result", jsonObject.toString(), callback);
                return;
            }
        }
    }

    @Override
    public final void onStopped() {
        // A stop is only logged for kind 2. Other kinds send ble_config_stoped with an empty
        // payload.
        switch (kind) {
            case 2:
                Logger.info(owner.tag, "scanBleDevice onStopped:");
                return;
            case 3:
                owner.notifyCallback("ble_config_stoped", "", callback);
                return;
            default:
                owner.notifyCallback("ble_config_stoped", "", callback);
                return;
        }
    }

    @Override
    public final void onTimeout() {
        // As with stops, kind 2 only logs. Other kinds send ble_config_timeout with the fixed
        // payload "1".
        switch (kind) {
            case 2:
                Logger.info(owner.tag, "scanBleDevice onTimeout:");
                return;
            case 3:
                owner.notifyCallback("ble_config_timeout", "1", callback);
                return;
            default:
                owner.notifyCallback("ble_config_timeout", "1", callback);
                return;
        }
    }

    @Override
    public final void onError(Throwable th) {
        switch (kind) {
            // A failed access-point query still sends find_ap_result, with "[]", so the listener
            // gets the same event it gets for an empty list.
            case 0: {
                Log.e(owner.tag, "findApList error", th);
                EventCallback eventCallback = this.callback;
                if (eventCallback != null) {
                    eventCallback.onEvent("find_ap_result", new JsonArray().toString(), null);
                }
                return;
            }
            // A scan error is only logged. Configuring, the subscription and deviceId are left as
            // they are.
            case 1:
                Log.e(owner.tag, "startScanDevice onError:", th);
                return;
            // Smart-config error: configuring is cleared and the scan disposed, but deviceId is
            // left unchanged, unlike the AP-mode observer.
            default: {
                ConfigManager manager = owner;
                Log.e(manager.tag, "SmartConfig onConfigResult onError:", th);
                manager.configuring.set(false);
                manager.disposeScan();
                EventCallback eventCallback = this.callback;
                if (eventCallback != null) {
                    eventCallback.onEvent("config_error", null, null);
                }
                return;
            }
        }
    }

    @Override
    public final void onNext(Object obj) {
        switch (kind) {

            // A null result, a failed result or a null list each give "[]". Otherwise each access
            // point adds one {ssid, rssi, type} object, so two networks give an array of two.
            case 0: {
                BLGetAPListResult result = (BLGetAPListResult) obj;
                EventCallback eventCallback = this.callback;
                if (eventCallback != null) {
                    JsonArray jsonArray = new JsonArray();

                    if (result != null && result.succeed()) {
                        List<BLAPInfo> list = result.getList();
                        if (list != null) {
                            for (BLAPInfo bLAPInfo : list) {
                                JsonObject jsonObject = new JsonObject();
                                jsonObject.addProperty("ssid", bLAPInfo.getSsid());
                                jsonObject.addProperty("rssi", bLAPInfo.getRssi());
                                jsonObject.addProperty("type", bLAPInfo.getType());
                                jsonArray.add(jsonObject);
                            }
                        }
                    }
                    Logger.debug(owner.tag, "findApList blGetAPListResult 1111");
                    eventCallback.onEvent("find_ap_result", jsonArray.toString(), null);
                }
                return;
            }

            case 1: {
                // Each tick reports from manager.scannedDevices, the whole current list, not only
                // the entries added since the last tick.
                Long l = (Long) obj;
                ConfigManager manager = owner;
                if (manager.configuring.get()) {
                    StringBuilder sb = new StringBuilder("startScanDevice onNext:");
                    ArrayList arrayList = manager.scannedDevices;
                    sb.append(new Gson().toJson(arrayList));
                    Logger.debug(manager.tag, sb.toString());
                    JsonArray jsonArray = new JsonArray();
                    for (BLDNADevice bLDNADevice : (ArrayList<BLDNADevice>) arrayList) {
                        JsonObject jsonObject = new JsonObject();
                        // The device's parent id is sent under the name gateway_id.
                        jsonObject.addProperty("gateway_id", bLDNADevice.getpDid());
                        jsonObject.addProperty("did", bLDNADevice.getDid());
                        jsonObject.addProperty("pid", bLDNADevice.getPid());
                        jsonObject.addProperty("type", bLDNADevice.getType());
                        jsonObject.addProperty("name", bLDNADevice.getName());
                        jsonObject.addProperty("key", bLDNADevice.getKey());
                        jsonObject.addProperty("lan_addr", bLDNADevice.getLanaddr());
                        jsonObject.addProperty("mac", bLDNADevice.getMac());
                        jsonObject.addProperty("id", bLDNADevice.getId());
                        jsonArray.add(jsonObject);
                    }
                    EventCallback eventCallback = this.callback;
                    if (eventCallback != null) {
                        eventCallback.onEvent("config_find_devices", jsonArray.toString(), null);
                    }
                }
                return;
            }

            default: {
                // The tick value plays no part. While configuring, the received id becomes
                // deviceId and is sent as config_device_connect. Otherwise the value is only
                // logged.
                String str = (String) obj;
                ConfigManager manager = owner;
                StringBuilder sb2 = new StringBuilder("SmartConfig onConfigResult onNext:");
                sb2.append(str);
                Logger.debug(manager.tag, sb2.toString());
                if (manager.configuring.get()) {
                    manager.deviceId = str;
                    EventCallback eventCallback = this.callback;
                    if (eventCallback != null) {
                        eventCallback.onEvent("config_device_connect", str, null);
                    }
                }
                return;
            }
        }
    }
}
