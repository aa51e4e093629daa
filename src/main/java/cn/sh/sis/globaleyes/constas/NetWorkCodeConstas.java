/*
 * Holds the success code as the string "0", so it is matched as text rather than as a number.
 */
package cn.sh.sis.globaleyes.constas;

public class NetWorkCodeConstas
{
	/**
	 * HTTP操作返回码
	 */
	public final static String HTTP_RESPONSE_OK = "0"; // Http/udp正常返回
}
