package task;

import app.control.ConfigManager;

import events.EventCallback;

/**
 * The postponed BLE scan: runs startScanBleDevice with the callback it was given.
 */
public final class DelayedTask implements Runnable {
    public final ConfigManager manager;
    public final EventCallback callback;

    public DelayedTask(int kind, ConfigManager manager, EventCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        manager.startScanBleDevice(callback);
    }
}
