package cn.sh.changxing.module.http.entity.base;

/**
 * 空的消息体对象
 */
public class EmptyBody {
}
