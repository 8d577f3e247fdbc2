// Stand-in for the Flutter engine's plug-in binding: what the host hands the plug-in on attach.
package P2;

import android.content.Context;

import T2.BinaryMessenger;

public class FlutterPluginBinding {
    public final Context applicationContext;
    public final BinaryMessenger binaryMessenger;

    public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
        this.applicationContext = applicationContext;
        this.binaryMessenger = binaryMessenger;
    }
}
