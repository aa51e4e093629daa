package cn.sh.changxing.module.http.entity.response.body;

/**
 * 返回的实体内容基类
 * 
 */
public class BaseResponseBody {
}
