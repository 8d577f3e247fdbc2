/*
 * Listens for SDK scan updates and stores each device and its update time in the manager's device
 * cache, keyed by did.
 */
package app.control;

import cache.DeviceCache;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;

public final class DeviceUpdateListener extends BLDeviceScanListener {
    public final ConfigManager owner;

    public DeviceUpdateListener(ConfigManager configManager) {
        owner = configManager;
    }

    @Override
    public final void onDeviceUpdate(BLDNADevice bLDNADevice, boolean z) {
        DeviceCache deviceCache = this.owner.deviceCache;

        // Locking the cache makes both maps change together. A repeated did overwrites the old
        // device and time, and the boolean argument is not read.
        synchronized (deviceCache) {
            deviceCache.devices.put(bLDNADevice.getDid(), bLDNADevice);
            deviceCache.updateTimes.put(bLDNADevice.getDid(), System.currentTimeMillis());
        }
    }

}
