/*
 * Request body holding an account id and a portrait signature as plain strings; nothing is
 * validated or defaulted.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

public class DownloadFriendPortraitReq {
	/*REQ BODY*/
	/*帐 号*/
	private String accountId;
	/*头像签名*/
	private String portraitSign;


	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getPortraitSign() {
		return portraitSign;
	}
	public void setPortraitSign(String portraitSign) {
		this.portraitSign = portraitSign;
	}
}
