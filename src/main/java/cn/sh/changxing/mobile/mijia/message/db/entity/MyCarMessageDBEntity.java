/*
 * Holds one car message as flat, mutable fields: the command and message type codes, the content
 * as raw text, car and bill details stored as strings, the time, the promoter, a reader flag and
 * an owner. Each field is filled either by the all-fields constructor or by its setter, and its
 * getter returns it unchanged. Nothing is validated, converted or derived, so callers must supply
 * values that already have the right form.
 */
package cn.sh.changxing.mobile.mijia.message.db.entity;

public class MyCarMessageDBEntity {

	/**
	 * Both type codes are plain ints that this class stores but never interprets, so any meaning
	 * assigned to their values comes from callers.
	 */
	private int commandType;
	private int msgType;
	private String msgContent ;
	
	private String carNumber;
	private String carName;
	private String licenseNumber;
	
	/**
	 * The violation count, bill date and amounts are kept as Strings, while MyCarBillEntity in the
	 * entity package holds totalAmount and ownCharge as doubles, so moving values between the two
	 * requires parsing or formatting by the caller.
	 */
	private String violationCount;
	private String billDate;
	private String totalAmount;
	private String ownCharge;
	
	private String time;
	private String promoter;
	
	/**
	 * No range is enforced on readerFlag, so any int is accepted and stored.
	 */
	private int readerFlag;
	
	private String owner;
	
	/**
	 * The no-argument constructor leaves the three int fields at 0 and every String field null
	 * until a setter is called.
	 */
	public MyCarMessageDBEntity() {
		super();
	}
	
	/**
	 * Parameters are assigned in declaration order, starting with commondType into commandType.
	 * Eleven of the fourteen are Strings, so swapping two adjacent String arguments still compiles
	 * and stores the values in the wrong fields without any error.
	 */
	public MyCarMessageDBEntity(int commondType, int msgType,
			String msgContent, String carNumber, String carName,
			String licenseNumber, String violationCount, String billDate,
			String totalAmount, String ownCharge, String time, String promoter, int readerFlag, String owner) {
		super();
		this.commandType = commondType;
		this.msgType = msgType;
		this.msgContent = msgContent;
		this.carNumber = carNumber;
		this.carName = carName;
		this.licenseNumber = licenseNumber;
		this.violationCount = violationCount;
		this.billDate = billDate;
		this.totalAmount = totalAmount;
		this.ownCharge = ownCharge;
		this.time = time;
		this.promoter = promoter;
		this.readerFlag = readerFlag ;
		this.owner = owner ;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getViolationCount() {
		return violationCount;
	}

	public void setViolationCount(String violationCount) {
		this.violationCount = violationCount;
	}

	public String getBillDate() {
		return billDate;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getOwnCharge() {
		return ownCharge;
	}

	public void setOwnCharge(String ownCharge) {
		this.ownCharge = ownCharge;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPromoter() {
		return promoter;
	}

	public void setPromoter(String promoter) {
		this.promoter = promoter;
	}

	public int getReaderFlag() {
		return readerFlag;
	}

	public void setReaderFlag(int readerFlag) {
		this.readerFlag = readerFlag;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	
}
