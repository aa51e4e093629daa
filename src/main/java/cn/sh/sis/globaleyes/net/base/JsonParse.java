/*
 * Parses a JSON text's top-level value and hands it to the result object's setValueFromJsonObject.
 */
package cn.sh.sis.globaleyes.net.base;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Json解析类
 */
public class JsonParse
{
	/**
	 * 将进来的json字符串封装到对象BaseResultObject中
	 * @param jsonStr json字符串
	 * @param result 结果对象
	 * @throws JSONException 
	 */
	public void convertToResult(String jsonStr, BaseResultObject result) throws JSONException
	{
		// 如果json字符串为空，则直接返回。
		if (jsonStr == null || jsonStr.trim().length() == 0)
		{
			// Null or blank input leaves the result untouched and throws nothing.
			return;
		}

		try
		{
			// A top-level array fails this cast with ClassCastException, which the catch below
			// does not handle.
			JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
			result.setValueFromJsonObject(jsonObj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Rethrown after logging so the caller sees the parse failure.
			throw e;
		}
	}
	
	public static void main(String[] args)
	{
		JsonParse parse = new JsonParse();
		parse.test();
	}
	
	/**
	 * 测试函数
	 */
	public void test()
	{
	}

}
