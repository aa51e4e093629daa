/*
 * Response message fields: result, token, channeAddressId, and the ip and port, all kept as
 * strings.
 */
package cn.sh.changxing.module.socketchannel.http;

//响应报文
public class SocketChannelResponseData {
    public String result; //结果
    public String token; //token
    public String channeAddressId;
    public String ip;
    public String port;
}
