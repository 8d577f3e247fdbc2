// Stand-in for the vendor device SDK: parameter names and their values (vals at the same index as params).
package cn.com.broadlink.sdk.data.controller;

import java.util.ArrayList;

public class BLStdData {
    private ArrayList<String> params = new ArrayList<>();
    private ArrayList<ArrayList<Value>> vals = new ArrayList<>();

    public ArrayList<String> getParams() {
        return params;
    }

    public ArrayList<ArrayList<Value>> getVals() {
        return vals;
    }

    public static class Value {
        private Object val;

        public Value() {
        }

        public void setVal(Object val) {
            this.val = val;
        }

        public Object getVal() {
            return val;
        }
    }
}
