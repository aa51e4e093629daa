package cn.sh.sis.globaleyes.net.base;

/**
 * 请求结构基类。
 */
public abstract class BaseRequest
{
	protected String mFirstUrl; // 第一个url字符串
	protected String mTid;		// 终端标志，移动设备唯一识别码
	protected String mToken;	// 安全码，由移动设备与服务器约定生成。服务端用该参数验证查询请求的合法性，非法的查询不进行响应

	public static final String OUTPUT_TYPE_XML = "xml";
	public static final String OUTPUT_TYPE_JSON = "json";

	/**
	 * 构造函数
	 */
	public BaseRequest()
	{
	}

	/**
	 * 得到一个拼接好的查询字符串
	 * @return
	 */
	public abstract String getQueryString();
	
	public String getFirstUrl()
	{
		return mFirstUrl;
	}

	public String getTid()
	{
		return mTid;
	}

	public String getToken()
	{
		return mToken;
	}

	/**
	 * 添加查询字符串，形如"&名称=值"。
	 * @param nameStr 参数名称
	 * @param parameter 参数值
	 * @param needConvert 是否需要编码
	 * @param parameterArray 拼接结果的缓冲区
	 * @return 是否添加了
	 */
	protected boolean addQueryString(String nameStr, Object parameter, boolean needConvert, StringBuffer parameterArray)
	{
		boolean isAdded = false;
		if (parameter != null)
		{
			String p = parameter.toString();
			p = urlEncode(p, needConvert);
			parameterArray.append("&" + nameStr + "=" + p);
			isAdded = true;
		}
		return isAdded;
	}

	/**
	 * 对输入字符串进行编码。也可以改写成自己需要的编码约定
	 * @param val 要编码的字符串
	 * @param needConvert 是否需要编码
	 * @return 编码之后的字符串
	 */
	protected String urlEncode(String val, boolean needConvert)
	{
		String resultStr = val;
		if (needConvert)
		{
			// Spaces are sent as %20 rather than the "+" that URLEncoder gives.
			resultStr = BaseHttpSearch.urlEncode(val).replace("+", "%20");
		}
		return resultStr;
	}
}
