/*
 * Request body for adding a vehicle binding: a model code, an mdn and its verification code, all
 * strings with plain getters and setters and no validation.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

public class AddBindVehicleRequestBody {

	private String modelCode;
	private String mdn;
	private String mdnVcode;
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
