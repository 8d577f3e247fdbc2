/*
 * JUnit rule that sets up BlsdkPlugin as a host would before each test and undoes the scheduler
 * hooks after it. IO and main-thread Rx work run in place on the trampoline, while computation
 * work goes to a TestScheduler that moves only through advance or its own calls. call sends a
 * method over the messenger and idles the main looper for the reply. Every message the plug-in
 * sends back is kept in events as "method: arguments" for events(name) to filter.
 */
package app.control;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.com.broadlink.sdk.BLLet;

import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import J2.ActivityHolder;
import P2.FlutterPluginBinding;
import S2.MethodResult;
import T2.BinaryMessenger;
import T2.MethodCall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Joins BlsdkPlugin as the host does, with IO and main-thread work run at once and the
 * computation scheduler's clock in the test's hands; records the replies and the channel's events.
 */
public final class Host extends ExternalResource {
    public static final String NOT_IMPLEMENTED = "notImplemented";
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final TestScheduler clock = new TestScheduler();

    @Override
    protected void before() {
        // ConfigManager.instance is static, so it is set to null before each test.
        ConfigManager.instance = null;
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Records each message the plug-in sends on the messenger; the list is synchronized and is
        // read through a toArray snapshot.
        messenger.listener = (channel, method, arguments, callback) -> events.add(method + ": " + arguments);
        BlsdkPlugin plugin = new BlsdkPlugin();
        plugin.onAttachedToEngine(new FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
        plugin.onAttachedToActivity(new ActivityHolder(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    @Override
    protected void after() {
        BLLet.Controller.stopProbe();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** Sends a call as the Dart side does and answers its reply. */
    public Object call(String method, Object arguments) {
        // The reply slot starts as the Host itself, a value no reply can be, so the assert can
        // tell no answer apart from a null answer.
        Object[] reply = {this};
        messenger.send("blsdk_plugin", new MethodCall(method, arguments), new MethodResult() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        });
        // Idling the main looper runs any reply posted to it before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(method + " answered", reply[0] != this);
        return reply[0];
    }

    /** A call whose one argument is data. */
    public Object data(String method, Object data) {
        return call(method, Collections.singletonMap("data", data));
    }

    /** The events of that name, in order. */
    public List<String> events(String name) {
        List<String> named = new ArrayList<>();
        // toArray takes a snapshot, so adds from other threads cannot disturb the loop.
        for (String event : events.toArray(new String[0])) {
            if (event.startsWith(name + ": ")) {
                named.add(event.substring(name.length() + 2));
            }
        }
        return named;
    }

    public void advance(long seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
    }

    /** Waits up to 5 s for what a background thread of the SDK does. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 tries of 10 ms give the 5-second limit; the final assert fails the test if done is
        // still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
