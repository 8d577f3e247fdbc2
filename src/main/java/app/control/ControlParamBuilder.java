/*
 * Turns a flat map of parameter names to values into a standard control request whose act is
 * "set". Each key is appended to params and its value, wrapped in one Value, is appended to vals
 * as a one-element list, so the two lists stay index-aligned.
 */
package app.control;

import cn.com.broadlink.sdk.data.controller.BLStdData;
import cn.com.broadlink.sdk.param.controller.BLStdControlParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 将普通 Map<String, Object> 转换为 BLStdControlParam（act 为 "set"）。
 */
public abstract class ControlParamBuilder {
    public ControlParamBuilder() {
    }

    /**
     * Entries come out in HashMap iteration order, not insertion order. A non-String key fails the
     * cast. An empty map gives empty params and vals.
     */
    public static BLStdControlParam buildControlParam(HashMap dnaCtrParam) {
        BLStdControlParam control = new BLStdControlParam();
        control.setAct("set");
        Iterator iterator = dnaCtrParam.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry dnaParam = (Map.Entry) iterator.next();
            String dnaCtr = (String) dnaParam.getKey();
            ArrayList list = new ArrayList();
            Object dnaValue = dnaParam.getValue();
            control.getParams().add(dnaCtr);
            BLStdData.Value value = new BLStdData.Value();
            value.setVal(dnaValue);
            list.add(value);
            control.getVals().add(list);
        }
        return control;
    }
}
