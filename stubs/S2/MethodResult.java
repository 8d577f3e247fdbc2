// Stand-in for the Flutter engine's method-call reply: the plug-in answers a call through it.
package S2;

import T2.Result;

public interface MethodResult extends Result {
    void success(Object result);

    void notImplemented();
}
