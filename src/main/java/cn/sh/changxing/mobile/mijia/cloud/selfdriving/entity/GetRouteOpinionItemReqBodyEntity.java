/*
 * Request body naming one opinion and the account asking for it, both kept as unchecked strings.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

public class GetRouteOpinionItemReqBodyEntity {
	
	private String opinionId;
	private String accountId;
	
	public String getOpinionId() {
		return opinionId;
	}
	public void setOpinionId(String opinionId) {
		this.opinionId = opinionId;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
}
