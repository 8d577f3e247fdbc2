// Stand-in for the Flutter engine's method channel: a named route through the BinaryMessenger.
package T2;

import events.EventCallback;

public class MethodChannel implements EventCallback {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    /**
     * Arguments pass unencoded, unlike Flutter, which encodes them with the codec.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.invoke(name, method, arguments, callback);
    }

    @Override
    public void onEvent(String method, Object arguments, Result callback) {
        invokeMethod(method, arguments, callback);
    }
}
