/*
 * Groups the structured parts of a car message, a list of MyCarViolationEntity and a list of
 * MyCarBillEntity, behind plain getters and setters. Both lists start null and are stored and
 * returned by reference rather than copied.
 */
package cn.sh.changxing.mobile.mijia.message.entity;

import java.util.List;

public class MyCarMsgContentEntity {
	
	private List<MyCarViolationEntity> violationList;
	private List<MyCarBillEntity> billList;

	public List<MyCarViolationEntity> getViolationList() {
		return violationList;
	}

	public void setViolationList(List<MyCarViolationEntity> violationList) {
		this.violationList = violationList;
	}

	public List<MyCarBillEntity> getBillList() {
		return billList;
	}

	public void setBillList(List<MyCarBillEntity> billList) {
		this.billList = billList;
	}


}
