/*
 * Plain bean for a reply's result code and message, filled by Jackson through its setters;
 * toString shows both values for logging.
 */
package cn.sh.changxing.module.http.entity.response;

/**
 * 应答头部对象 <br/>
 * resCode为"0"时表示处理成功，其他为错误代码
 */
public class ResponseHead {

	// 结果代码
	private String resCode;

	// 结果信息
	private String resMessage;

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getResMessage() {
		return resMessage;
	}

	public void setResMessage(String resMessage) {
		this.resMessage = resMessage;
	}

	@Override
	public String toString() {
		return "ResponseHead [resCode=" + resCode + ", resMessage=" + resMessage + "]";
	}
}
