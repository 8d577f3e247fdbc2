// Stand-in for the vendor device SDK: holds the callback that hears pairing devices over Bluetooth.
package cn.com.broadlink.bleconfig.helper;

import cn.com.broadlink.bleconfig.interfaces.OnBLEConfigCallback;

public class BLEFastconHelper {
    private static final BLEFastconHelper INSTANCE = new BLEFastconHelper();

    private volatile OnBLEConfigCallback callback;

    public static BLEFastconHelper getInstance() {
        return INSTANCE;
    }

    public void setOnBLEConfigCallback(OnBLEConfigCallback callback) {
        this.callback = callback;
    }

    public OnBLEConfigCallback getOnBLEConfigCallback() {
        return callback;
    }
}
