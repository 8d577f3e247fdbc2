package function;

import app.control.ConfigManager;

import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import io.reactivex.rxjava3.functions.Function;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The config scan's map step: each tick adds the cached devices whose pid passes the filter (any
 * pid when it is null) to scannedDevices, once each, and passes the tick on.
 */
public final class MapFunction implements Function {
    public final ConfigManager manager;
    public final ArrayList pidFilter;

    public MapFunction(int kind, ConfigManager manager, ArrayList pidFilter) {
        this.manager = manager;
        this.pidFilter = pidFilter;
    }

    @Override
    public Object apply(Object tick) {
        ArrayList<BLDNADevice> scanned = manager.scannedDevices;
        for (BLDNADevice device : manager.deviceCache.getDeviceList()) {
            if (pidFilter != null && !pidFilter.contains(device.getPid())) {
                continue;
            }
            boolean known = false;
            for (BLDNADevice seen : scanned) {
                known |= Objects.equals(seen.getDid(), device.getDid());
            }
            if (!known) {
                scanned.add(device);
            }
        }
        return tick;
    }
}
