package cn.sh.changxing.module.socketchannel;

import cn.sh.changxing.module.socketchannel.http.SocketChannelResponseData;

import java.net.InetSocketAddress;

/**
 * What the message web service hands out on registration: its result (0 is success), the channel
 * id and token for the connect request, and the address of the socket channel.
 */
public class SocketChannelTicket {
	public final Integer result;
	public final Long id;
	public final String token;
	public final InetSocketAddress address;

	/**
	 * Fields the response leaves out stay null; a number that does not parse throws
	 * NumberFormatException.
	 */
	public SocketChannelTicket(SocketChannelResponseData data) {
		// Numbers arrive as strings and are parsed here.
		this.result = data.result == null ? null : Integer.valueOf(data.result);
		this.id = data.channeAddressId == null ? null : Long.valueOf(data.channeAddressId);
		this.token = data.token;
		// The address is set only when both ip and port are present; a port outside 0-65535 throws
		// IllegalArgumentException, and a host name is resolved here.
		this.address = data.ip == null || data.port == null ? null
				: new InetSocketAddress(data.ip, Integer.parseInt(data.port));
	}
}
