// Stand-in for the vendor device SDK: SDK entry point and an in-memory LAN of devices.
package cn.com.broadlink.sdk;

import android.content.Context;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLConfigParam;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.sdk.data.controller.BLAPInfo;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.data.controller.BLGetAPListResult;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.interfaces.controller.BLDeviceScanListener;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;
import cn.com.broadlink.sdk.result.controller.BLAPConfigResult;
import cn.com.broadlink.sdk.result.controller.BLDeviceConfigResult;
import cn.com.broadlink.sdk.result.controller.BLFirmwareVersionResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BLLet {
    private static final int ERR_LICENCE = -1001;

    // The params of the last init, for a host to look at.
    public static BLConfigParam configParam;

    /**
     * Gives a fixed string, unlike the SDK, which reports its own build's version.
     */
    public static String getSDKVersion() {
        return "stand-in 1.0";
    }

    // Keeps the params; the stand-in has no licence to grant, so it always refuses.
    public static BLBaseResult init(Context context, String license, String channelId, BLConfigParam params) {
        configParam = params;
        return new BLBaseResult(ERR_LICENCE, "licence refused");
    }

    public static final class Controller {
        // Pid of the one device waiting in pairing mode (and of every device it becomes).
        public static final String PAIRING_PID = "000000000000000000000000f00d0001";

        private static final String INITIAL_VERSION = "1.0";
        private static final int ERR_NO_SSID = -1002;
        private static final int ERR_NO_DEVICE = -1003;
        private static final int ERR_BAD_COMMAND = -1004;
        private static final int ERR_UNKNOWN_COMMAND = -1005;

        private static final Map<String, Node> lan = new ConcurrentHashMap<>();
        private static final Map<String, Integer> namedNetworks = new LinkedHashMap<>();
        private static int addresses;
        private static int joins;
        private static KeyPair apConfigKeys;
        private static volatile BLLoginResult login;
        private static volatile BLDeviceScanListener scanListener;
        private static volatile Thread probe;

        private static final LoginListener LOGIN_LISTENER = result -> login = result;

        public interface LoginListener {
            void onLogin(BLLoginResult result);
        }

        private static final class Node {
            final String addr;
            volatile BLDNADevice device;
            String version = INITIAL_VERSION;
            final Map<String, Object> params = new HashMap<>();

            Node(BLDNADevice device, String addr) {
                this.device = device;
                this.addr = addr;
            }
        }

        private static Node find(String did) {
            return did == null ? null : lan.get(did);
        }

        public static synchronized void addDevice(BLDNADevice device) {
            Node node = lan.get(device.getDid());
            if (node != null) {
                node.device = device;
            } else {
                lan.put(device.getDid(), new Node(device, "10.0.0." + ++addresses));
            }
        }

        public static synchronized void removeDevice(String did) {
            if (did != null) {
                lan.remove(did);
            }
        }

        /**
         * Reports every node again each round, always with isNew false, where the SDK flags a
         * device it finds for the first time as new.
         */
        public static synchronized void startProbe(int ms) {
            stopProbe();
            Thread thread = new Thread(() -> {
                try {
                    while (probe == Thread.currentThread()) {
                        for (Node node : lan.values()) {
                            BLDeviceScanListener listener = scanListener;
                            if (listener != null && probe == Thread.currentThread()) {
                                listener.onDeviceUpdate(node.device, false);
                            }
                        }
                        Thread.sleep(ms);
                    }
                } catch (InterruptedException e) {
                    // stopProbe() ends the probe.
                }
            }, "lan-probe");
            thread.setDaemon(true);
            probe = thread;
            thread.start();
        }

        public static void setOnDeviceScanListener(BLDeviceScanListener listener) {
            scanListener = listener;
        }

        public static synchronized void stopProbe() {
            Thread thread = probe;
            probe = null;
            if (thread != null) {
                thread.interrupt();
            }
        }

        public static LoginListener getLoginListener() {
            return LOGIN_LISTENER;
        }

        // The pairing device joins the named network as a new LAN device; null when no ssid is named.
        public static synchronized BLDNADevice joinNetwork(String ssid) {
            if (ssid == null || ssid.isEmpty()) {
                return null;
            }
            int n = ++joins;
            BLDNADevice device = new BLDNADevice();
            device.setDid(String.format("%032x", n));
            device.setMac(String.format("02:00:00:00:%02x:%02x", (n >> 8) & 0xff, n & 0xff));
            device.setPid(PAIRING_PID);
            addDevice(device);
            return device;
        }

        /**
         * Returns at once with a freshly made device, where the SDK's smart config waits until a
         * real device answers or time runs out.
         */
        public static BLDeviceConfigResult deviceConfig(BLDeviceConfigParam param) {
            BLDNADevice device = joinNetwork(param.getSsid());
            if (device == null) {
                return new BLDeviceConfigResult(ERR_NO_SSID, "no ssid", null);
            }
            return new BLDeviceConfigResult(0, "success", device.getDid());
        }

        public static BLAPConfigResult deviceAPConfig(String ssid, String password, int type, BLConfigParam param) {
            return deviceAPConfig(ssid, password, type, 0, null, param);
        }

        public static synchronized BLAPConfigResult deviceAPConfig(String ssid, String password, int type,
                int mode, String token, BLConfigParam param) {
            BLDNADevice device = joinNetwork(ssid);
            if (device == null) {
                return new BLAPConfigResult(ERR_NO_SSID, "no ssid", null);
            }
            namedNetworks.put(ssid, type);
            return new BLAPConfigResult(0, "success", device.getDid());
        }

        /**
         * Does nothing and succeeds, as configuration here ends inside the call; the SDK's cancel
         * stops one still running.
         */
        public static BLBaseResult deviceConfigCancel() {
            return new BLBaseResult(0, "success");
        }

        /**
         * Lists only ssids named in earlier AP configs, with rssi 0, in first-named order, not the
         * networks a device in AP mode reports as in the SDK.
         */
        public static synchronized BLGetAPListResult deviceAPList(int count) {
            List<BLAPInfo> list = new ArrayList<>();
            for (Map.Entry<String, Integer> network : namedNetworks.entrySet()) {
                if (list.size() >= count) {
                    break;
                }
                list.add(new BLAPInfo(network.getKey(), 0, network.getValue()));
            }
            return new BLGetAPListResult(0, "success", list);
        }

        public static synchronized String getAPConfigPublicKey() {
            if (apConfigKeys == null) {
                try {
                    apConfigKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }
            return Base64.getEncoder().encodeToString(apConfigKeys.getPublic().getEncoded());
        }

        public static String queryDeviceIp(String did) {
            Node node = find(did);
            return node == null ? null : node.addr;
        }

        public static synchronized BLBaseResult reset(String did, BLConfigParam param) {
            Node node = find(did);
            if (node == null) {
                return new BLBaseResult(ERR_NO_DEVICE, "device not found");
            }
            node.params.clear();
            return new BLBaseResult(0, "success");
        }

        /**
         * Nothing is fetched, unlike the SDK, where the device downloads the image: the version
         * becomes the URL's file name less its last extension, so .../2.1.bin gives 2.1, and .bin
         * stays .bin.
         */
        public static synchronized BLBaseResult updateFirmware(String did, String url) {
            Node node = find(did);
            if (node == null) {
                return new BLBaseResult(ERR_NO_DEVICE, "device not found");
            }
            String file = url.substring(url.lastIndexOf('/') + 1);
            int dot = file.lastIndexOf('.');
            node.version = dot > 0 ? file.substring(0, dot) : file;
            return new BLBaseResult(0, "success");
        }

        public static synchronized BLFirmwareVersionResult queryFirmwareVersion(String did) {
            Node node = find(did);
            if (node == null) {
                return new BLFirmwareVersionResult(ERR_NO_DEVICE, "device not found", null);
            }
            return new BLFirmwareVersionResult(0, "success", node.version);
        }

        public static synchronized BLFirmwareVersionResult devSubDevVersion(String gatewayDid, String did,
                BLConfigParam param) {
            Node node = find(did);
            if (node == null || gatewayDid == null || !gatewayDid.equals(node.device.getpDid())) {
                return new BLFirmwareVersionResult(ERR_NO_DEVICE, "sub-device not found", null);
            }
            return new BLFirmwareVersionResult(0, "success", node.version);
        }

        /**
         * Answers from the node's stored params, not from a device as in the SDK: a set keeps each
         * value, and a get returns only params set before, dropping the rest.
         */
        public static synchronized BLStdControlResult dnaControl(String did, String sdid, String command,
                BLConfigParam param) {
            Node node = find(sdid != null && !sdid.isEmpty() ? sdid : did);
            if (node == null) {
                return new BLStdControlResult(ERR_NO_DEVICE, "device not found", null);
            }
            BLStdData data = new BLStdData();
            try {
                JsonObject cmd = JsonParser.parseString(command).getAsJsonObject();
                String act = cmd.get("act").getAsString();
                JsonArray params = cmd.getAsJsonArray("params");
                if ("set".equals(act)) {
                    // Answers the params and vals as sent, and stores each param that has a value.
                    JsonArray vals = cmd.getAsJsonArray("vals");
                    for (JsonElement p : params) {
                        data.getParams().add(p.getAsString());
                    }
                    for (JsonElement v : vals) {
                        BLStdData.Value value = new BLStdData.Value();
                        value.setVal(toJava(v.getAsJsonArray().get(0).getAsJsonObject().get("val")));
                        ArrayList<BLStdData.Value> list = new ArrayList<>();
                        list.add(value);
                        data.getVals().add(list);
                    }
                    for (int i = 0; i < Math.min(params.size(), vals.size()); i++) {
                        node.params.put(data.getParams().get(i), data.getVals().get(i).get(0).getVal());
                    }
                } else if ("get".equals(act)) {
                    for (JsonElement p : params) {
                        String name = p.getAsString();
                        if (node.params.containsKey(name)) {
                            answer(data, name, node.params.get(name));
                        }
                    }
                } else {
                    return new BLStdControlResult(ERR_BAD_COMMAND, "unknown act", null);
                }
            } catch (RuntimeException e) {
                return new BLStdControlResult(ERR_BAD_COMMAND, "bad command", null);
            }
            return new BLStdControlResult(0, "success", data);
        }

        public static String dnaControl(String did, String sdid, String dataStr, String command,
                BLConfigParam param) {
            JsonObject out = new JsonObject();
            if (!"dev_ctrl".equals(command)) {
                out.addProperty("status", ERR_UNKNOWN_COMMAND);
                out.addProperty("msg", "unknown command");
                return out.toString();
            }
            BLStdControlResult result = dnaControl(did, sdid, dataStr, param);
            out.addProperty("status", result.getStatus());
            out.addProperty("msg", result.getMsg());
            if (result.getData() != null) {
                out.add("data", new Gson().toJsonTree(result.getData()));
            }
            return out.toString();
        }

        private static void answer(BLStdData data, String name, Object val) {
            BLStdData.Value value = new BLStdData.Value();
            value.setVal(val);
            ArrayList<BLStdData.Value> vals = new ArrayList<>();
            vals.add(value);
            data.getParams().add(name);
            data.getVals().add(vals);
        }

        private static Object toJava(JsonElement element) {
            if (element == null || element.isJsonNull()) {
                return null;
            }
            if (!element.isJsonPrimitive()) {
                return element;
            }
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                return primitive.getAsNumber();
            }
            return primitive.getAsString();
        }
    }
}
