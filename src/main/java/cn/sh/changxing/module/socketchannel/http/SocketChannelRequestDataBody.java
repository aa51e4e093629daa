package cn.sh.changxing.module.socketchannel.http;

/**
 * Every value, including the send time, is carried as a string.
 */
public class SocketChannelRequestDataBody {
    public String UserID; //用户UserID
    public String ProgramID; //程序ID
    public String version; //程序版本号
    public String sendTime; //发送时间
    public String MD5Str; //签名字符串
    public String key; //密钥
}
