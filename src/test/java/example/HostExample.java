/*
 * Runs the plug-in as the Flutter engine would, driven by a text file of calls. Each line is a
 * method name with optional JSON arguments, which toDart turns into Dart-like values. Blank lines
 * and lines starting with # are skipped, and "wait N" runs the main looper for N seconds. Every
 * reply and every event the plug-in sends is printed, and after the last line the plug-in is
 * detached from the activity and then from the engine.
 */
package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.control.BlsdkPlugin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import J2.ActivityHolder;
import P2.FlutterPluginBinding;
import S2.MethodResult;
import T2.BinaryMessenger;
import T2.MethodCall;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Flutter engine's part: attaches the plug-in, sends it each call of the calls file
 * (-Dcalls=FILE) and prints each reply and each event that the plug-in sends on its channel.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        BinaryMessenger messenger = new BinaryMessenger();
        messenger.listener = (channel, method, arguments, callback) ->
                System.out.println("event " + method + ": " + arguments);
        FlutterPluginBinding binding = new FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger);
        BlsdkPlugin plugin = new BlsdkPlugin();
        plugin.onAttachedToEngine(binding);
        plugin.onAttachedToActivity(new ActivityHolder(Robolectric.buildActivity(Activity.class).setup().get()));
        // The file comes from the calls system property and defaults to examples/calls.txt. Each
        // line is trimmed and split once on whitespace into method and arguments.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            String[] parts = line.trim().split("\\s+", 2);
            // A blank line trims to empty, and split then yields one empty part.
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            if (parts[0].equals("wait")) {
                // The done check always answers false, so wait runs for the full N seconds.
                runMainLooper(Long.parseLong(parts[1].trim()) * 1000, () -> false);
                continue;
            }
            String method = parts[0];
            Object arguments = parts.length > 1 ? toDart(JsonParser.parseString(parts[1])) : null;
            AtomicReference<String> reply = new AtomicReference<>();
            messenger.send("blsdk_plugin", new MethodCall(method, arguments), new MethodResult() {
                @Override
                public void success(Object result) {
                    reply.set(String.valueOf(result));
                    System.out.println("<- " + method + ": " + result);
                }

                @Override
                public void notImplemented() {
                    reply.set("notImplemented");
                    System.out.println("<- " + method + ": notImplemented");
                }
            });
            // Waits for the reply, and lets what the call started report for at least 200 ms.
            long start = System.currentTimeMillis();
            runMainLooper(10_000, () -> reply.get() != null && System.currentTimeMillis() - start >= 200);
            // If 10 s pass without a reply, the loop stops, the line is reported as unanswered and
            // the next line still runs.
            if (reply.get() == null) {
                System.out.println("<- " + method + ": no reply within 10 s");
            }
        }
        plugin.onDetachedFromActivity();
        plugin.onDetachedFromEngine(binding);
    }

    /** Lets up to ms pass on the real and the Robolectric clock, running the main looper. */
    private static void runMainLooper(long ms, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each 10 ms step sleeps for real, so SDK threads can progress, then moves the Robolectric
        // main looper by the same 10 ms; done is checked before each step.
        for (long waited = 0; waited < ms && !done.getAsBoolean(); waited += 10) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Turns JSON into what Flutter's codec gives: whole numbers as Integer, data objects as text. */
    private static Object toDart(JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(element -> list.add(toDart(element)));
            return list;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            // An object member named data whose value is an object or an array is kept as its JSON
            // text instead of being converted; every other member is converted recursively.
            json.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(),
                    entry.getKey().equals("data") && (entry.getValue().isJsonObject() || entry.getValue().isJsonArray())
                            ? entry.getValue().toString() : toDart(entry.getValue())));
            return map;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (!primitive.isNumber()) {
            return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
        }
        // Numbers go through BigDecimal: 5 and 5.0 both become Integer 5 because intValueExact
        // accepts a zero fraction, while 2.5 or a value beyond int range throws and becomes a
        // Double.
        BigDecimal number = primitive.getAsBigDecimal();
        try {
            return number.intValueExact();
        } catch (ArithmeticException notWhole) {
            return number.doubleValue();
        }
    }
}
