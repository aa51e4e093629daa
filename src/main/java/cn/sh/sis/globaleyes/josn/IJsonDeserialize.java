package cn.sh.sis.globaleyes.josn;

import cn.sh.sis.globaleyes.request.ClientRequest;

/**
 * DeSerialize Interface of JSON processing.
 * 
 */
public interface IJsonDeserialize{
	/**
	 * DeSerialize from a json string.
	 * 
	 * @param json The json string.
	 * @param operType The operation type.
	 */
	public void fromJson(String json, ClientRequest.OperType operType);

}
