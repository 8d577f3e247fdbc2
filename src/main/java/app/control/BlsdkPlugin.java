/*
 * Bridges a Flutter method channel named "blsdk_plugin" to a device SDK (BLLet, BLSBLEConfigApi)
 * and a shared ConfigManager. Each call is matched by name in onMethodCall and answered either at
 * once on the calling thread or, for device commands, by running a Callable on an RxJava
 * background scheduler and replying on the Android main thread through an observer.
 * ConfigManager.getInstance(context) supplies the shared state most branches use: the probe device
 * cache, the configuring flag, scanned devices, the pending BLE timeout task and deviceId. The
 * engine must attach before any call so that context and channel are set, and init_ble_config also
 * needs an attached activity, because only that sets application.
 */
package app.control;

import cache.DeviceCache;

import J2.ActivityHolder;

import P2.FlutterPlugin;
import P2.FlutterPluginBinding;

import Q2.ActivityAware;
import Q2.ActivityPluginBinding;

import S2.ConfigCallback;
import S2.MethodResult;

import T2.MethodCall;
import T2.MethodCallHandler;
import T2.MethodChannel;
import T2.Result;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import cn.com.broadlink.base.BLConfigParam;
import cn.com.broadlink.base.BLLoginResult;
import cn.com.broadlink.bleconfig.BLSBLEConfigApi;
import cn.com.broadlink.bleconfig.bean.BLEConfigInfo;
import cn.com.broadlink.bleconfig.bean.BLEConfigInfoV2;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLDNADevice;
import cn.com.broadlink.sdk.param.controller.BLDeviceConfigParam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger;

import task.DelayedTask;

/**
 * 博联智能空间的SDK的flutter插件
 */

public class BlsdkPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {

    /**
     * Log tag for the plugin's own messages; most branches log under ConfigManager's tag instead.
     */
    public final String tag = BlsdkPlugin.class.getSimpleName();
    /**
     * Created in onAttachedToEngine and used both to receive calls and, in the configuration
     * branches, to push events such as "ble_config_error" and "config_error" back to Dart.
     */
    public MethodChannel channel;
    /**
     * Set only in onAttachedToActivity, so it stays null until an activity is attached;
     * init_ble_config passes it straight to BLSBLEConfigApi.init.
     */
    public Application application;
    /**
     * Application context from the engine binding, set on attach and nulled on detach; every
     * ConfigManager.getInstance call and get_location_state depend on it.
     */
    public Context context;

    /**
     * onMethodCall
     *
     * @param call   call
     * @param result result
     */
    @Override
    public final void onMethodCall(MethodCall call, Result result) {
        // Dispatch runs on the thread Flutter delivers the call on, and every branch replies
        // exactly once through result: synchronous branches call success or notImplemented
        // directly, while command branches leave the reply to the SdkCallback they subscribe.
        String info = "onMethodCall:" + call.method;
        Logger.info(tag, info);
        if (call.method.equals("getPlatformVersion")) {
            String version = "Android " + Build.VERSION.RELEASE;
            ((MethodResult) result).success(version);
        } else if (call.method.equals("getSDKVersion")) {
            final String version = BLLet.getSDKVersion();
            ((MethodResult) result).success(version);

        } else if (call.method.equals("init_blsdk")) {
            final String data = (String) call.argument("data");
            // The manager is used here only for its tag and its context, which is what BLLet.init
            // receives below.
            ConfigManager configManager = ConfigManager.getInstance(context);
            String managerTag = configManager.tag;
            Logger.info(managerTag, "[BroadlinkSDKTools] initData");
            Boolean value;
            try {
                // Defaults are put first so that the optional JSON keys below can overwrite them;
                // with data "{}" the SDK is initialised with 3000 and 5000 as the local and remote
                // timeouts.
                BLConfigParam blConfigParam = new BLConfigParam();
                blConfigParam.put("CONTROLLER_LOCAL_TIMEOUT", "3000");
                blConfigParam.put("CONTROLLER_REMOTE_TIMEOUT", "5000");
                blConfigParam.put("CONTROLLER_LOG_LEVEL", "0");
                blConfigParam.put("CONTROLLER_JNI_LOG_LEVEL", "0");
                // Null or malformed data, a non-object root, or a key holding JSON null (a
                // JsonNull, whose getAsString throws) all fall into the catch, so Dart receives
                // false rather than an error.
                JsonObject json = JsonParser.parseString(data).getAsJsonObject();
                JsonElement localTimeout = json.get("local_timeout");
                if (localTimeout != null) {
                    blConfigParam.put("CONTROLLER_LOCAL_TIMEOUT", localTimeout.getAsString());
                }
                JsonElement remoteTimeout = json.get("remote_timeout");
                if (remoteTimeout != null) {
                    blConfigParam.put("CONTROLLER_REMOTE_TIMEOUT", remoteTimeout.getAsString());
                }
                // Collects up to three optional keys into one nested object; when none are present
                // the stored value is the text "{}".
                JsonObject serverHost = new JsonObject();
                JsonElement tcpServer = json.get("device_tcp_server");
                if (tcpServer != null) {
                    serverHost.add("tcp", tcpServer);
                }
                JsonElement httpServer = json.get("device_http_server");
                if (httpServer != null) {
                    serverHost.add("http", httpServer);
                }
                JsonElement lid = json.get("lid");
                if (lid != null) {
                    serverHost.add("companyid", lid);
                }
                JsonElement appHost = json.get("app_host");
                if (appHost != null) {
                    // Supplying app_host both turns the app service on and sets its host; without
                    // the key neither parameter is written.
                    blConfigParam.put("APP_SERVICE_ENABLE", "1");
                    blConfigParam.put("APP_SERVICE_HOST", appHost.getAsString());
                }
                JsonElement packageName = json.get("package_name");
                if (packageName != null) {
                    blConfigParam.put("CONTROLLER_AUTH_PACKAGE_NAME", packageName.getAsString());
                }
                blConfigParam.put("DEVICE_CONNECTION_SERVER_HOST", serverHost.toString());
                Logger.info(managerTag, "initBLSDK DEVICE_CONNECTION_SERVER_HOST:" + serverHost.toString());
                // These two values are fixed and, unlike the timeouts, cannot be changed from the
                // Dart side.
                blConfigParam.put("CONTROLLER_NETMODE", "3");
                blConfigParam.put("CONTROLLER_SUPPORT_PROTOCOL", "1");
                JsonElement sdkFilePath = json.get("sdk_file_path");
                if (sdkFilePath != null) {
                    blConfigParam.put("SDK_FILE_PATH", sdkFilePath.getAsString());
                }
                JsonElement licenseJson = json.get("license");
                // Absent license or channel_id keys are passed to BLLet.init as null.
                String license = licenseJson != null ? licenseJson.getAsString() : null;
                JsonElement channelIdJson = json.get("channel_id");
                String channelId = channelIdJson != null ? channelIdJson.getAsString() : null;
                BLLet.init(configManager.context, license, channelId, blConfigParam);
                // Reached only if BLLet.init returned without throwing; the boolean sent below is
                // the only outcome Dart sees.
                value = true;
            } catch (Exception e) {
                Logger.info(managerTag, "[BroadlinkSDKTools] initBLSDK fail: " + e.toString());
                // Error payload is built but not returned
                LinkedTreeMap errorMembers = new LinkedTreeMap();
                JsonPrimitive status = new JsonPrimitive(1000);
                errorMembers.put("status", status);
                JsonPrimitive msg = new JsonPrimitive("init BLSDK data error");
                errorMembers.put("msg", msg);
                value = false;
            }
            ((MethodResult) result).success(value);

        } else if (call.method.equals("init_ble_config")) {
            // The returned manager is unused here; the call makes sure getInstance has run with
            // this context before the BLE API is initialised.
            ConfigManager.getInstance(context);
            BLSBLEConfigApi.init(application);
            ((MethodResult) result).success("");

        } else if (call.method.equals("control_command")) {
            String data = (String) call.argument("data");
            Logger.info(tag, "data CONTROL_COMMAND:" + data);
            // The Callable runs on an io thread and SdkCallback replies on the main thread, where
            // Flutter expects results to be sent; the integer arguments go unchanged to
            // DeviceCommandTask and SdkCallback, and this task/callback pair (3, 2) differs from
            // get_device_ip's (0, 2).
            Observable.fromCallable(new DeviceCommandTask(this, data, 3))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SdkCallback((MethodResult) result, 2));

        } else if (call.method.equals("query_command")) {
            String data = (String) call.argument("data");
            // Same pattern as control_command with task code 4 and callback code 1, and without
            // logging the payload.
            Observable.fromCallable(new DeviceCommandTask(this, data, 4))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SdkCallback((MethodResult) result, 1));


        } else if (call.method.equals("dnaControl")) {
            String data = (String) call.argument("data");
            // Same pattern with task code 5 and callback code 3.
            Observable.fromCallable(new DeviceCommandTask(this, data, 5))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SdkCallback((MethodResult) result, 3));


        } else if (call.method.equals("start_probe")) {
            // The argument is unboxed to int, so a missing probe_interval throws out of
            // onMethodCall before any SDK call.
            int probeInterval = (int) call.argument("probe_interval");
            ConfigManager configManager = ConfigManager.getInstance(context);
            BLLet.Controller.startProbe(probeInterval);
            // The cache timeout is three times the probe interval, so an interval of 1000 gives
            // 3000; the listener is installed after probing has started and feeds the manager's
            // cache.
            configManager.deviceCache.timeout = probeInterval * 3;
            BLLet.Controller.setOnDeviceScanListener(new DeviceUpdateListener(configManager));
            ((MethodResult) result).success("");

        } else if (call.method.equals("stop_probe")) {
            // Manager result unused; getInstance runs before stopping the probe, as in the other
            // branches.
            ConfigManager.getInstance(context);
            BLLet.Controller.stopProbe();
            ((MethodResult) result).success("");

        } else if (call.method.equals("local_login")) {
            String userid = (String) call.argument("userid");
            String loginsession = (String) call.argument("loginsession");
            ConfigManager configManager = ConfigManager.getInstance(context);
            Logger.info(configManager.tag, "localLogin: " + userid);
            // Builds a login result from the two strings Dart supplies and hands it to the
            // controller's login listener, so the SDK takes this user and session as logged in
            // without a network login.
            BLLoginResult loginResult = new BLLoginResult();
            loginResult.setUserid(userid);
            loginResult.setLoginsession(loginsession);
            BLLet.Controller.getLoginListener().onLogin(loginResult);
            ((MethodResult) result).success("");

        } else if (call.method.equals("get_probed_device_cache")) {

            // Returns the cached probe results as a JSON array string; an empty cache yields "[]".
            ArrayList<BLDNADevice> deviceList = ConfigManager.getInstance(context).deviceCache.getDeviceList();
            JsonArray array = new JsonArray();
            for (BLDNADevice blDNADevice : deviceList) {
                JsonObject json = new JsonObject();
                // Each device becomes one object with fixed snake_case keys; the parent id getpDid
                // is exposed as gateway_id.
                json.addProperty("gateway_id", blDNADevice.getpDid());
                json.addProperty("did", blDNADevice.getDid());
                json.addProperty("pid", blDNADevice.getPid());
                json.addProperty("type", blDNADevice.getType());
                json.addProperty("name", blDNADevice.getName());
                json.addProperty("key", blDNADevice.getKey());
                json.addProperty("lan_addr", blDNADevice.getLanaddr());
                json.addProperty("mac", blDNADevice.getMac());
                json.addProperty("id", blDNADevice.getId());
                array.add(json);
            }
            String jsonRet = array.toString();
            ((MethodResult) result).success(jsonRet);

        } else if (call.method.equals("clear_probed_device_cache")) {
            //清理配网sdk本地的缓存设备列表信息
            DeviceCache deviceCache = ConfigManager.getInstance(context).deviceCache;
            // Both maps are cleared together so that no update time remains for a device that is
            // no longer cached.
            deviceCache.devices.clear();
            deviceCache.updateTimes.clear();
            ((MethodResult) result).success("");

        } else if (call.method.equals("scan_ble_dev")) {
            // Scan results are delivered through the channel, so the immediate empty reply only
            // confirms that the scan was started.
            ConfigManager.getInstance(context).startScanBleDevice(channel);
            ((MethodResult) result).success("");

        } else if (call.method.equals("stop_scan_ble_dev")) {
            ConfigManager configManager = ConfigManager.getInstance(context);
            DelayedTask scanTask = configManager.timeoutTask;
            // The pending timeout task is removed and cleared before the receive service stops, so
            // it cannot fire later against a scan that has already ended.
            if (scanTask != null) {
                configManager.handler.removeCallbacks(scanTask);
                configManager.timeoutTask = null;
            }
            Logger.info(configManager.tag, "stoptBleServerResult:" + BLSBLEConfigApi.stopBleReceiveService());
            ((MethodResult) result).success("");

        } else if (call.method.equals("start_ble_config")) {
            //sdk 配网
            String data = (String) call.argument("data");
            // Start failures are not reported through result, which always receives "" below; Dart
            // learns of them from the "ble_config_error" channel event.
            ConfigManager configManager = ConfigManager.getInstance(context);
            Logger.info(configManager.tag, "BleConfig startBleConfig");
            try {
                // Null or malformed data, or a JsonNull value, throws here and is reported with
                // status 1001.
                JsonObject json = JsonParser.parseString(data).getAsJsonObject();
                JsonElement ssidJson = json.get("ssid");
                String ssid = ssidJson != null ? ssidJson.getAsString() : null;
                JsonElement passwordJson = json.get("password");
                String password = passwordJson != null ? passwordJson.getAsString() : null;
                JsonElement hostJson = json.get("host");
                String host = hostJson != null ? hostJson.getAsString() : null;
                JsonElement timeoutJson = json.get("timeout");
                // The timeout arrives in seconds and is converted to milliseconds: 10 becomes
                // 10000, and a missing key gives 8000.
                long timeout = timeoutJson != null ? timeoutJson.getAsLong() * 1000L : 8000L;
                // The receive service is started before configuration begins; progress is then
                // reported through the BleConfigObserver created with code 3.
                BLSBLEConfigApi.startBleReceiveService();
                int startResult = BLSBLEConfigApi.startDeviceConfigWithInfo(new BLEConfigInfo(ssid, password,
                        host), timeout, new BleConfigObserver(configManager, channel, 3));
                // A nonzero return from the SDK is passed on unchanged as the status, so Dart can
                // tell SDK start codes from the 1001 parse error.
                if (startResult != 0) {
                    JsonObject error = new JsonObject();
                    error.addProperty("status", startResult);
                    error.addProperty("msg", "start BleConfig fail");
                    configManager.notifyCallback("ble_config_error", error.toString(), channel);
                }
            } catch (Exception e) {
                JsonObject error = new JsonObject();
                error.addProperty("status", 1001);
                error.addProperty("msg", "startBleConfig data error");
                configManager.notifyCallback("ble_config_error", error.toString(), channel);
            }
            ((MethodResult) result).success("");

        } else if (call.method.equals("start_ble_config_v2")) {
            //sdk 配网
            String data = (String) call.argument("data");
            // Same flow as start_ble_config except that it builds a BLEConfigInfoV2 with a null
            // fourth field, calls the V2 start method and uses observer code 4.
            ConfigManager configManager = ConfigManager.getInstance(context);
            Logger.info(configManager.tag, "BleConfig startBleConfigV2");
            try {
                JsonObject json = JsonParser.parseString(data).getAsJsonObject();
                JsonElement ssidJson = json.get("ssid");
                String ssid = ssidJson != null ? ssidJson.getAsString() : null;
                JsonElement passwordJson = json.get("password");
                String password = passwordJson != null ? passwordJson.getAsString() : null;
                JsonElement hostJson = json.get("host");
                String host = hostJson != null ? hostJson.getAsString() : null;
                JsonElement timeoutJson = json.get("timeout");
                // Seconds to milliseconds as in the first version: 5 becomes 5000, a missing key
                // gives 8000.
                long timeout = timeoutJson != null ? timeoutJson.getAsLong() * 1000L : 8000L;
                BLSBLEConfigApi.startBleReceiveService();
                int startResult = BLSBLEConfigApi.startDeviceConfigWithInfoV2(new BLEConfigInfoV2(ssid,
                        password, host, null), timeout, new BleConfigObserver(configManager, channel, 4));
                if (startResult != 0) {
                    JsonObject error = new JsonObject();
                    error.addProperty("status", startResult);
                    error.addProperty("msg", "start BleConfig fail");
                    configManager.notifyCallback("ble_config_error", error.toString(), channel);
                }
            } catch (Exception e) {
                JsonObject error = new JsonObject();
                error.addProperty("status", 1001);
                error.addProperty("msg", "startBleConfig data error");
                configManager.notifyCallback("ble_config_error", error.toString(), channel);
            }
            ((MethodResult) result).success("");

        } else if (call.method.equals("stop_ble_config")) {
            //停止sdk 配网
            ConfigManager.getInstance(context);
            // Stops configuration only; the BLE receive service started by the start branches is
            // stopped separately by stop_scan_ble_dev.
            BLSBLEConfigApi.stopDeviceConfig();
            ((MethodResult) result).success("");

        } else if (call.method.equals("start_smart_config")) {
            // smartConfig  配网
            String data = (String) call.argument("data");
            ConfigManager configManager = ConfigManager.getInstance(context);
            // The shared flag keeps two smart or AP configurations from running at once; when it
            // is already set, the call only logs a warning and still answers "".
            AtomicBoolean configuring = configManager.configuring;
            String managerTag = configManager.tag;
            if (configuring.get()) {
                Log.w(managerTag, "\u914d\u7f51\u5df2\u7ecf\u5f00\u59cb");
            } else {
                Logger.debug(managerTag, "\u5f00\u59cbSmart Config");
                BLDeviceConfigParam configParam = new BLDeviceConfigParam();
                try {
                    JsonObject json = JsonParser.parseString(data).getAsJsonObject();
                    JsonElement ssidJson = json.get("ssid");
                    if (ssidJson != null) {
                        configParam.setSsid(ssidJson.getAsString());
                    }
                    JsonElement passwordJson = json.get("password");
                    if (passwordJson != null) {
                        configParam.setPassword(passwordJson.getAsString());
                    }
                    JsonElement gatewayIpJson = json.get("gateway_ip");
                    if (gatewayIpJson != null) {
                        configParam.setGatewayaddr(gatewayIpJson.getAsString());
                    }
                    JsonElement versionJson = json.get("version");
                    if (versionJson != null) {
                        configParam.setVersion(versionJson.getAsInt());
                    }
                    JsonElement timeoutJson = json.get("timeout");
                    int timeout;
                    // Missing or non-positive timeouts fall back to 70, so -5 or 0 become 70 while
                    // 30 stays 30.
                    if (timeoutJson == null || (timeout = timeoutJson.getAsInt()) <= 0) {
                        timeout = 70;
                    }
                    JsonElement pidFilterJson = json.get("pid_filter");
                    ArrayList<String> pidFilter;
                    // An absent pid_filter gives null, while an empty JSON array gives an empty
                    // list, so the two cases reach startScanDevice as different values.
                    if (pidFilterJson != null) {
                        pidFilter = new ArrayList<>();
                        for (JsonElement pid : pidFilterJson.getAsJsonArray()) {
                            pidFilter.add(pid.getAsString());
                        }
                    } else {
                        pidFilter = null;
                    }
                    // The flag is set only after all input has been parsed.
                    configuring.set(true);
                    Logger.info(managerTag, "startScanDevice timeOut:" + timeout);
                    // Scanned devices from an earlier run are cleared before the new scan begins,
                    // so they cannot be reported as results of this configuration.
                    configManager.scannedDevices.clear();
                    configManager.startScanDevice(pidFilter, channel, timeout);
                    // The device scan and the configuration task run at the same time; the
                    // configuration runs on an io thread and its result reaches BleConfigObserver
                    // code 5 on the main thread.
                    Observable.fromCallable(new DeviceConfigTask(configManager, configParam))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BleConfigObserver(configManager, channel, 5));
                } catch (Exception e) {
                    // Any exception, including one thrown after the flag was set, undoes the run:
                    // the error event is pushed, deviceId cleared, the flag reset and the scan
                    // disposed, so a later start is not blocked.
                    Log.e(managerTag, "smartConfig error", e);
                    JsonObject error = new JsonObject();
                    error.addProperty("status", 1001);
                    error.addProperty("msg", "send Command data error");
                    configManager.deviceId = null;
                    if (channel != null) {
                        channel.invokeMethod("config_error", error.toString(), null);
                    }
                    configuring.set(false);
                    configManager.disposeScan();
                }
            }
            ((MethodResult) result).success("");

        } else if (call.method.equals("stop_smart_config")) {
            // 停止smartConfig 配网
            ConfigManager configManager = ConfigManager.getInstance(context);
            // The stop task runs on an io thread and reports through ConfigCallback with code 8;
            // this branch does not reset the configuring flag itself.
            Observable.fromCallable(new StopSmartConfigTask(configManager))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ConfigCallback(8, configManager));
            ((MethodResult) result).success("");

        } else if (call.method.equals("get_apconfig_publickey")) {
            //获取Ap Config设备的密钥
            String managerTag = ConfigManager.getInstance(context).tag;
            Logger.info(managerTag, "getAPConfigPublicKey");
            // The key is returned to Dart as given by the controller, and Dart can then supply it
            // as publicKey to start_ap_config.
            String publicKey = BLLet.Controller.getAPConfigPublicKey();
            Logger.info(managerTag, "getAPConfigPublicKey res:" + publicKey);
            ((MethodResult) result).success(publicKey);

        } else if (call.method.equals("start_ap_config")) {
            // smartConfig ap 配网
            String data = (String) call.argument("data");
            ConfigManager configManager = ConfigManager.getInstance(context);
            AtomicBoolean configuring = configManager.configuring;
            String managerTag = configManager.tag;
            // Guarded by the same flag as smart config, so an AP configuration cannot start while
            // either kind is running.
            if (configuring.get()) {
                Log.w(managerTag, "\u914d\u7f51\u5df2\u7ecf\u5f00\u59cb");
            } else {
                Logger.debug(managerTag, "\u5f00\u59cbAp Config");
                try {
                    JsonObject json = JsonParser.parseString(data).getAsJsonObject();
                    JsonElement ssidJson = json.get("ssid");
                    String ssid = ssidJson != null ? ssidJson.getAsString() : null;
                    JsonElement passwordJson = json.get("password");
                    String password = passwordJson != null ? passwordJson.getAsString() : null;
                    JsonElement typeJson = json.get("type");
                    // A missing type defaults to 0; note that this branch reads the camelCase key
                    // publicKey, unlike the snake_case keys used elsewhere.
                    int type = typeJson != null ? typeJson.getAsInt() : 0;
                    JsonElement publicKeyJson = json.get("publicKey");
                    String publicKey = publicKeyJson != null ? publicKeyJson.getAsString() : null;
                    JsonElement timeoutJson = json.get("timeout");
                    int timeout;
                    // Same fallback as smart config: a missing or non-positive timeout becomes 70.
                    if (timeoutJson == null || (timeout = timeoutJson.getAsInt()) <= 0) {
                        timeout = 70;
                    }
                    JsonElement pidFilterJson = json.get("pid_filter");
                    ArrayList<String> pidFilter;
                    if (pidFilterJson != null) {
                        pidFilter = new ArrayList<>();
                        for (JsonElement pid : pidFilterJson.getAsJsonArray()) {
                            pidFilter.add(pid.getAsString());
                        }
                    } else {
                        pidFilter = null;
                    }
                    // Unlike smart config, no scan is started here; the timeout and pid filter go
                    // to ApConfigObserver, which receives the task's result on the main thread.
                    configuring.set(true);
                    Observable.fromCallable(new ApConfigTask(configManager, ssid, password, type, publicKey))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ApConfigObserver(configManager, channel, timeout, pidFilter));
                } catch (Exception e) {
                    Log.e(managerTag, "smartConfig error", e);
                    JsonObject error = new JsonObject();
                    error.addProperty("status", 1001);
                    error.addProperty("msg", "send Command data error");
                    if (channel != null) {
                        channel.invokeMethod("config_error", error.toString(), null);
                    }
                    configuring.set(false);
                    // disposeScan is called here even though this branch started no scan
                    // itself.
                    configManager.disposeScan();
                    configManager.deviceId = null;
                }
            }
            ((MethodResult) result).success("");

        } else if (call.method.equals("stop_ap_config")) {
            // 停止smartConfig ap 配网
            ConfigManager configManager = ConfigManager.getInstance(context);
            // Stops synchronously in the same order as the AP error path: clear the flag, dispose
            // the scan, clear deviceId.
            configManager.configuring.set(false);
            configManager.disposeScan();
            configManager.deviceId = null;
            ((MethodResult) result).success("");

        } else if (call.method.equals("find_ap")) {
            // The argument is unboxed to int, so a missing value throws before the task is
            // created.
            int num = (int) call.argument("data");
            ConfigManager configManager = ConfigManager.getInstance(context);
            // Unlike the command branches, this task runs on the computation scheduler; its result
            // goes to BleConfigObserver code 0 through the channel, not through result.
            Observable.fromCallable(new ApListTask(configManager, num))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BleConfigObserver(configManager, channel, 0));
            ((MethodResult) result).success("");

        } else if (call.method.equals("get_firmware_version")) {
            String data = (String) call.argument("data");
            // Task code 6 with callback code 8; SdkCallback sends the reply.
            Observable.fromCallable(new DeviceCommandTask(this, data, 6))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SdkCallback((MethodResult) result, 8));

        } else if (call.method.equals("get_device_ip")) {
            String data = (String) call.argument("data");
            // Task code 0 shares callback code 2 with control_command.
            Observable.fromCallable(new DeviceCommandTask(this, data, 0))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SdkCallback((MethodResult) result, 2));


        } else if (call.method.equals("add_devices_to_sdk")) {
            // This call reads the whole argument object as a List instead of a "data" key.
            List devices = (List) call.arguments;
            ConfigManager.getInstance(context).addDevicesToSdk(devices);
            ((MethodResult) result).success("");

        } else if (call.method.equals("remove_device_from_sdk")) {
            String data = (String) call.argument("data");
            ConfigManager configManager = ConfigManager.getInstance(context);
            Logger.info(configManager.tag, "removeDeviceFromSdk device:" + data);
            // The data string is passed to the controller unchanged as the device identifier to
            // remove.
            BLLet.Controller.removeDevice(data);
            ((MethodResult) result).success("");

        } else if (call.method.equals("control_device_reset")) {
            String data = (String) call.argument("data");
            // Task code 1 with callback code 1, the same callback code as query_command.
            Observable.fromCallable(new DeviceCommandTask(this, data, 1))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SdkCallback((MethodResult) result, 1));

        } else if (call.method.equals("upgrade_firmware_version")) {
            String data = (String) call.argument("data");
            // Task code 2 with callback code 0.
            Observable.fromCallable(new DeviceCommandTask(this, data, 2))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SdkCallback((MethodResult) result, 0));

        } else if (call.method.equals("get_location_state")) {
            // Any location mode other than off, including battery-saving modes, counts as on; a
            // missing setting reads as off.
            boolean gpsOpen = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF)
                    != Settings.Secure.LOCATION_MODE_OFF;
            ((MethodResult) result).success(gpsOpen);

        } else if (call.method.equals("get_ble_state")) {

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The default adapter is null on devices without Bluetooth, which is reported as false
            // rather than throwing.
            boolean enabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
            ((MethodResult) result).success(enabled);

        } else {
            ((MethodResult) result).notImplemented();
        }
    }

    /**
     * onAttachedToEngine
     *
     * @param flutterPluginBinding flutterPluginBinding
     */
    @Override
    public final void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Logger.info(tag, "onAttachedToEngine");
        // The channel name must match the one the Dart side uses; the handler is registered before
        // context is set, and calls arrive later through Flutter's messenger.
        channel = new MethodChannel(flutterPluginBinding.binaryMessenger, "blsdk_plugin");
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.applicationContext;
    }

    /**
     * onDetachedFromEngine
     *
     * @param binding binding
     */
    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Unregistering the handler stops further calls; the channel field itself is kept, while
        // context becomes null, so any later getInstance(context) call would receive null.
        channel.setMethodCallHandler(null);
        context = null;
    }

    /**
     * onAttachedToActivity
     *
     * @param binding binding
     */
    @Override
    public final void onAttachedToActivity(ActivityPluginBinding binding) {
        Logger.info(tag, "onAttachedToActivity");
        // This is the only place application is set; it stays null until an activity is attached,
        // and init_ble_config would pass that null on.
        application = ((ActivityHolder) binding).activity.getApplication();
    }

    /**
     * onReattachedToActivityForConfigChanges
     *
     * @param binding binding
     */
    @Override
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Only logs; application keeps the value from the first attach.
        Logger.info(tag, "onReattachedToActivityForConfigChanges");
    }

    /**
     * onDetachedFromActivityForConfigChanges
     */
    @Override
    public final void onDetachedFromActivityForConfigChanges() {
        // Only logs; no state is cleared when the activity is torn down for a configuration
        // change.
        Logger.info(tag, "onDetachedFromActivityForConfigChanges");
    }

    /**
     * onDetachedFromActivity
     */
    @Override
    public final void onDetachedFromActivity() {
        // Only logs; application is not reset, so it keeps referring to the last attached
        // activity's Application.
        Logger.info(tag, "onDetachedFromActivity");
    }
}
