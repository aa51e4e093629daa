/*
 * Stamps a CommonRequestHead with this device's identity before a request; only the terminal id,
 * token and device type are written.
 */
package cn.sh.sis.globaleyes.utils;

import cn.sh.sis.globaleyes.constas.EnvInfo;
import cn.sh.sis.globaleyes.constas.GlobalEyeConstants;
import cn.sh.sis.globaleyes.request.CommonRequestHead;

/**
 * 终端信息工具类
 */
public class SysInfoUtils {

    /**
     * 填写请求Head：终端标志取EnvInfo中的设备ID，安全码为传入的访问令牌，终端类型为Android
     *
     * @param head
     * @param accessToken
     */
    public static void initClientRequestHead(CommonRequestHead head, String accessToken) {
        // The device id is read from the EnvInfo singleton at each call; a null head throws
        // NullPointerException.
        head.setTid(EnvInfo.getInstance().getDeviceId());
        head.setToken(accessToken);
        head.setDeviceType(GlobalEyeConstants.DeviceType.ANDROID.getOriginal());
    }
}
