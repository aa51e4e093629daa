/*
 * Holds the account module's shared codes. The string "0" is the success code that each of these
 * requests compares against the reply head. The integer outcome codes run from -1, a failed server
 * exchange, up to 6, with one code for each operation.
 */
package cn.sh.changxing.mobile.mijia.cloud.login;

/**
 * 说明:登录错误信息常量定义
 **/

public class LoginCodeConstants {

    // 服务器通用成功应答代码
    public static final String COMMON_SUCCESS = "0";

    // 登录模块服务器响应结果枚举变量
    public static final int TSP_CONNECT_FAIL = -1; // 服务器交互失败
    public static final int TSP_CONNECT_CHECK_ACCOUNT_NAME_SUCCESS = 1; // 账号名查询成功
    public static final int TSP_CONNECT_REGISTER_ACCOUT_SUCCESS = 2; // 注册成功
    public static final int TSP_CONNECT_ACCOUT_LOGIN_SUCCESS = 3; // 登录成功
    public static final int TSP_CONNECT_GET_USER_BIND_INFO_SUCCESS = 4; // 获取用户绑定信息成功
    public static final int TSP_CONNECT_GET_VERIFY_CODE_SUCCESS = 5; // 获取验证码成功
    public static final int TSP_CONNECT_CHECK_VERIFY_CODE_SUCCESS = 6; // 校验验证码成功

}
