/*
 * Posts a request object as a JSON body through Volley and turns the reply back into a typed
 * object with Jackson. The constructor serializes the request up front, and Volley later hands the
 * raw reply to parseNetworkResponse.
 */
package cn.sh.changxing.module.socketchannel.http;

import cn.sh.changxing.module.http.utils.JsonUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;

public class SocketChannelJSONRequest<RSD> extends JsonRequest<RSD> {

    /**
     * Holds the full generic type, such as a List of a bean, so parsing can rebuild it despite
     * type erasure.
     */
    protected final TypeReference<RSD> responseType;

    public <RQD> SocketChannelJSONRequest(final String url, final RQD requestData, final TypeReference<RSD> responseType, final Response.Listener<RSD> successListener, final Response.ErrorListener errorListener) throws IOException {
        // Serialization happens here, so an IOException stops construction before the request can
        // be queued.
        super(Request.Method.POST, url, JsonUtils.toJson(requestData), successListener, errorListener);
        this.responseType = responseType;
    }

    @Override
    protected Response<RSD> parseNetworkResponse(final NetworkResponse networkResponse) {
        Response<RSD> response;
        try {
            // Decodes with the charset named in the response headers.
            String jsonString = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
            response = Response.success(JsonUtils.fromJson(jsonString, this.responseType), HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (IOException e) {
            // A JSON parse failure goes to the error listener as a ParseError instead of being
            // thrown.
            response = Response.error(new ParseError(e));
        }
        return response;
    }
}
