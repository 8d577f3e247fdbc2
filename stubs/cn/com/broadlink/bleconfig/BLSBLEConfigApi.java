// Stand-in for the vendor device SDK: Bluetooth provisioning of the one device in pairing mode.
package cn.com.broadlink.bleconfig;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.com.broadlink.bleconfig.bean.BLEConfigCallbackInfo;
import cn.com.broadlink.bleconfig.bean.BLEConfigInfo;
import cn.com.broadlink.bleconfig.bean.BLEConfigInfoV2;
import cn.com.broadlink.bleconfig.helper.BLEFastconHelper;
import cn.com.broadlink.bleconfig.interfaces.OnBLEConfigCallback;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;

// Reported info: state 1 = pairing device heard, 2 = device joined the network, 0 = join failed;
// type is the device type (0). The token of a joined device is its new did.
public final class BLSBLEConfigApi {
    private static final String PAIRING_MAC = "02:00:00:00:00:00";
    private static final int ERR_NO_SSID = -1002;
    private static final int STATE_FAILED = 0;
    private static final int STATE_HEARD = 1;
    private static final int STATE_JOINED = 2;

    private static Application application;
    private static volatile OnBLEConfigCallback configCallback;

    public static void init(Application app) {
        application = app;
    }

    // Hears the pairing device and reports it at once; nothing keeps running afterwards.
    public static int startBleReceiveService() {
        OnBLEConfigCallback callback = BLEFastconHelper.getInstance().getOnBLEConfigCallback();
        if (callback != null) {
            callback.onConfigResult(new BLEConfigCallbackInfo(0, STATE_HEARD, PAIRING_MAC, 0, null));
        }
        return 0;
    }

    public static int stopBleReceiveService() {
        return 0;
    }

    // The device joins at once; the result reaches cb on the main looper, so the timeout never fires.
    public static int startDeviceConfigWithInfo(BLEConfigInfo info, long timeoutMs, OnBLEConfigCallback cb) {
        configCallback = cb;
        BLDNADevice device = BLLet.Controller.joinNetwork(info.getSsid());
        BLEConfigCallbackInfo result = device == null
                ? new BLEConfigCallbackInfo(ERR_NO_SSID, STATE_FAILED, PAIRING_MAC, 0, null)
                : new BLEConfigCallbackInfo(0, STATE_JOINED, device.getMac(), device.getType(), device.getDid());
        new Handler(Looper.getMainLooper()).post(() -> cb.onConfigResult(result));
        return 0;
    }

    public static int startDeviceConfigWithInfoV2(BLEConfigInfoV2 info, long timeoutMs, OnBLEConfigCallback cb) {
        return startDeviceConfigWithInfo(info, timeoutMs, cb);
    }

    public static void stopDeviceConfig() {
        OnBLEConfigCallback callback = configCallback;
        if (callback != null) {
            callback.onStopped();
        }
    }
}
