/*
 * 替身：百度 LBS 鉴权的 com.baidu.lbsapi.auth.LBSAuthManagerListener（该 SDK 无法从任何仓库获得）。
 * 鉴权结果的监听器：status 为 0 表示通过。
 */
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {

    void onAuthResult(int status, String msg);
}
