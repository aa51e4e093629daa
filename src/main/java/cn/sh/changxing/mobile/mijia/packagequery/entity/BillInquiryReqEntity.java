package cn.sh.changxing.mobile.mijia.packagequery.entity;

/**
 * 套餐查询模块-->账单查询请求实体
 */
public class BillInquiryReqEntity {
    /**
     * Values for type; both are strings, so compare with equals, not by identity. Other values
     * pass through unchecked here.
     */
    public static final String TYPE_CAR_ID = "1";
    public static final String TYPE_SIM_NUMBER = "2";
    /**
     * 查询的号码类型  1=车机号码 2=SIM卡通讯号码
     */
    private String type;
    /**
     * 车机号码 或者 SIM卡通讯号码
     */
    private String number;
    /**
     * 账期，如2012-10
     */
    private String billDate;
    
    /**
     * @return 查询的号码类型  1=车机号码 2=SIM卡通讯号码
     */
    public String getType() {
        return type;
    }
    
    /**
     * @param type 查询的号码类型  1=车机号码 2=SIM卡通讯号码
     */
    public void setType(String type) {
        // Stored as given; nothing here checks it against TYPE_CAR_ID or TYPE_SIM_NUMBER.
        this.type = type;
    }
    
    /**
     * @return 车机号码 或者 SIM卡通讯号码
     */
    public String getNumber() {
        return number;
    }
    
    /**
     * @param number 车机号码 或者 SIM卡通讯号码
     */
    public void setNumber(String number) {
        this.number = number;
    }
    
    /**
     * @return 账期，如2012-10
     */
    public String getBillDate() {
        return billDate;
    }
    
    /**
     * @param billDate 账期，如2012-10
     */
    public void setBillDate(String billDate) {
        // Kept as text; no format check is made on the bill period.
        this.billDate = billDate;
    }
}
