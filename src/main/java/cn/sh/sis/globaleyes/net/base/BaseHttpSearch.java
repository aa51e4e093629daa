/*
 * Runs one blocking HTTP request against mUrlPath and appends the UTF-8 response body to a
 * caller's buffer, reporting progress and failures through HttpListener callbacks. Subclasses pick
 * the method and headers by overriding setRequestMethod and setRequestProperty, which httpSearch
 * calls after opening the connection and before connecting. mStatus is shared between httpSearch
 * and cancelConnect: a cancel makes it nonzero, which ends the read loop. getFinalUrl also builds
 * signed URLs by appending a URL-safe Base64 HMAC-SHA1 of the query string.
 */
package cn.sh.sis.globaleyes.net.base;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Http查询基类。 既支持body里有参数的post，也支持参数在url中的get，最通用的http查询方法
 */
public abstract class BaseHttpSearch
{
	/**
	 * 查询过程的常量
	 */
	public static final int HTTP_INIT = 0;
	/**
	 * httpSearch writes HTTP_RECVDATA (5) and HTTP_RECVOK (6) into mDownloadStatus during the read
	 * phase.
	 */
	public static final int HTTP_CONNPRE = 1;
	public static final int HTTP_CONNING = 2;
	public static final int HTTP_CONNOK = 3;
	public static final int HTTP_SENDDATA = 4;
	public static final int HTTP_RECVDATA = 5;
	public static final int HTTP_RECVOK = 6;
	
	/**
	 * mStatus ends as DOWN_OK after a finished read, DOWN_FAIL after a non-200 reply or any
	 * exception, and DOWN_CANCEL after cancelConnect.
	 */
	public static final int DOWN_INIT = 0;
	public static final int DOWN_OK = 1;
	public static final int DOWN_FAIL = 2;
	public static final int DOWN_CANCEL = 3;
	
	/**
	 * 编码类型
	 */
	public static final String CHARSET_UTF8 = "UTF-8";
	
	/**
	 * 请求方法
	 */
    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_GET = "GET";
    
    /**
     * 请求属性字段值
     */
    public static final String REQUEST_PROPERTY_FIELD_TOKEN = "token";
    public static final String REQUEST_PROPERTY_FIELD_TID = "tid";
    
	/**
	 * 日志标记
	 */
	protected final String LOG_TAG = this.getClass().getSimpleName();

	/**
	 * 查询url
	 */
	protected String mUrlPath;
	/**
	 * Kept as a field so that cancelConnect can disconnect the request while httpSearch is still
	 * reading.
	 */
	private HttpURLConnection mConnect = null;

	/**
	 * May be null; every callback site checks it first.
	 */
	protected HttpListener mListener = null;	// 回调接口
	protected JsonParse mJsonParse;				// json解析

	public interface HttpListener // 事件监听接口
	{
		void OnFinish();
		void OnError(String msg);
		void OnInfo(String msg);
	}

	public void setListener(HttpListener listener)
	{
		this.mListener = listener;
	}

	protected JsonParse getJsonParse()
	{
		return mJsonParse;
	}

	/* 其它参数 */
	protected int mContentLength = 0; // 数据大小
	protected int mResponseCode = 0;  // 服务端响应码
	protected int mDownloadStatus = 0;// 查询状态
	/**
	 * 0 means the search is still running; any nonzero value stops the read loop.
	 */
	protected int mStatus = 0;        // 配置 - 查询进度状态

	/**
	 * Milliseconds, passed unchanged to HttpURLConnection on each search.
	 */
	protected int mConnectTimeout = 5000;
	protected int mReadTimeout = 5000;

	/**
	 * 构造函数，输入参数JsonParse对象
	 * 
	 * @param jsonParse
	 *            解析类
	 */
	BaseHttpSearch(JsonParse jsonParse)
	{
		mJsonParse = jsonParse;
		mUrlPath = null;
	}
	
	public BaseHttpSearch()
	{
		this(new JsonParse());
	}

	/**
	 * 初始化 配置 - 状态 - 其它参数
	 */
	protected void init()
	{
		// Resetting mStatus matters: a DOWN_CANCEL or DOWN_FAIL left by the previous search would
		// otherwise stop the new read loop immediately.
		mConnect = null;
		mContentLength = 0;
		mResponseCode = 0;
		mDownloadStatus = 0;
		mStatus = 0;
	}

	/**
	 * 执行查询，结果通过监听接口通知。
	 * outputBuffer: 返回的查询结果,这结果是下载的原始数据。
	 */
	public void httpSearch(StringBuffer outputBuffer)
	{
		try
		{
			init();
			mDownloadStatus = DOWN_OK;

			// Any exception from a missing or malformed mUrlPath lands in the catch blocks below
			// and is reported through OnError.
			URL url = new URL(mUrlPath);
			mConnect = (HttpURLConnection) url.openConnection();

			// Both hooks run before connect, because method and headers cannot be changed once the
			// connection is open.
			setRequestMethod(mConnect);
			mConnect.setConnectTimeout(mConnectTimeout);
			mConnect.setReadTimeout(mReadTimeout);
			mConnect.setDoOutput(true);
			
			setRequestProperty(mConnect);

			Log.d(LOG_TAG, "begin connect");

			mDownloadStatus = DOWN_FAIL;
			mConnect.connect();
			// Blocks until the status line arrives or the read timeout expires.
			mResponseCode = mConnect.getResponseCode();
			mDownloadStatus = DOWN_CANCEL;

			// Only 200 counts as success; a 204 or a 301, for example, takes the error branch.
			if (mResponseCode == 200)
			{
				// Returns -1 when the server sends no Content-Length header; the value is only
				// reported, not used to size the buffer.
				mContentLength = mConnect.getContentLength();
				if (mListener != null)
				{
					mListener.OnInfo("contentLength = " + mContentLength);
				}
				mDownloadStatus = HTTP_RECVDATA;

				BufferedReader br = new BufferedReader(new InputStreamReader(mConnect.getInputStream(), CHARSET_UTF8));
				
				int readLen;				// 读取长度
				char[] buffer = new char[10*1024];

				// Ends at end of stream or once mStatus turns nonzero; the read happens before the
				// status test, so a chunk read just as a cancel arrives is dropped.
				while (((readLen = br.read(buffer)) > 0) 
						&& (mStatus == 0))
				{
					outputBuffer.append(buffer, 0, readLen);
				}
				br.close();

				mDownloadStatus = HTTP_RECVOK;

				// Keeps DOWN_CANCEL if a cancel stopped the loop. If the disconnect made read
				// throw instead, control goes to the catch blocks and mStatus becomes DOWN_FAIL.
				if (mStatus == 0)
				{
					mStatus = DOWN_OK;
				}
				
				if (mListener != null)
				{
					mListener.OnFinish();
				}
			}
			else
			{
				mStatus = DOWN_FAIL;
				if (mListener != null)
				{
					mListener.OnError("responCode = " + mResponseCode);
				}
			}
		}
		catch (UnknownHostException e)
		{
			// -1 marks a failure with no HTTP status, distinct from any real response code.
			mResponseCode = -1;
			mStatus = DOWN_FAIL;
			if (mListener != null)
			{
				mListener.OnError("UnknownHostException:" + e.toString());
			}
			Log.i(LOG_TAG, e.toString());
		}
		catch (SocketTimeoutException e)
		{
			mResponseCode = -1;
			mStatus = DOWN_FAIL;
			if (mListener != null)
			{
				mListener.OnError("SocketTimeoutException:" + e.toString());
			}
			Log.i(LOG_TAG, e.toString());
		}
		catch (Exception e)
		{
			mResponseCode = -1;
			mStatus = DOWN_FAIL;
			if (mListener != null)
			{
				mListener.OnError("Exception:" + e.getClass().toString() +"--" + e.toString());
			}
			Log.i(LOG_TAG, e.toString());
		}
		finally
		{
			Log.d(LOG_TAG, "connect end");
			// Runs on every path, so the connection is released after success, error or cancel.
			if (mConnect != null)
			{
				mConnect.disconnect();
			}
		}
	}
	
	// 设置请求方法，默认为POST
	protected void setRequestMethod(HttpURLConnection connect) throws ProtocolException
	{
		// Subclasses override this to send REQUEST_METHOD_GET instead.
		connect.setRequestMethod(REQUEST_METHOD_POST);
	}
	// 添加请求的属性
	protected void setRequestProperty(URLConnection urlConnection) throws IOException {
	}

	/**
	 * 取消本次查询
	 */
	public void cancelConnect()
	{
		// mConnect is null before the first search and right after init, so cancel then only sets
		// the flag.
		if (mConnect != null)
		{
			mConnect.disconnect();
		}
		mStatus = DOWN_CANCEL;
	}
	
	/*
	 * getter 和 setter
	 */
	
	public int getConnectTimeout()
	{
		return mConnectTimeout;
	}

	/**
	 * 设置连接超时时间
	 * @param connectTimeout
	 */
	public void setConnectTimeout(int connectTimeout)
	{
		mConnectTimeout = connectTimeout;
	}

	public int getReadTimeout()
	{
		return mReadTimeout;
	}

	public void setReadTimeout(int readTimeout)
	{
		mReadTimeout = readTimeout;
	}

	public int getDownloadStatus()
	{
		return mDownloadStatus;
	}

	public int getStatus()
	{
		return mStatus;
	}
	
	/*
	 * HttpConnection中的内容
	 */

	/**
	 * 得到最终的url，带参数
	 * @param url 基础url
	 * @param queryStr 查询字符串
	 * @param key 安全码密钥
	 * @return 最终的url
	 */
	public String getFinalUrl(String url, String queryStr, String key)
	{
		// With an empty query no signature is made: url "u?" and queryStr "" give "u?&key=". With
		// queryStr "a=1" the result is "u?a=1&key=" plus the signature.
		String keyValue = "";
		if (queryStr != null && queryStr.length() > 0)
		{
			keyValue = encodeHmacSha1(key, queryStr);
		}
		return new StringBuilder(String.valueOf(url)).append(queryStr).append("&key=").append(keyValue).toString();
	}

	/**
	 * 生成数字签名（根据安全码密钥和查询字符串）
	 * @param key 密钥
	 * @param datas 数据，查询字符串
	 * @return 返回编码字符串
	 */
	private String encodeHmacSha1(String key, String datas)
	{
		String result = "";
		try
		{
			// The key is Base64 text; its decoded bytes are the HMAC key (flag 0 is
			// Base64.DEFAULT).
			byte[] trueKey = Base64.decode(key.getBytes(CHARSET_UTF8), 0);
			SecretKeySpec secretKey = new SecretKeySpec(trueKey, "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(secretKey);
			result = Base64.encodeToString(mac.doFinal(datas.getBytes(CHARSET_UTF8)), Base64.NO_WRAP);
			// Swaps to the URL-safe alphabet; '=' padding stays. A 20-byte SHA1 MAC gives 28
			// characters ending in one '='.
			result = result.replace("+", "-").replace("/", "_");
		}
		catch (Exception e)
		{
			// On any failure the signature is "", so the URL ends in "&key=".
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 编码一个url字符串
	 * @param urlStr 要编码的字符串
	 * @return	原字符串编码之后的字符串
	 */
	public static String urlEncode(String urlStr)
	{
		String result = "";
		try
		{
			// URLEncoder turns spaces into '+'; BaseRequest.urlEncode then rewrites those as %20.
			result = URLEncoder.encode(urlStr, CHARSET_UTF8);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 添加请求的属性
	 */
	protected void setRequestProperty(URLConnection connect, String field, String value)
	{
		// A null value leaves the header out entirely instead of sending it empty.
		if (value != null)
		{
			connect.setRequestProperty(field, value);
		}
	}
	
	/**
	 * 解析返回信息至结果对象中
	 * @param resultStr 返回数据
	 * @param result 结果对象
	 */
	protected abstract void convertResult(String resultStr, Object result);
}
