package cn.sh.changxing.module.socketchannel;

/**
 * How a connect or a send ended, as the adapter translates the server's response codes.
 */
public enum SocketChannelResultCode {
	SUCCESS,

	/**
	 * The server refused the connection: not connected, wrong connect request or channel id.
	 */
	FAILURE_CONNECTION,

	/**
	 * The server failed on its side (database update or query).
	 */
	FAILURE_SERVER,

	/**
	 * The ending when the result fits none of the values above.
	 */
	FAILURE_UNKNOWN
}
