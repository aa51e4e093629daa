package cn.sh.changxing.mobile.mijia.packagequery.entity;

/**
 * 套餐查询模块-->业务规则查询请求实体
 */
public class PackServiceReqEntity {
    /**
     * Same two type codes as BillInquiryReqEntity, declared again here; keep both in step if the
     * codes change.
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
     * @return 查询的号码类型  1=车机号码 2=SIM卡通讯号码
     */
    public String getType() {
        return type;
    }
    
    /**
     * @param type 查询的号码类型  1=车机号码 2=SIM卡通讯号码
     */
    public void setType(String type) {
        // No validation; any string including null is stored.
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
}
