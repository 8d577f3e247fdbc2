/*
 * Holds the provisioning state for the process as a lazily created singleton. It keeps the
 * configuring flag, the current deviceId, the scan subscription, the scanned-device list and a
 * device cache that DeviceUpdateListener fills. It registers known devices with the SDK and
 * forwards BLE events to the main thread. It also limits how often a BLE scan can start and runs
 * the timed device scan whose ticks go to a kind 1 BleConfigObserver. The observers call
 * disposeScan as the shared cleanup when a configuration ends.
 */
package app.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import cache.DeviceCache;

import cn.com.broadlink.bleconfig.BLSBLEConfigApi;
import cn.com.broadlink.bleconfig.helper.BLEFastconHelper;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import events.EventCallback;
import events.EventObserver;

import function.MapFunction;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger;

import task.DelayedTask;

public final class ConfigManager {
    public static ConfigManager instance;
    /**
     * Elapsed-realtime stamps of recent BLE scan starts, oldest first, used for the 30 s window.
     */
    public final ArrayDeque scanTimes;
    public final Context context;
    public final DeviceCache deviceCache;
    /**
     * Main-looper handler that runs postponed scan starts.
     */
    public final Handler handler;
    /**
     * Subscription of the timed device scan, set by the kind 1 observer and released by
     * disposeScan.
     */
    public Disposable disposable;
    public final String tag = ConfigManager.class.getSimpleName();
    public final AtomicBoolean configuring = new AtomicBoolean(false);
    public String deviceId = null;
    public ArrayList scannedDevices = null;
    /**
     * The single pending postponed scan start, if any.
     */
    public DelayedTask timeoutTask;

    public ConfigManager(Context context) {
        this.scanTimes = new ArrayDeque();
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        DeviceCache deviceCache = new DeviceCache(0);
        deviceCache.timeout = 9000;
        deviceCache.devices = new HashMap();
        deviceCache.updateTimes = new HashMap();
        this.deviceCache = deviceCache;
        this.scannedDevices = new ArrayList();
    }

    /**
     * Only the context of the first call is kept. Later calls return the same instance whatever
     * context they pass.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each map needs string name, did, mac, pid, key and devSession. password, type and id are
     * optional integers. Every device is marked locked. A bad cast stops the loop at that entry:
     * earlier devices stay added and the error is only logged.
     */
    public final void addDevicesToSdk(List list) {
        try {
            for (Map map : (List<Map>) list) {
                BLDNADevice bLDNADevice = new BLDNADevice();
                bLDNADevice.setName((String) map.get("name"));
                bLDNADevice.setDid((String) map.get("did"));
                bLDNADevice.setMac((String) map.get("mac"));
                bLDNADevice.setPid((String) map.get("pid"));
                bLDNADevice.setKey((String) map.get("key"));
                bLDNADevice.setDevSession((String) map.get("devSession"));
                bLDNADevice.setLock(true);
                Integer num = (Integer) map.get("password");
                if (num != null) {
                    bLDNADevice.setPassword(num.intValue());
                }
                Integer num2 = (Integer) map.get("type");
                if (num2 != null) {
                    bLDNADevice.setType(num2.intValue());
                }
                Integer num3 = (Integer) map.get("id");
                if (num3 != null) {
                    bLDNADevice.setId(num3.intValue());
                }

                BLLet.Controller.addDevice(bLDNADevice);
            }
        } catch (Exception e) {
            Log.e(this.tag, "addDevicesToSdk error", e);
        }
    }

    /**
     * A null callback means no log and no event. Otherwise the payload moves from the io scheduler
     * to the main thread and reaches an EventObserver built with the callback and the event name.
     */
    public final void notifyCallback(String str, String str2, EventCallback eventCallback) {
        if (eventCallback == null) {
            return;
        }
        String str3 = "BleConfig" + str + " " + str2;
        Logger.info(this.tag, str3);
        Observable.just(str2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new EventObserver(eventCallback, str, 10, false));
    }

    public final void startScanBleDevice(EventCallback eventCallback) {
        // A new request cancels any postponed one, so only the most recent request can start
        // later.
        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
        }
        // At most 5 starts within 30 s; further requests are postponed until the window frees up.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Drops stamps that are at least 30 000 ms old, so the deque holds only starts inside the
        // current window.
        while (!this.scanTimes.isEmpty() && elapsedRealtime - ((Long) this.scanTimes.peekFirst()).longValue() >= 30000) {
            this.scanTimes.pollFirst();
        }
        if (this.scanTimes.size() >= 5) {
            // For example, with five starts and the oldest 10 000 ms ago, the delay is 30200 -
            // 10000 = 20200 ms, which is 200 ms after that start leaves the window.
            long longValue = 30200 - (elapsedRealtime - ((Long) this.scanTimes.peekFirst()).longValue());
            Logger.debug(this.tag, "startScanBleDevice too frequently, delay:" + longValue);

            // A postponed start records no stamp now. The stamp is added only when a start goes
            // ahead.
            this.handler.postDelayed(this.timeoutTask = new DelayedTask(17, this, eventCallback), longValue);
            return;
        }
        // The start is counted before the kind 2 callback is registered and the BLE receive
        // service is started.
        this.scanTimes.addLast(Long.valueOf(elapsedRealtime));
        BLEFastconHelper.getInstance().setOnBLEConfigCallback(new BleConfigObserver(this, eventCallback, 2));
        Logger.info(this.tag, "startBleServerResult:" + BLSBLEConfigApi.startBleReceiveService());
    }

    public final void startScanDevice(ArrayList arrayList, EventCallback eventCallback, int i) {
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        Scheduler scheduler = Schedulers.computation();

        // Ticks every second after an initial 3 s, at most i times.
        Observable interval = Observable.interval(3000L, 1000L, timeUnit, scheduler);

        Observable limited = interval.take(i);
        MapFunction mapFunction = new MapFunction(9, this, arrayList);

        limited.map(mapFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BleConfigObserver(this, eventCallback, 1));
    }

    public final void disposeScan() {
        Disposable current = this.disposable;
        // Calling this again is harmless: an already disposed or missing subscription is skipped,
        // and the field always ends up null.
        if (current != null && !current.isDisposed()) {
            this.disposable.dispose();
        }
        this.disposable = null;
    }

}
