package cache;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import java.util.ArrayList;
import java.util.Map;

/**
 * The devices the probe has reported, keyed by did, with the time each was last seen. Both maps
 * are written and read under this object's lock.
 */
public final class DeviceCache {
    public Map devices;
    public Map updateTimes;
    // How long, in ms, a device stays in the list after it was last seen.
    public long timeout;

    public DeviceCache(long timeout) {
        this.timeout = timeout;
    }

    /**
     * The devices seen within the timeout.
     */
    public synchronized ArrayList<BLDNADevice> getDeviceList() {
        ArrayList<BLDNADevice> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Object entry : devices.entrySet()) {
            Map.Entry device = (Map.Entry) entry;
            Long seen = (Long) updateTimes.get(device.getKey());
            if (seen != null && now - seen <= timeout) {
                list.add((BLDNADevice) device.getValue());
            }
        }
        return list;
    }
}
