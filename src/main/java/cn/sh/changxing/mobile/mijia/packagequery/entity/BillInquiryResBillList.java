package cn.sh.changxing.mobile.mijia.packagequery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 套餐查询模块-->账单查询返回实体
 * 账单详情
 */
public class BillInquiryResBillList implements Parcelable {

    /**SCP 计费账单*/
    public static String TYPE_SCP = "SCP";
    /**SMSC 通信账单*/
    public static String TYPE_SMSC = "SMSC";
    /**AAA 数据账单*/
    public static String TYPE_AAA = "AAA";
    /**ISMP 短信账单*/
    public static String TYPE_ISMP = "ISMP";
    /**RC 数据账单*/
    public static String TYPE_RC = "RC";

    /**
     * 账单类型,如下说明
     * SCP 计费账单
     * SMSC 通信账单
     * AAA 数据账单
     * ISMP 短信账单
     * RC：数据账单
     * 必填
     */
    private String busiType;
    /**
     * 该账单类型下面的金额
     * 必填
     */
    private String amount;
    
    /**
     * @return 账单类型,如下说明
     *         SCP 计费账单
     *         SMSC 通信账单
     *         AAA 数据账单
     *         ISMP 短信账单
     *         RC：数据账单
     */
    public String getBusiType() {
        return busiType;
    }
    
    /**
     * @param busiType 账单类型,如下说明
     *         SCP 计费账单
     *         SMSC 通信账单
     *         AAA 数据账单
     *         ISMP 短信账单
     *         RC：数据账单
     */
    public void setBusiType(String busiType) {
        // The TYPE_ constants are public and not final, so any code can reassign them; compare
        // against the value received, not an assumed fixed string.
        this.busiType = busiType;
    }
    
    /**
     * @return 该账单类型下面的金额
     */
    public String getAmount() {
        return amount;
    }
    
    /**
     * @param amount 该账单类型下面的金额
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match createFromParcel exactly; Parcel has no field names, so
        // reordering or adding a field on one side only shifts every later read.
        dest.writeString(busiType);
        dest.writeString(amount);
    }

    /**
     * Rebuilds an item by reading busiType then amount, the same order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<BillInquiryResBillList> CREATOR = new Parcelable.Creator<BillInquiryResBillList>() {

        @Override
        public BillInquiryResBillList createFromParcel(Parcel source) {
            BillInquiryResBillList obj = new BillInquiryResBillList();
            // A null written by writeString reads back as null, so a missing type survives the
            // round trip.
            obj.setBusiType(source.readString());
            obj.setAmount(source.readString());
            return obj;
        }

        @Override
        public BillInquiryResBillList[] newArray(int size) {
            return new BillInquiryResBillList[size];
        }
    };
}
