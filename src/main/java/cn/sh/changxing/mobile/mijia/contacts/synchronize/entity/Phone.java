/*
 * Holds one number and its remark as plain strings; nothing here checks the number's format or the
 * remark's value.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize.entity;

/**
 * 联系人号码
 */
public class Phone {

    /*号码*/
    private String phone;

    /*号码备注(号码类型)*/
    private String remark;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
