/*
 * deviceType is a primitive int, so it is always written, as 0 when never set, while tid and token
 * are left out while null.
 */
package cn.sh.sis.globaleyes.request;

import com.google.gson.annotations.Expose;

/**
 * 公共请求的Head部分：终端标志、安全码和终端类型，由SysInfoUtils.initClientRequestHead填写
 */
public class CommonRequestHead {
    @Expose
    private String tid;
    @Expose
    private String token;
    @Expose
    private int deviceType;

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
