/*
 * Gson fills resultCode from the reply's head object; it stays null if the head has no such field.
 */
package cn.sh.sis.globaleyes.response;

import com.google.gson.annotations.Expose;

/**
 * 客户端返回响应的Head部分，结果码为"0"时表示正常返回
 */
public class ClientResponseHead {
    @Expose
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}
