/*
 * Converts between JSON and the global-eyes request and reply objects, each time through a Gson
 * that reads and writes only Expose-annotated fields. fromJsonWithGsonBuilder parses the reply
 * into a tree and maps its head and body into the given response separately. It then reads, from
 * the body, the one list that matches the operation type and sets that list on the body. The
 * response object is filled in place, and nothing is returned.
 */
package cn.sh.sis.globaleyes.utils;

import cn.sh.sis.globaleyes.entity.CityAreaEntity;
import cn.sh.sis.globaleyes.entity.GlobalEyeEntity;
import cn.sh.sis.globaleyes.entity.ProvinceAreaEntity;
import cn.sh.sis.globaleyes.request.ClientRequest;
import cn.sh.sis.globaleyes.response.ClientResponse;
import cn.sh.sis.globaleyes.response.ClientResponseBody;
import cn.sh.sis.globaleyes.response.ClientResponseHead;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Json转换工具类，只转换带Expose标注的字段
 */
public class JsonUtils {

    private static Gson createGson() {
        // A new Gson is built on each call, and fields without Expose are skipped in both
        // directions.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    public static String toJsonWithGsonBuilder(Object object) {
        return createGson().toJson(object);
    }

    /**
     * 将返回的json字符串解析到response中。Body里的列表按请求类型取：省份列表、城市列表或摄像机列表
     *
     * @param jsonString
     * @param response
     * @param operType
     */
    public static void fromJsonWithGsonBuilder(String jsonString, ClientResponse response,
                                               ClientRequest.OperType operType) {
        Gson gson = createGson();
        // Malformed JSON throws JsonSyntaxException, and JSON that is not an object throws
        // IllegalStateException from getAsJsonObject.
        JsonObject root = JsonParser.parseString(jsonString).getAsJsonObject();
        JsonElement head = root.get(ClientResponse.JSON_FIELD_HEAD);
        // A missing head, or a head that is not an object, leaves the response's head as it was.
        if (head != null && head.isJsonObject()) {
            response.setClientResponseHead(gson.fromJson(head, ClientResponseHead.class));
        }
        JsonElement bodyElement = root.get(ClientResponse.JSON_FIELD_BODY);
        // Returning here means the response's body is not set at all, not even to an empty body.
        if (bodyElement == null || !bodyElement.isJsonObject()) {
            return;
        }
        JsonObject body = bodyElement.getAsJsonObject();
        ClientResponseBody responseBody = gson.fromJson(body, ClientResponseBody.class);
        // Only the list for this operation is read from the body; for example, GET_CITY_LIST reads
        // the city list key, and any other operation type leaves the body as Gson mapped it.
        if (operType == ClientRequest.OperType.GET_PROVINCE_LIST) {
            List<ProvinceAreaEntity> list = gson.fromJson(getArray(body, ClientResponse.JSON_FIELD_PROVINCE_LIST),
                    new TypeToken<List<ProvinceAreaEntity>>() {}.getType());
            responseBody.setProvinceList(list);
        } else if (operType == ClientRequest.OperType.GET_CITY_LIST) {
            List<CityAreaEntity> list = gson.fromJson(getArray(body, ClientResponse.JSON_FIELD_CITY_LIST),
                    new TypeToken<List<CityAreaEntity>>() {}.getType());
            responseBody.setCityList(list);
        } else if (operType == ClientRequest.OperType.GET_GEYE_LIST) {
            List<GlobalEyeEntity> list = gson.fromJson(getArray(body, ClientResponse.JSON_FIELD_CAMERA_LIST),
                    new TypeToken<List<GlobalEyeEntity>>() {}.getType());
            responseBody.setGlobalEyeList(list);
        }
        response.setClientResponseBody(responseBody);
    }

    /**
     * 没有该列表时返回空数组，使结果列表为空而不是null
     */
    private static JsonArray getArray(JsonObject body, String name) {
        JsonElement element = body.get(name);
        // A value that is present but is not an array, such as a string, also gives an empty array
        // here rather than a parse failure.
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }
}
