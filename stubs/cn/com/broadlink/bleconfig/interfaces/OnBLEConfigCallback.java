// Stand-in for the vendor device SDK: receives the outcome of Bluetooth provisioning.
package cn.com.broadlink.bleconfig.interfaces;

import cn.com.broadlink.bleconfig.bean.BLEConfigCallbackInfo;

public interface OnBLEConfigCallback {
    void onConfigResult(BLEConfigCallbackInfo info);

    void onStopped();

    void onTimeout();
}
