package cn.sh.changxing.mobile.mijia.cloud.login;

/**
 * 函数说明：账户模块请求类的公共基类
 **/

public class LoginEx {
}
