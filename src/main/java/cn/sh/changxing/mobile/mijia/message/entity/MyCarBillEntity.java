/*
 * Holds one car bill: the car number, mdn, car name and bill date as Strings, and totalAmount and
 * ownCharge as doubles, each with a plain getter and setter. The class has only the implicit
 * constructor, so fields start as null or 0.0.
 */
package cn.sh.changxing.mobile.mijia.message.entity;

public class MyCarBillEntity {
	
	private String carNumber;
	private String mdn;
	private String carName;
	private String billDate;
	/**
	 * Amounts are doubles, so a value such as 0.1 is stored approximately, and exact comparisons
	 * or sums can differ in the last digits.
	 */
	private double totalAmount;
	private double ownCharge;
	
	public String getCarNumber() {
		return carNumber;
	}
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}
	public String getMdn() {
		return mdn;
	}
	public void setMdn(String mdn) {
		this.mdn = mdn;
	}
	public String getCarName() {
		return carName;
	}
	public void setCarName(String carName) {
		this.carName = carName;
	}
	public String getBillDate() {
		return billDate;
	}
	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}
	public double getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}
	public double getOwnCharge() {
		return ownCharge;
	}
	public void setOwnCharge(double ownCharge) {
		this.ownCharge = ownCharge;
	}

}
