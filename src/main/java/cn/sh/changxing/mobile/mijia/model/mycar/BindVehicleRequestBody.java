/*
 * Request body for binding a vehicle: plate number, model code, the phone number the verification
 * code was sent to, and that code. All are strings with plain getters and setters.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

public class BindVehicleRequestBody {

	private String carNumber; // 车牌号码
	private String modelCode; // 车型号
	private String mdn; // 发送注册验证码的手机号码
	/**
	 * The verification code paired with mdn; nothing here checks that either is set.
	 */
	private String mdnVcode;

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public String getMdnVcode() {
		return mdnVcode;
	}

	public void setMdnVcode(String mdnVcode) {
		this.mdnVcode = mdnVcode;
	}

}
