/*
 * Holds the head and body that client requests serialize under the JSON keys "head" and "body".
 * Subclasses create the two parts and fill them.
 */
package cn.sh.sis.globaleyes.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用于Gson包装请求类
 */
public abstract class ClientRequestGson {
    public static final String JSON_FIELD_HEAD = "head";
    public static final String JSON_FIELD_BODY = "body";

    /**
     * Expose marks the field for Gson builders that require the annotation, and SerializedName
     * maps it to the "head" key.
     */
    @Expose
    @SerializedName(JSON_FIELD_HEAD)
    protected ClientRequestHead clientRequestHead;
    @Expose
    @SerializedName(JSON_FIELD_BODY)
    protected ClientRequestBody clientRequestBody;

    public ClientRequestHead getClientRequestHead() {
        return clientRequestHead;
    }

    public void setClientRequestHead(ClientRequestHead clientRequestHead) {
        this.clientRequestHead = clientRequestHead;
    }

    public ClientRequestBody getClientRequestBody() {
        return clientRequestBody;
    }

    public void setClientRequestBody(ClientRequestBody clientRequestBody) {
        this.clientRequestBody = clientRequestBody;
    }
}
