// Stand-in for the vendor device SDK: a control command {act, params, vals}, sent as its Gson JSON.
package cn.com.broadlink.sdk.param.controller;

import cn.com.broadlink.sdk.data.controller.BLStdData;

import java.util.ArrayList;

public class BLStdControlParam {
    private String act;
    private ArrayList<String> params = new ArrayList<>();
    private ArrayList<ArrayList<BLStdData.Value>> vals = new ArrayList<>();

    public void setAct(String act) {
        this.act = act;
    }

    public ArrayList<String> getParams() {
        return params;
    }

    public ArrayList<ArrayList<BLStdData.Value>> getVals() {
        return vals;
    }
}
