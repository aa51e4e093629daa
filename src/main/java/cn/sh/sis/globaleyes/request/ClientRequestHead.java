package cn.sh.sis.globaleyes.request;

/**
 * 客户端请求的Head部分，继承于公共请求的Head部分
 */
public class ClientRequestHead extends CommonRequestHead {

}
