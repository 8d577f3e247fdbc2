/*
 * Exercises BlsdkPlugin's method calls one by one through Host: versions, SDK init, adding and
 * removing devices, the probe cache, control, query and dnaControl, reset, firmware, and the
 * location and Bluetooth state. Replies are JSON text with status and msg, plus data on success.
 * The device helper gives each map a did, a pid and type 7. ip pulls the data member out of a
 * get_device_ip reply as JSON text, so a missing IP reads as null.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;

import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    @Rule
    public final Host host = new Host();

    private static Map<String, Object> device(String did, String pid) {
        Map<String, Object> device = new HashMap<>();
        device.put("did", did);
        device.put("pid", pid);
        device.put("type", 7);
        return device;
    }

    /**
     * Returns data as re-serialized JSON, so a JSON null comes back as the text null and a string
     * keeps its quotes.
     */
    private static String ip(Object reply) {
        return JsonParser.parseString((String) reply).getAsJsonObject().get("data").toString();
    }

    @Test
    public void versions() {
        assertEquals("Android 15", host.call("getPlatformVersion", null));
        assertEquals(BLLet.getSDKVersion(), host.call("getSDKVersion", null));
    }

    @Test
    public void initPutsDefaultsThenTheGivenKeys() {
        // The first init puts the defaults, here CONTROLLER_LOCAL_TIMEOUT 3000, and then the given
        // keys. remote_timeout 9 becomes CONTROLLER_REMOTE_TIMEOUT, and device_tcp_server and lid
        // make the server host JSON with tcp and companyid.
        assertEquals(true, host.data("init_blsdk", "{\"remote_timeout\":9,\"device_tcp_server\":\"tcp\",\"lid\":\"l1\"}"));
        assertEquals("3000", BLLet.configParam.get("CONTROLLER_LOCAL_TIMEOUT"));
        assertEquals("9", BLLet.configParam.get("CONTROLLER_REMOTE_TIMEOUT"));
        assertEquals("{\"tcp\":\"tcp\",\"companyid\":\"l1\"}", BLLet.configParam.get("DEVICE_CONNECTION_SERVER_HOST"));
        // An init with no keys leaves the host JSON empty, so nothing from the earlier call is
        // kept; text that is not JSON replies false.
        assertEquals(true, host.data("init_blsdk", "{}"));
        assertEquals("{}", BLLet.configParam.get("DEVICE_CONNECTION_SERVER_HOST"));
        assertEquals(false, host.data("init_blsdk", "not json"));
        assertEquals("", host.call("init_ble_config", null));
    }

    @Test
    public void addAndRemoveDevices() {
        Map<String, Object> bad = device("add-2", "p");
        bad.put("password", "not a number");
        assertEquals("", host.call("add_devices_to_sdk", Arrays.asList(device("add-1", "p"), bad, device("add-3", "p"))));
        // The bad entry stops the rest; the one before it stays added.
        assertTrue(ip(host.data("get_device_ip", "add-1")).startsWith("\"10.0.0."));
        // get_device_ip answers with data null for a device the SDK does not hold.
        assertEquals("null", ip(host.data("get_device_ip", "add-2")));
        assertEquals("null", ip(host.data("get_device_ip", "add-3")));
        assertEquals("", host.data("remove_device_from_sdk", "add-1"));
        assertEquals("null", ip(host.data("get_device_ip", "add-1")));
        // An empty did gets status 1002 and no data member.
        assertEquals("{\"status\":1002,\"msg\":\"device is empty\"}", host.data("get_device_ip", ""));
    }

    @Test
    public void probeFillsTheCacheForThreeIntervals() throws InterruptedException {
        host.call("add_devices_to_sdk", Arrays.asList(device("probe-1", "p")));
        // The device reaches the cache on an SDK thread, so Host.await polls for it.
        assertEquals("", host.call("start_probe", Map.of("probe_interval", 200)));
        Host.await(() -> ((String) host.call("get_probed_device_cache", null)).contains("\"did\":\"probe-1\""));
        assertEquals("", host.call("stop_probe", null));
        assertEquals("", host.call("clear_probed_device_cache", null));
        assertEquals("[]", host.call("get_probed_device_cache", null));

        // The cache keeps a device for three probe intervals, so a 50 ms interval gives it 150 ms.
        host.call("start_probe", Map.of("probe_interval", 50));
        Host.await(() -> ((String) host.call("get_probed_device_cache", null)).contains("\"did\":\"probe-1\""));
        host.call("stop_probe", null);
        // 400 ms, well past 150, with the probe stopped means the device gets no new sighting.
        Thread.sleep(400);
        // Not seen within 150 ms, so it is left out.
        assertEquals("[]", host.call("get_probed_device_cache", null));
    }

    @Test
    public void localLogin() {
        assertEquals("", host.call("local_login", Map.of("userid", "u1", "loginsession", "s1")));
    }

    @Test
    public void controlQueryAndDnaControl() {
        host.call("add_devices_to_sdk", Arrays.asList(device("ctl-1", "p")));
        // control_command sends the command object and returns the device's answer as data.
        assertEquals("{\"status\":0,\"msg\":\"success\",\"data\":{\"pwr\":1}}",
                host.data("control_command", "{\"did\":\"ctl-1\",\"command\":{\"pwr\":1}}"));
        // A gateway_id of JSON null, as get_probed_device_cache gives it, counts as absent.
        assertEquals("{\"status\":0,\"msg\":\"success\",\"data\":{\"pwr\":1}}",
                host.data("control_command", "{\"gateway_id\":null,\"did\":\"ctl-1\",\"command\":{\"pwr\":1}}"));
        // query_command takes a JSON array: did, an empty string, an object, then the request as
        // JSON text with act and params.
        assertEquals("{\"status\":0,\"msg\":\"success\",\"data\":{\"pwr\":1}}",
                host.data("query_command", "[\"ctl-1\",\"\",{},\"{\\\"act\\\":\\\"get\\\",\\\"params\\\":[\\\"pwr\\\"]}\"]"));
        // An sdid of JSON null counts as absent.
        assertEquals("{\"status\":0,\"msg\":\"success\",\"data\":{\"params\":[\"pwr\"],\"vals\":[[{\"val\":1}]]}}",
                host.data("dnaControl", "{\"did\":\"ctl-1\",\"sdid\":null,\"command\":\"dev_ctrl\","
                        + "\"dataStr\":\"{\\\"act\\\":\\\"get\\\",\\\"params\\\":[\\\"pwr\\\"]}\"}"));
    }

    @Test
    public void commandRulesAndErrors() {
        host.call("add_devices_to_sdk", Arrays.asList(device("sub-1", "p")));
        // With a gateway, the gateway is the device and did the sub-device: here only the
        // sub-device is on the LAN.
        assertEquals("{\"status\":0,\"msg\":\"success\",\"data\":{\"mode\":\"auto\"}}",
                host.data("control_command", "{\"gateway_id\":\"gw-absent\",\"did\":\"sub-1\",\"command\":{\"mode\":\"auto\"}}"));
        // Data that does not fit the call gives status 1001, with a message naming the call: send,
        // query or control Command.
        assertEquals("{\"status\":1001,\"msg\":\"send Command data error\"}", host.data("control_command", "not json"));
        assertEquals("{\"status\":1001,\"msg\":\"query Command data error\"}", host.data("query_command", "{}"));
        assertEquals("{\"status\":1001,\"msg\":\"control Command data error\"}", host.data("dnaControl", "[]"));
        // Reset, upgrade and firmware reads need a did, and give 1002 device data error without
        // one or with did null; upgrade also refuses a did with no url.
        assertEquals("{\"status\":1002,\"msg\":\"device data error\"}", host.data("control_device_reset", "{}"));
        assertEquals("{\"status\":1002,\"msg\":\"device data error\"}", host.data("control_device_reset", "not json"));
        assertEquals("{\"status\":1002,\"msg\":\"device data error\"}", host.data("upgrade_firmware_version", "{\"did\":\"sub-1\"}"));
        assertEquals("{\"status\":1002,\"msg\":\"device data error\"}", host.data("get_firmware_version", "{\"did\":null}"));
        // Params and vals that are not parallel leave data out.
        assertEquals("{\"status\":0,\"msg\":\"success\"}", host.data("query_command",
                "[\"sub-1\",\"\",{},\"{\\\"act\\\":\\\"set\\\",\\\"params\\\":[\\\"a\\\",\\\"b\\\"],\\\"vals\\\":[[{\\\"val\\\":1}]]}\"]"));
        // Fewer than four elements give no result, and the error reaches the Dart side as null.
        assertNull(host.data("query_command", "[\"sub-1\",\"\",{}]"));
    }

    @Test
    public void resetDevice() {
        host.call("add_devices_to_sdk", Arrays.asList(device("reset-1", "p")));
        // Reset replies status 0 and success with no data member, with or without a null
        // gateway_id.
        assertEquals("{\"status\":0,\"msg\":\"success\"}", host.data("control_device_reset", "{\"did\":\"reset-1\"}"));
        assertEquals("{\"status\":0,\"msg\":\"success\"}",
                host.data("control_device_reset", "{\"gateway_id\":null,\"did\":\"reset-1\"}"));
    }

    @Test
    public void firmwareDirectAndThroughAGateway() {
        host.call("add_devices_to_sdk", Arrays.asList(device("fw-1", "p")));
        // fw-sub is added straight to the SDK with fw-gw as its parent did, and fw-gw itself is
        // never added.
        BLDNADevice sub = new BLDNADevice();
        sub.setDid("fw-sub");
        sub.setpDid("fw-gw");
        BLLet.Controller.addDevice(sub);
        // A direct read reports the version twice: at top level and inside data.
        assertEquals("{\"status\":0,\"msg\":\"success\",\"version\":\"1.0\",\"data\":{\"version\":\"1.0\"}}",
                host.data("get_firmware_version", "{\"did\":\"fw-1\"}"));
        // After fw-sub is upgraded from a url ending in v3.2.bin, the next read through gateway
        // fw-gw reports v3.2, matching the url's file name.
        assertEquals("{\"status\":0,\"msg\":\"success\"}",
                host.data("upgrade_firmware_version", "{\"did\":\"fw-sub\",\"url\":\"http://h/fw/v3.2.bin\"}"));
        assertEquals("{\"status\":0,\"msg\":\"success\",\"version\":\"v3.2\",\"data\":{\"version\":\"v3.2\"}}",
                host.data("get_firmware_version", "{\"gateway_id\":\"fw-gw\",\"did\":\"fw-sub\"}"));
    }

    @Test
    public void locationAndBluetoothState() {
        // Location mode off reads false and high accuracy reads true. The Bluetooth adapter starts
        // disabled here, so get_ble_state is false until the shadow enables it.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertEquals(false, host.call("get_location_state", null));
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals(true, host.call("get_location_state", null));
        assertEquals(false, host.call("get_ble_state", null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals(true, host.call("get_ble_state", null));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // An unknown method is answered through notImplemented, which Host reports as its marker
        // string.
        assertEquals(Host.NOT_IMPLEMENTED, host.call("no_such_method", null));
    }
}
