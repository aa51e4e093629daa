/*
 * Request body pairing a group id with a portrait signature, both kept as unchecked strings.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

public class GetFroupPortraitReq {
	/*REQ BODY*/
	/*群编号*/
	private String groupId;
	/*头像签名*/
	private String portraitSign;

	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getPortraitSign() {
		return portraitSign;
	}
	public void setPortraitSign(String portraitSign) {
		this.portraitSign = portraitSign;
	}
}
