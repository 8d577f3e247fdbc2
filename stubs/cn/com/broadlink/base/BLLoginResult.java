// Stand-in for the vendor device SDK: the user id and session handed to the login listener.
package cn.com.broadlink.base;

public class BLLoginResult {
    private String userid;
    private String loginsession;

    public BLLoginResult() {
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setLoginsession(String loginsession) {
        this.loginsession = loginsession;
    }
}
