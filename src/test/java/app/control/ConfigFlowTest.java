/*
 * Drives the config flows end to end through Host: smart config, AP config, the BLE scan's rate
 * limit and BLE config. Each test sends calls as the Dart side would and checks the events
 * recorded on the channel. The computation clock only moves on advance, so scan ticks and timeouts
 * are stepped by hand. The probe runs on SDK threads, so the tests wait for it with awaitCached.
 */
package app.control;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.broadlink.sdk.BLLet;

import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigFlowTest {
    @Rule
    public final Host host = new Host();

    /**
     * Polls get_probed_device_cache until its JSON text holds a did entry for every given did, and
     * fails once Host.await's limit runs out.
     */
    private void awaitCached(String... dids) throws InterruptedException {
        Host.await(() -> {
            String cache = (String) host.call("get_probed_device_cache", null);
            for (String did : dids) {
                if (!cache.contains("\"did\":\"" + did + "\"")) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void smartConfigConnectsThenFindsDevicesOfThePid() throws InterruptedException {
        // A device of another pid is added first, so the find below can show the pid filter
        // leaving it out.
        host.call("add_devices_to_sdk", List.of(Map.of("did", "other-pid", "pid", "p-other")));
        host.call("start_probe", Map.of("probe_interval", 200));
        assertEquals("", host.data("start_smart_config",
                "{\"ssid\":\"Home\",\"timeout\":2,\"pid_filter\":[\"" + BLLet.Controller.PAIRING_PID + "\"]}"));
        // The first connect event's payload is taken as the did that the cache and the find should
        // later hold.
        String did = host.events("config_device_connect").get(0);
        // A second start while configuring only logs.
        assertEquals("", host.data("start_smart_config", "{\"ssid\":\"Home\"}"));
        assertEquals(1, host.events("config_device_connect").size());
        // Both devices must reach the probe cache before the clock moves, since the scan ticks
        // read that cache.
        awaitCached(did, "other-pid");
        // With a timeout of 2, three seconds of test clock yield exactly one config_find_devices,
        // holding the connected did but not other-pid.
        host.advance(3);
        List<String> found = host.events("config_find_devices");
        assertEquals(1, found.size());
        assertTrue(found.get(0).contains("\"did\":\"" + did + "\""));
        assertFalse(found.get(0).contains("other-pid"));
        // After stop, five more seconds bring no further find, and a new start connects again, so
        // the session has ended.
        assertEquals("", host.call("stop_smart_config", null));
        host.advance(5);
        assertEquals(1, host.events("config_find_devices").size());
        host.data("start_smart_config", "{\"ssid\":\"Home\"}");
        assertEquals(2, host.events("config_device_connect").size());
    }

    @Test
    public void badInputSendsConfigErrorAndATimeoutBelowOneBecomes70() {
        host.data("start_smart_config", "not json");
        assertEquals(List.of("{\"status\":1001,\"msg\":\"send Command data error\"}"), host.events("config_error"));
        // A timeout of -1 is taken as 70: after 3 + 68 = 71 seconds, 69 finds have come, and the
        // 70th and last one comes within the next 100.
        host.data("start_smart_config", "{\"ssid\":\"Home\",\"timeout\":-1}");
        assertEquals(1, host.events("config_device_connect").size());
        host.advance(3 + 68);
        assertEquals(69, host.events("config_find_devices").size());
        host.advance(100);
        assertEquals(70, host.events("config_find_devices").size());
        // The last tick ended the session, so the next start goes ahead.
        host.data("start_smart_config", "{\"ssid\":\"Home\"}");
        assertEquals(2, host.events("config_device_connect").size());
    }

    @Test
    public void apConfigConnectsThenScansAfterTheWait() throws InterruptedException {
        String key = (String) host.call("get_apconfig_publickey", null);
        assertTrue(Base64.getDecoder().decode(key).length > 100);
        host.call("start_probe", Map.of("probe_interval", 200));
        assertEquals("", host.data("start_ap_config",
                "{\"ssid\":\"ApHome\",\"password\":\"pw\",\"type\":3,\"publicKey\":\"" + key + "\",\"timeout\":5}"));
        String did = host.events("config_device_connect").get(0);
        awaitCached(did);
        // At 5 + 2 = 7 seconds no find has come yet; one more second brings the first, holding the
        // connected did.
        host.advance(5 + 2);
        assertTrue(host.events("config_find_devices").isEmpty());
        host.advance(1);
        assertTrue(host.events("config_find_devices").get(0).contains("\"did\":\"" + did + "\""));
        assertEquals("", host.call("stop_ap_config", null));
        host.advance(5);
        assertEquals(1, host.events("config_find_devices").size());

        // find_ap with 5 replies at once. Running the clock's due actions without moving it then
        // yields find_ap_result with the configured ssid, rssi 0 and type 3.
        assertEquals("", host.data("find_ap", 5));
        host.clock.triggerActions();
        assertTrue(host.events("find_ap_result").get(0).contains("{\"ssid\":\"ApHome\",\"rssi\":0,\"type\":3}"));
    }

    @Test
    public void failedApConfigSendsItsStatusAndMsg() {
        host.data("start_ap_config", "{\"password\":\"pw\"}");
        assertEquals(List.of("{\"status\":-1002,\"msg\":\"no ssid\"}"), host.events("config_error"));
        // The session ended, so the next start goes ahead.
        host.data("start_ap_config", "{\"ssid\":\"ApHome\"}");
        assertEquals(1, host.events("config_device_connect").size());
    }

    @Test
    public void bleScanIsPostponedAfterFiveStartsIn30Seconds() {
        // Six starts in a row: five report a result and the sixth is held back, since the limit is
        // five starts in 30 seconds.
        for (int i = 0; i < 6; i++) {
            assertEquals("", host.call("scan_ble_dev", null));
        }
        assertEquals(5, host.events("scan_ble_dev_result").size());
        // This call cancels the postponed one and is postponed in its place.
        host.call("scan_ble_dev", null);
        // 31 seconds on the main looper run the postponed scan, which gives the sixth result; the
        // next five starts all report, reaching 10.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(6, host.events("scan_ble_dev_result").size());
        for (int i = 0; i < 5; i++) {
            host.call("scan_ble_dev", null);
        }
        assertEquals(10, host.events("scan_ble_dev_result").size());
        // After stop_scan_ble_dev, 31 idle seconds bring no new result.
        assertEquals("", host.call("stop_scan_ble_dev", null));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(10, host.events("scan_ble_dev_result").size());
    }

    @Test
    public void bleConfig() {
        // Both start variants reply empty and report error_code 0. An empty object reports -1002
        // in ble_config_result, while text that is not JSON goes to ble_config_error with 1001
        // instead.
        assertEquals("", host.data("start_ble_config", "{\"ssid\":\"Home\",\"password\":\"pw\",\"timeout\":30}"));
        assertEquals("", host.data("start_ble_config_v2", "{\"ssid\":\"Home\"}"));
        host.data("start_ble_config", "{}");
        List<String> results = host.events("ble_config_result");
        assertEquals(3, results.size());
        assertTrue(results.get(0).contains("\"error_code\":0,"));
        assertTrue(results.get(1).contains("\"error_code\":0,"));
        assertTrue(results.get(2).contains("\"error_code\":-1002,"));
        host.data("start_ble_config", "not json");
        assertEquals(List.of("{\"status\":1001,\"msg\":\"startBleConfig data error\"}"), host.events("ble_config_error"));
        assertEquals("", host.call("stop_ble_config", null));
        assertEquals(List.of(""), host.events("ble_config_stoped"));
    }
}
