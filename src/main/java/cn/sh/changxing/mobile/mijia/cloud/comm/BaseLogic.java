package cn.sh.changxing.mobile.mijia.cloud.comm;

/**
 * 通信逻辑基类
 */
public abstract class BaseLogic {

	/**
	 * 取消请求
	 */
	public abstract void cancel();

}
