// Stand-in for the Flutter engine's messenger: it carries calls both ways between the host and the
// plug-in's channels.
package T2;

import java.util.HashMap;
import java.util.Map;

import S2.MethodResult;

public class BinaryMessenger {
    /** What the host hears of the calls that a plug-in invokes on its channel. */
    public interface Listener {
        void onInvoke(String channel, String method, Object arguments, Result callback);
    }

    public final Map<String, MethodCallHandler> handlers = new HashMap<>();
    public Listener listener;

    public void setMessageHandler(String channel, MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The host's side: sends a call to the handler registered under the channel's name. */
    public void send(String channel, MethodCall call, MethodResult result) {
        MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /** The plug-in's side: what it invokes reaches the host's listener. */
    public void invoke(String channel, String method, Object arguments, Result callback) {
        if (listener != null) {
            listener.onInvoke(channel, method, arguments, callback);
        }
    }
}
