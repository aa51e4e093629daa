package cn.sh.changxing.module.http.entity.request;

/**
 * 请求头部的基础对象 <br/>
 */
public class RequestHead {
}
