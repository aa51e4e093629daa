/*
 * Receives a server reply as a head and a body parsed from JSON. A caller creates an empty
 * response, whose head and body are already allocated, then calls fromJson with the reply text and
 * the operation type of the request that produced it. Parse errors are printed and swallowed
 * rather than thrown.
 */
package cn.sh.sis.globaleyes.response;

import cn.sh.sis.globaleyes.josn.IJsonDeserialize;
import cn.sh.sis.globaleyes.request.ClientRequest;
import cn.sh.sis.globaleyes.utils.JsonUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientResponse implements IJsonDeserialize {
    public static final String JSON_FIELD_HEAD = "head";
    public static final String JSON_FIELD_BODY = "body";
    public static final String JSON_FIELD_PROVINCE_LIST = "provinceList";
    public static final String JSON_FIELD_CITY_LIST = "cityList";
    public static final String JSON_FIELD_CAMERA_LIST = "cameraList";

    @Expose
    @SerializedName(JSON_FIELD_HEAD)
    public ClientResponseHead clientResponseHead;
    @Expose
    @SerializedName(JSON_FIELD_BODY)
    public ClientResponseBody clientResponseBody;

    /**
     * Head and body start allocated, so getters return objects even when parsing fails before
     * replacing them.
     */
    public ClientResponse() {
        clientResponseHead = new ClientResponseHead();
        clientResponseBody = new ClientResponseBody();
    }

    @Override
    public void fromJson(final String jsonString, final ClientRequest.OperType operType) {
        try {
            // Exceptions do not propagate to the caller; after a failure this object keeps
            // whatever was set before the error.
            JsonUtils.fromJsonWithGsonBuilder(jsonString, this, operType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ClientResponseHead getClientResponseHead() {
        return clientResponseHead;
    }

    public void setClientResponseHead(ClientResponseHead clientResponseHead) {
        this.clientResponseHead = clientResponseHead;
    }

    public ClientResponseBody getClientResponseBody() {
        return clientResponseBody;
    }

    public void setClientResponseBody(ClientResponseBody clientResponseBody) {
        this.clientResponseBody = clientResponseBody;
    }
}
