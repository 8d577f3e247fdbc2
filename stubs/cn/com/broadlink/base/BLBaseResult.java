// Stand-in for the vendor device SDK: status and message of an SDK call (0 is success).
package cn.com.broadlink.base;

public class BLBaseResult {
    private int status;
    private String msg;

    public BLBaseResult(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public boolean succeed() {
        return status == 0;
    }
}
