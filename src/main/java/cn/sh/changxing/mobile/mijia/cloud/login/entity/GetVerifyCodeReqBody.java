/*
 * Request body for asking for a verification code. It holds the login name, graphic id, typed
 * graphic code, module type and mobile number, each with a plain getter and setter.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

public class GetVerifyCodeReqBody {

	// 登陆名
	private String mloginName;

	/**
	 * The graphic id travels in the same body as the user's typed graphic code, so a request
	 * carries both values together.
	 */
	private String mGraphicId;

	// 图形验证码
	private String mInputGraphicVcode;
	
	// 业务类型
	private String mModuleType;
	
	// 手机号
	private String mMobile;

	// 用户登陆名
	public String getLoginName() {
		return mloginName;
	}
	public void setLoginName(String loginName) {
		mloginName = loginName;
	}

	// 客户端唯一标识串
	public String getGraphicId() {
		return mGraphicId;
	}
	public void setGraphicId(String graphicId) {
		mGraphicId = graphicId;
	}

	// 用户输入的图形验证码
	public String getInputGraphicVcode() {
		return mInputGraphicVcode;
	}
	public void setInputGraphicVcode(String inputGraphicVcode) {
		mInputGraphicVcode = inputGraphicVcode;
	}

	// 业务类型
	public String getModuleType() {
		return mModuleType;
	}
	public void setModuleType(String moduleType) {
		mModuleType = moduleType;
	}

	// 手机号
	public String getMobile() {
		return mMobile;
	}
	public void setMobile(String mobile) {
		mMobile = mobile;
	}
}
