/*
 * Turns objects into JSON and back through one static ObjectMapper shared by every caller,
 * including both Volley requests. The mapper's settings are fixed once, in the static block, so
 * every conversion follows the same rules. Failures come out as IOException or one of its
 * subclasses.
 */
package cn.sh.changxing.module.http.utils;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

/**
 * JSON与对象的相互转换（Jackson）
 */
public class JsonUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		// 服务器追加的字段不影响解析；空的消息头、消息体发送为{}；空值字段不发送
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		MAPPER.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
		// For example, a ResponseHead with only resCode "0" set is written as {"resCode":"0"},
		// with no resMessage key.
		MAPPER.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
	}

	/**
	 * 对象转换为JSON字符串
	 */
	public static String toJson(Object obj) throws JsonGenerationException, JsonMappingException,
			IOException {
		return MAPPER.writeValueAsString(obj);
	}

	/**
	 * JSON字符串转换为指定类的对象
	 */
	public static <T> T fromJson(String json, Class<T> clazz) throws JsonParseException,
			JsonMappingException, IOException {
		return MAPPER.readValue(json, clazz);
	}

	/**
	 * JSON字符串转换为指定类型（含泛型）的对象
	 */
	public static <T> T fromJson(String json, TypeReference<T> type) throws JsonParseException,
			JsonMappingException, IOException {
		// Use this form for generic targets such as List<ResponseHead>, which a Class cannot
		// describe.
		return MAPPER.<T> readValue(json, type);
	}
}
