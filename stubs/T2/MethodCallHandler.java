// Stand-in for the Flutter engine's handler of calls that arrive on a channel.
package T2;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
}
