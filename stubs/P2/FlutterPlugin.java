// Stand-in for the Flutter engine's plug-in interface: the host attaches and detaches the plug-in.
package P2;

public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);
}
