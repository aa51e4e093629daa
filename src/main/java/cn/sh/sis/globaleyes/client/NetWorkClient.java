/*
 * Sends a client request to the service and returns the parsed reply. The request is serialized to
 * JSON and posted over HTTP to an endpoint chosen from its operation type. The raw response text
 * is then handed to a new ClientResponse along with that same type.
 */
package cn.sh.sis.globaleyes.client;

import android.util.Log;

import cn.sh.sis.globaleyes.constas.EnvInfo;
import cn.sh.sis.globaleyes.request.ClientRequest;
import cn.sh.sis.globaleyes.response.ClientResponse;
import cn.sh.sis.globaleyes.utils.NetworkUtils;

public class NetWorkClient
{
    private static final String LOG_TAG = "NetWorkClient";

    public ClientResponse execute(ClientRequest req) {
        ClientResponse res = new ClientResponse();

        String request = req.toJson();
        String url = null;
        // Each of the four operation types maps to its own endpoint constant in EnvInfo.
        switch (req.getOperType()) {
            case GET_PROVINCE_LIST:
                url = EnvInfo.GLOBALEYES_PROVINCE_HTTP_URL;
                break;
            case GET_CITY_LIST:
                url = EnvInfo.GLOBALEYES_CITY_HTTP_URL;
                break;
            case GET_GEYE_LIST:
                url = EnvInfo.GLOBALEYES_CAMERA_HTTP_URL;
                break;
            case GET_GEYE_URL:
                url = EnvInfo.GLOBALEYES_CAMERA_URL_HTTP_URL;
                break;
            default:
                Log.i(LOG_TAG, "get url fail " + url);
                break;
        }


        Log.i(LOG_TAG, "request message is " + request);
        String response = NetworkUtils.httpPostRequest(request, url);
        Log.i(LOG_TAG, "response message is " + response);

        // Passing the request's operation type lets the response be read as the matching kind of
        // reply.
        res.fromJson(response, req.getOperType());

        return res;

    }
}
