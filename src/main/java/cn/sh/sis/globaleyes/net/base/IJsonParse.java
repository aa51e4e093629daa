package cn.sh.sis.globaleyes.net.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析接口，需要解析的类必需实现
 */
public interface IJsonParse
{
	/**
	 * 从JsonObject中取出数据进行填充，可能抛出异常
	 * @param jsonObj json对象
	 */
	public void setValueFromJsonObject(JSONObject jsonObj) throws JSONException;
}
