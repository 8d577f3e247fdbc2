package events;

import T2.Result;

/**
 * Sends an event to the Dart side; the plug-in's MethodChannel is one.
 */
public interface EventCallback {
    void onEvent(String method, Object arguments, Result callback);
}
