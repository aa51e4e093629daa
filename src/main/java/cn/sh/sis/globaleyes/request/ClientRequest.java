/*
 * Builds the head-and-body request sent to the server for one of four lookups, fixed at
 * construction by the operation type. Callers create it with an OperType, and refreshRequestData
 * then fills the head from the access token and puts the receiver id into the body field that the
 * type uses. toJson serializes the head and body fields held by the Gson base class.
 */
package cn.sh.sis.globaleyes.request;

import android.util.Log;

import cn.sh.sis.globaleyes.josn.IJsonSerialize;
import cn.sh.sis.globaleyes.utils.JsonUtils;
import cn.sh.sis.globaleyes.utils.SysInfoUtils;

/**
 * 客户端请求对象
 */
public class ClientRequest extends ClientRequestGson implements IJsonSerialize {
    private final String LOG_TAG = ClientRequest.class.getSimpleName();

    /**
     * Set once in the constructor; it decides which body field setBodyUpdateData writes.
     */
    private OperType mOperType;

    public ClientRequest(OperType operType) {
        // Head and body are allocated here, so callers can fill them right after construction
        // without calling refreshRequestData.
        clientRequestHead = new ClientRequestHead();
        clientRequestBody = new ClientRequestBody();
        mOperType = operType;
    }

    /**
     * 刷新请求对象
     *
     * @param accessToken
     * @param recv        接收方，如省份ID
     */
    public void refreshRequestData(final String accessToken, final String recv) {
        SysInfoUtils.initClientRequestHead(clientRequestHead, accessToken);
        setBodyUpdateData(recv);
    }

    /**
     * 设置Body里不同的数据
     *
     * @param recv
     */
    private void setBodyUpdateData(final String recv) {
        if (mOperType != null) {
            // A province list needs no receiver id, so this case leaves the body unchanged;
            // GET_CITY_LIST with recv "31" sets the province id to "31".
            if (mOperType == OperType.GET_PROVINCE_LIST) {
            } else if (mOperType == OperType.GET_CITY_LIST) {
                clientRequestBody.setProvinceId(recv);
            } else if (mOperType == OperType.GET_GEYE_LIST) {
                clientRequestBody.setCityID(recv);
            } else if (mOperType == OperType.GET_GEYE_URL) {
                clientRequestBody.setCameraID(recv);
            } else {
                Log.e(LOG_TAG, "OpearCode is not GlobalEyes...");
            }
        }
    }

    /**
     * 将当前对象转化成json字符串，主要用于客户端网络请求
     */
    @Override
    public String toJson() {
        String jsonString = null;
        try {
            // On any serialization error the trace is printed and null is returned, so callers
            // must check the result for null.
            jsonString = JsonUtils.toJsonWithGsonBuilder(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonString;
    }

    public OperType getOperType() {
        return mOperType;
    }

    public enum OperType {
        GET_PROVINCE_LIST, GET_CITY_LIST, GET_GEYE_LIST, GET_GEYE_URL
    }
}
