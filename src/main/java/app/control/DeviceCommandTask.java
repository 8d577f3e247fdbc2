/*
 * Runs one device operation per call, picked by taskType, and returns the outcome as a JSON
 * string. Each branch reads the payload, calls BLLet.Controller, and builds a reply with status
 * and msg, plus data when there is something to return. Types 0, 1 and 2 query the IP, reset, and
 * update firmware. Types 3 and 4 send standard control commands built from an object or from a
 * positional array. Type 5 passes raw control strings through sendControlCommand, and any other
 * value queries the firmware version. Parse and SDK exceptions become status objects, but some
 * paths return null instead.
 */
package app.control;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.base.BLBaseResult;
import cn.com.broadlink.base.BLConfigParam;
import cn.com.broadlink.sdk.BLLet;
import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;
import cn.com.broadlink.sdk.result.controller.BLFirmwareVersionResult;
import cn.com.broadlink.sdk.result.controller.BLStdControlResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备命令相关异步任务。
 * 每个 taskType 对应一个设备操作（如 getDeviceIp、resetDevice 等）。
 */
public final class DeviceCommandTask implements Callable {
    /**
     * Chooses the branch in call(). The values 0 through 5 have their own cases, and anything else
     * falls to the firmware-version query.
     */
    public final int taskType;
    /**
     * Only owner.context is used, to fetch the ConfigManager whose tag labels every log line.
     */
    public final BlsdkPlugin owner;

    /**
     * Holds a JSON object string for most task types and a JSON array for type 4. For type 0 it is
     * a plain device id that is never parsed.
     */
    public final String payload;

    public DeviceCommandTask(BlsdkPlugin owner, String payload, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Reads did, sdid, dataStr, command and the camelCase controlParams object from the payload
     * and calls the String-returning dnaControl overload. The SDK string is returned unchanged,
     * with no status wrapper. Only a thrown exception produces the status 1001 object.
     */
    private Object sendControlCommand() {
        ConfigManager ins = ConfigManager.getInstance(this.owner.context);
        String data = this.payload;
        Logger.log(ins.tag, "controlTrans:" + data);
        String resultData = null;
        try {
            JsonObject qdata = JsonParser.parseString(data).getAsJsonObject();
            // did is not checked for JsonNull the way sdid is, so a JSON null did makes
            // getAsString throw, and the catch returns the 1001 reply. A missing did is passed on
            // as null.
            JsonElement didElement = qdata.get("did");
            String did = null;
            if (didElement != null) {
                did = didElement.getAsString();
            }
            JsonElement sdidElement = qdata.get("sdid");
            String sdid = null;
            if (sdidElement != null && !(sdidElement instanceof JsonNull)) {
                sdid = sdidElement.getAsString();
            }
            JsonElement dataStrElement = qdata.get("dataStr");
            String dataStr = null;
            if (dataStrElement != null) {
                dataStr = dataStrElement.getAsString();
            }
            JsonElement commandElement = qdata.get("command");
            String command = null;
            if (commandElement != null) {
                command = commandElement.getAsString();
            }
            Logger.log(ins.tag, "dataStr:"+ dataStr + ", command:"+ command);
            JsonElement controlParamsElement = qdata.get("controlParams");
            Logger.log(ins.tag, "control_params_element:" + controlParamsElement);
            BLConfigParam spaceConfigParam = null;
            // controlParams is used only when it is a JSON object. When it is absent, not an
            // object, or empty, spaceConfigParam stays null. Each value goes through getAsString,
            // so a number such as 5 becomes "5", while a nested object or array throws.
            if (controlParamsElement != null && controlParamsElement instanceof JsonObject) {
                for (Map.Entry<String, JsonElement> entry : controlParamsElement.getAsJsonObject().entrySet()) {
                    if (spaceConfigParam == null) {
                        spaceConfigParam = new BLConfigParam();
                    }
                    spaceConfigParam.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            Logger.log(ins.tag, "controlTrans param did:"+ did + ", sdid:"+ sdid + ", ");
            // dataStr and command go to the SDK as the caller wrote them; no command is built
            // here, unlike case 3.
            String result =
                    BLLet.Controller.dnaControl(did, sdid, dataStr, command, spaceConfigParam);
            String tag = ins.tag;
            String logMessage = "controlTrans result:" + result;
            Logger.log(tag, logMessage);
            return result;
        } catch(Exception ex) {
            Log.e(ins.tag, "send Command error", ex);
            JsonObject resultDataJsonObject = new JsonObject();
            resultDataJsonObject.addProperty("status", 1001);
            resultDataJsonObject.addProperty("msg", "control Command data error");
            resultData = resultDataJsonObject.toString();
        }
         return resultData;
    }

    /**
     * Every branch returns a String or null, never another type. Local variables declared in case
     * 0 (ins, data, resultData, and later tag) are reused by the following cases, which assign
     * them before use.
     */
    @Override
    public final Object call() {
        switch (this.taskType) {
            case 0:
                // The payload is used directly as the device id, with no JSON parsing.
                ConfigManager ins = ConfigManager.getInstance(this.owner.context);

                String data = this.payload;
                String resultData = null;
                // A null or empty payload gets status 1002 and "device is empty", and the SDK is
                // not called.
                if (TextUtils.isEmpty(data)) {
                    JsonObject resultDataJsonObject = new JsonObject();
                    resultDataJsonObject.addProperty("status", 1002);
                    resultDataJsonObject.addProperty("msg", "device is empty");
                    resultData = resultDataJsonObject.toString();
                } else {
                    String deviceIp = BLLet.Controller.queryDeviceIp(data);
                    String msg = "getDeviceIp:" + data + "   " + deviceIp;
                    Logger.log(ins.tag, msg);
                    // Status 0 is reported whatever queryDeviceIp returned. If it returned null,
                    // Gson writes data as JSON null. For example, payload "abc" gives
                    // {"status":0,"msg":"success","data":<ip>}.
                    JsonObject resultDataJsonObject = new JsonObject();
                    resultDataJsonObject.addProperty("status", 0);
                    resultDataJsonObject.addProperty("msg", "success");
                    resultDataJsonObject.addProperty("data", deviceIp);
                    resultData = resultDataJsonObject.toString();
                }
                return resultData;
            case 1:
                // Resets one device. The reset call uses only did, with a null second argument.
                // gateway_id is read but has no effect on the request.
                ins = ConfigManager.getInstance(this.owner.context);
                data = this.payload;
                String tag = ins.tag;
                try {
                    JsonObject qdata = JsonParser.parseString(data).getAsJsonObject();
                    JsonElement gatewayIdElement = qdata.get("gateway_id");
                    JsonElement didElement = qdata.get("did");
                    String gatewayId = null;
                    if (gatewayIdElement != null && !(gatewayIdElement instanceof JsonNull)) {
                        gatewayId = gatewayIdElement.getAsString();
                    }
                    String did = null;
                    if (didElement != null) {
                        did = didElement.getAsString();
                    }
                    // A missing, JSON-empty or empty-string did gets status 1002 "device data
                    // error" without calling the SDK.
                    if (TextUtils.isEmpty(did)) {
                        JsonObject resultDataJsonObject = new JsonObject();
                        resultDataJsonObject.addProperty("status", 1002);
                        resultDataJsonObject.addProperty("msg", "device data error");
                        resultData = resultDataJsonObject.toString();
                    } else {
                        // The whole result is logged through Gson before it is inspected, so a
                        // null result logs as "null".
                        BLBaseResult result = BLLet.Controller.reset(did, null);
                        String logMessage = "resetDevice:"+ did;
                        Logger.log(tag, logMessage + "\n result:"+ new Gson().toJson(result));
                        JsonObject resultDataJsonObject = new JsonObject();
                        // The SDK status and message are copied as they are. A null result is
                        // reported as status 1002 "sdk respond error".
                        if (result != null) {
                            resultDataJsonObject.addProperty("status", result.getStatus());
                            resultDataJsonObject.addProperty("msg", result.getMsg());
                        } else {
                            resultDataJsonObject.addProperty("status", 1002);
                            resultDataJsonObject.addProperty("msg", "sdk respond error");
                        }
                        resultData = resultDataJsonObject.toString();
                    }
                } catch(Exception ex) {
                    // Malformed JSON lands here with the same 1002 "device data error" as a
                    // missing did, so the caller cannot tell the two apart.
                    Log.e(tag, "initBLSDK fail", ex);
                    JsonObject resultDataJsonObject = new JsonObject();
                    resultDataJsonObject.addProperty("status", 1002);
                    resultDataJsonObject.addProperty("msg", "device data error");
                    resultData = resultDataJsonObject.toString();
                }
                return resultData;
            case 2:
                // Starts a firmware update on did from url. Neither field is checked for JsonNull,
                // so a JSON null in either throws and is reported by the catch.
                ins = ConfigManager.getInstance(this.owner.context);
                data = this.payload;
                tag = ins.tag;
                try {
                    JsonObject qdata = JsonParser.parseString(data).getAsJsonObject();
                    JsonElement urlElement = qdata.get("url");
                    JsonElement didElement = qdata.get("did");
                    String url = null;
                    if (urlElement  != null) {
                        url = urlElement .getAsString();
                    }
                    String did = null;
                    if (didElement  != null) {
                        did = didElement .getAsString();
                    }
                    // Both did and url must be non-empty. If either is missing or empty, the reply
                    // is 1002 "device data error" and the SDK is not called.
                    if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(url)) {
                        BLBaseResult result = BLLet.Controller.updateFirmware(did, url);
                        String logMessage = "upgradeFwVersion:" + did + " url:" + url;
                        Logger.log(tag, logMessage + "\n result:" + new Gson().toJson(result));
                        JsonObject resultDataJsonObject = new JsonObject();
                        if (result != null) {
                            resultDataJsonObject.addProperty("status", result.getStatus());
                            resultDataJsonObject.addProperty("msg", result.getMsg());
                        } else {
                            resultDataJsonObject.addProperty("status", 1002);
                            resultDataJsonObject.addProperty("msg", "sdk respond error");
                        }
                        resultData = resultDataJsonObject.toString();
                    } else {
                        JsonObject resultDataJsonObject = new JsonObject();
                        resultDataJsonObject.addProperty("status", 1002);
                        resultDataJsonObject.addProperty("msg", "device data error");
                        resultData = resultDataJsonObject.toString();
                    }
                } catch(Exception ex) {
                    Log.e(tag, "initBLSDK fail", ex);
                    JsonObject resultDataJsonObject = new JsonObject();
                    resultDataJsonObject.addProperty("status", 1002);
                    resultDataJsonObject.addProperty("msg", "device data error");
                    resultData = resultDataJsonObject.toString();
                }
                return resultData;
            case 3:
                // Sends a standard "set" command built from the payload's command object. It
                // targets the device directly, or a sub-device through its gateway, and decodes
                // the returned params and vals into a flat data object.
                ins = ConfigManager.getInstance(this.owner.context);
                data = this.payload;
                tag = ins.tag;
                resultData = null;
                try {
                    JsonObject qdata = JsonParser.parseString(data).getAsJsonObject();
                    JsonElement gatewayIdElement = qdata.get("gateway_id");
                    String gatewayId = null;
                    if (gatewayIdElement != null && !(gatewayIdElement instanceof JsonNull)) {
                        gatewayId = gatewayIdElement.getAsString();
                    }
                    JsonElement didElement = qdata.get("did");
                    String did = null;
                    if (didElement != null) {
                        did = didElement.getAsString();
                    }
                    JsonElement commandElement = qdata.get("command");
                    String commandStr = null;
                    if (commandElement != null) {
                        // Each value is kept as the raw JsonElement, not converted to a Java type,
                        // and handed to ControlParamBuilder. For example, command {"pwr":1} gives
                        // params ["pwr"] and vals holding one list with one Value wrapping that
                        // element. Gson then serializes this to commandStr. An absent or empty
                        // command object leaves commandStr null, and dnaControl is called with
                        // null.
                        HashMap<String, Object> dnaCtrParam = null;
                        for(Map.Entry<String, JsonElement> entry : commandElement.getAsJsonObject().entrySet()) {
                            if (dnaCtrParam == null) {
                                dnaCtrParam = new HashMap();
                            }

                            Object vals = entry.getValue();
                            dnaCtrParam.put(entry.getKey(), vals);
                        }
                        if (dnaCtrParam != null) {
                            BLStdControlParam cmds = ControlParamBuilder.buildControlParam(dnaCtrParam);
                            commandStr = (new Gson()).toJson(cmds);
                        }
                    }
                    // The key here is snake_case control_params, unlike the camelCase
                    // controlParams used by sendControlCommand. A present but non-object value
                    // throws and ends in the 1001 reply.
                    JsonElement controlParamsElement  = qdata.get("control_params");
                    BLConfigParam spaceConfigParam = null;
                    if (controlParamsElement  != null) {
                        for(Map.Entry<String, JsonElement> entry : controlParamsElement.getAsJsonObject().entrySet()) {
                            if (spaceConfigParam == null) {
                                spaceConfigParam = new BLConfigParam();
                            }
                            spaceConfigParam.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                    // 有网关时网关为主设备、did 为子设备，否则 did 直接作为设备
                    String id = null;
                    // For example, {"gateway_id":"G","did":"D"} sends to id "G" with sid "D".
                    // Without gateway_id, or with it set to JSON null, the request goes to id "D"
                    // with a null sid.
                    if (gatewayId == null) {
                        id = did;
                    } else {
                        id = gatewayId;
                    }
                    String sid = null;
                    if (gatewayId == null) {
                        sid = null;
                    } else {
                        sid = did;
                    }
                    Logger.log(tag, "did:"+ id);
                    Logger.log(tag, "sdid:"+ sid);
                    Logger.log(tag, "commandStr:"+ commandStr);
                    // This overload takes the already-serialized command string and returns a
                    // parsed BLStdControlResult, not raw text.
                    BLStdControlResult result =
                            BLLet.Controller.dnaControl(id, sid, commandStr, spaceConfigParam);
                    // When dnaControl returns null, resultData stays null and the method returns
                    // null rather than a status object.
                    if (result != null) {
                        JsonObject resultDataJsonObject = new JsonObject();
                        resultDataJsonObject.addProperty("status", result.getStatus());
                        resultDataJsonObject.addProperty("msg", result.getMsg());
                        BLStdData stdData = result.getData();
                        if (stdData != null) {
                            ArrayList params = stdData.getParams();
                            ArrayList vals = stdData.getVals();
                            // params and vals must both exist and have equal length to be paired
                            // by index. Otherwise the reply holds only status and msg, with no
                            // data.
                            if (params == null || vals == null || params.size() != vals.size()) {
                                resultData = resultDataJsonObject.toString();
                                return resultData;
                            }

                            JsonObject resultJsonObject = new JsonObject();
                            // Each params[i] becomes a key whose value is the first Value in
                            // vals[i]. For example, params ["pwr","temp"] with vals [[1],["26"]]
                            // gives data {"pwr":1,"temp":"26"}. Strings, booleans, characters and
                            // numbers keep their JSON type.
                            for(int i = 0; i < params.size(); ++i) {
                                ArrayList valalsList = (ArrayList)vals.get(i);
                                // Only the first element of each inner list is read. An empty
                                // inner list throws, and the catch turns that into the 1001 reply.
                                BLStdData.Value valObject = (BLStdData.Value)valalsList.get(0);
                                Object valObjects = valObject.getVal();
                                if (valObjects instanceof String) {
                                    resultJsonObject.addProperty((String)params.get(i),
                                            (String)valObjects);
                                } else if (valObjects instanceof Boolean) {
                                    resultJsonObject.add((String)params.get(i),
                                            new JsonPrimitive((Boolean)valObjects));
                                } else if (valObjects instanceof Character) {
                                    resultJsonObject.add((String)params.get(i),
                                            new JsonPrimitive((Character)valObjects));
                                } else if (valObjects instanceof Number) {
                                    resultJsonObject.addProperty((String)params.get(i),
                                            (Number)valObjects);
                                } else {
                                    // Any other value, including null, is stored as its
                                    // String.valueOf text, so a null becomes the string "null".
                                    resultJsonObject.addProperty((String)params.get(i),
                                            String.valueOf(valObjects));
                                }
                            }
                            resultDataJsonObject.add("data", resultJsonObject);
                        }
                        resultData = resultDataJsonObject.toString();
                    }
                } catch(Exception ex) {
                    // Parse, cast or SDK failures all become status 1001 "send Command data
                    // error".
                    Log.e(tag, "send Command error", ex);
                    JsonObject resultDataJsonObject = new JsonObject();
                    resultDataJsonObject.addProperty("status", 1001);
                    resultDataJsonObject.addProperty("msg", "send Command data error");
                    resultData = resultDataJsonObject.toString();
                }
                return resultData;
            case 4:
                // Sends a command string that is already built, taken from a positional JSON
                // array. Here spaceConfigParam is always created, so the SDK gets an empty config,
                // never null, when the object has no entries.
                ins = ConfigManager.getInstance(this.owner.context);
                data = this.payload;
                tag = ins.tag;
                resultData = null;
                try {
                    JsonArray qdata  = JsonParser.parseString(data).getAsJsonArray();
                    List<JsonElement> array = qdata.asList();
                    // 参数顺序：did、sdid、控制参数对象、命令
                    if (array.size() >= 4) {
                        // If the array has fewer than four elements, nothing is sent and
                        // resultData stays null, so null is returned. Extra elements after the
                        // fourth are ignored.
                        String did = array.get(0).getAsString();
                        // A JSON null in the did, sdid or command positions makes getAsString
                        // throw, so a direct-device call cannot pass a null sdid this way. The
                        // catch then reports status 1001.
                        String sdid = array.get(1).getAsString();
                        String command = array.get(3).getAsString();
                        BLConfigParam spaceConfigParam = new BLConfigParam();
                        // Element 2 must be a JSON object, and each of its values must convert
                        // through getAsString.
                        JsonObject qSpaceConfigParam = array.get(2).getAsJsonObject();

                        for(Map.Entry<String, JsonElement> entry : qSpaceConfigParam.entrySet()) {
                            String key = entry.getKey();
                            JsonElement value = entry.getValue();
                            spaceConfigParam.put(key, value.getAsString());
                        }

                        // The command text is passed exactly as given. It is not rebuilt through
                        // ControlParamBuilder as in case 3.
                        BLStdControlResult result = BLLet.Controller.dnaControl(did, sdid, command, spaceConfigParam);
                        if (result != null) {
                            JsonObject resultDataJsonObject = new JsonObject();
                            resultDataJsonObject.addProperty("status", result.getStatus());
                            resultDataJsonObject.addProperty("msg", result.getMsg());
                            BLStdData stdData = result.getData();
                            if (stdData != null) {
                                ArrayList params = stdData.getParams();
                                ArrayList vals = stdData.getVals();
                                // The same pairing rule as in case 3 applies: mismatched or
                                // missing lists return status and msg only.
                                if (params == null || vals == null || params.size() != vals.size()) {
                                    resultData = resultDataJsonObject.toString();
                                    return resultData;
                                }

                                JsonObject resultJsonObject = new JsonObject();
                                for(int i = 0; i < params.size(); ++i) {
                                    ArrayList valalsList = (ArrayList)vals.get(i);
                                    BLStdData.Value valObject = (BLStdData.Value)valalsList.get(0);
                                    Object valObjects = valObject.getVal();
                                    if (valObjects instanceof String) {
                                        resultJsonObject.addProperty((String)params.get(i), (String)valObjects);
                                    } else if (valObjects instanceof Boolean) {
                                        resultJsonObject.add((String)params.get(i), new JsonPrimitive((Boolean)valObjects));
                                    } else if (valObjects instanceof Character) {
                                        resultJsonObject.add((String)params.get(i), new JsonPrimitive((Character)valObjects));
                                    } else if (valObjects instanceof Number) {
                                        resultJsonObject.addProperty((String)params.get(i), (Number)valObjects);
                                    } else {
                                        resultJsonObject.addProperty((String)params.get(i), String.valueOf(valObjects));
                                    }
                                }
                                resultDataJsonObject.add("data", resultJsonObject);
                            }
                            // A null result skips this return and falls through to return null.
                            resultData = resultDataJsonObject.toString();
                            return resultData;
                        }
                    }
                } catch(Exception ex) {
                    // Besides malformed input, an empty inner vals list or a non-String param name
                    // also ends here, as status 1001 "query Command data error".
                    Log.e(tag, "send Command error", ex);
                    JsonObject resultDataJsonObject = new JsonObject();
                    resultDataJsonObject.addProperty("status", 1001);
                    resultDataJsonObject.addProperty("msg", "query Command data error");
                    resultData = resultDataJsonObject.toString();
                }
                return resultData;
            case 5:
                // Type 5 returns the SDK control string itself, not a status wrapper.
                return this.sendControlCommand();
            default:
                // Queries firmware versions using org.json, whose getString throws JSONException
                // for a missing key. Each such exception is caught per field, so a missing
                // gateway_id or did just becomes null.
                ins = ConfigManager.getInstance(this.owner.context);
                data = this.payload;
                tag = ins.tag;
                resultData = null;
                try {
                    String logMessage = "getFirmwareVersionNew_data:"+ data;
                    Logger.log(tag, logMessage);
                    JSONObject qdata = new JSONObject(data);
                    String gatewayId = null;
                    try {
                        gatewayId = qdata.getString("gateway_id");
                        // A value equal to the text "null" is treated the same as a missing key.
                        if (gatewayId.equals("null")) {
                            gatewayId = null;
                        }
                    } catch (JSONException e) {
                        gatewayId = null;
                    }

                    String did = null;
                    try {
                        did = qdata.getString("did");
                        if (did.equals("null")) {
                            did = null;
                        }
                    } catch (JSONException e) {
                        did = null;
                    }

                    // A missing or empty did gets 1002 "device data error" before any SDK call.
                    if (TextUtils.isEmpty(did)) {
                        JsonObject resultDataJsonObject = new JsonObject();
                        resultDataJsonObject.addProperty("status", 1002);
                        resultDataJsonObject.addProperty("msg", "device data error");
                        resultData = resultDataJsonObject.toString();
                    } else {
                        BLFirmwareVersionResult versionResult;
                        // Without a gateway the device is queried directly. With one, the
                        // sub-device version is queried through the gateway, with a null third
                        // argument.
                        if (TextUtils.isEmpty(gatewayId)) {
                            versionResult = BLLet.Controller.queryFirmwareVersion(did);
                        } else {
                            versionResult = BLLet.Controller.devSubDevVersion(gatewayId,did,null);
                        }
                        Logger.log(tag, "getFirmwareVersion---:"+ did + "   " + new Gson().toJson(versionResult));

                        // A null versionResult leaves resultData null, so the method returns null.
                        if (versionResult != null) {
                            JsonObject resultDataJsonObject = new JsonObject();
                            resultDataJsonObject.addProperty("status", versionResult.getStatus());
                            resultDataJsonObject.addProperty("msg", versionResult.getMsg());
                            // On success the version appears twice, at the top level and inside
                            // data. For example, version "v1" gives
                            // {"status":..,"msg":..,"version":"v1","data":{"version":"v1"}}. On
                            // failure only status and msg are sent.
                            if (versionResult.succeed()) {
                                String version = versionResult.getVersion();
                                resultDataJsonObject.addProperty("version", version);
                                JsonObject resultJsonObject = new JsonObject();
                                resultJsonObject.addProperty("version", version);
                                resultDataJsonObject.add("data", resultJsonObject);
                            }
                            Logger.log(tag, "resultData" + resultDataJsonObject);
                            resultData = resultDataJsonObject.toString();
                        }
                    }
                } catch (Exception ex) {
                    // Failures here are reported as 1002 "device data error", the same reply as a
                    // missing did.
                    Log.e(tag, "initBLSDK fail", ex);
                    JsonObject resultDataJsonObject = new JsonObject();
                    resultDataJsonObject.addProperty("status", 1002);
                    resultDataJsonObject.addProperty("msg", "device data error");
                    resultData = resultDataJsonObject.toString();
                }

                return resultData;
        }
    }
}
