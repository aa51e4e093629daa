/*
 * Request message holding one body with user, program, version, send time, signature string and
 * key fields.
 */
package cn.sh.changxing.module.socketchannel.http;

//请求报文
public class SocketChannelRequestData {
    public SocketChannelRequestDataBody body;
}
