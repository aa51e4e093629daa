/*
 * Outgoing ECHO_OUT alive check; each instance draws a new serial from the shared counter.
 */
package cn.sh.changxing.module.socketchannel.message;

public class SocketAliveOutCheck extends SocketAliveCheck {

	public SocketAliveOutCheck() {
		super(SocketAliveCheck.AliveCheckType.ECHO_OUT);
	}

}
