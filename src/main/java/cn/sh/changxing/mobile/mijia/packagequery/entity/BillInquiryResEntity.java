/*
 * Holds the result of a bill inquiry for one billing period and passes it between Android
 * components as a Parcelable. The scalar fields are plain strings set through setters. The
 * per-level amounts and the per-type bill details are lists of their own Parcelable element types.
 * writeToParcel and the CREATOR must handle all seven fields in exactly the same order, with each
 * list nested through its element's CREATOR; adding or moving a field on only one side shifts
 * every later read. Amounts stay as strings, so any numeric parsing is left to the caller.
 */
package cn.sh.changxing.mobile.mijia.packagequery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐查询模块-->账单查询返回实体
 */
public class BillInquiryResEntity implements Parcelable {
    /**
    账单时间，格式2012-10
     必填
     */
    private String billDate;
    /**
    号码类型，如下：
    0 Virtual 虚拟号
    3Friend 后付费号码
     必填
     */
    private String userType;
    /**
    总费用
     必填
     */
    private String totalAmount;
    /**
    自付费用
     必填
     */
    private String ownCharge;
    /**
    金额级次
     */
    private List<BillInquiryResLevelList> levelList;
    /**
    账单详情
     */
    private List<BillInquiryResBillList> billList;
    /**
    可选包账户余额
     可选
     */
    private String amount;
    /**
     * @return 账单时间，格式2012-10
     */
    public String getBillDate() {
        return billDate;
    }
    /**
     * @param billDate 账单时间，格式2012-10
     */
    public void setBillDate(String billDate) {
        this.billDate = billDate;
    }
    /**
     * @return 号码类型，如下：
     *         0 Virtual 虚拟号
     *         3Friend 后付费号码
     */
    public String getUserType() {
        return userType;
    }
    /**
     * @param userType 号码类型，如下：
     *         0 Virtual 虚拟号
     *         3Friend 后付费号码
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }
    /**
     * @return 总费用
     */
    public String getTotalAmount() {
        return totalAmount;
    }
    /**
     * @param totalAmount 总费用
     */
    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
    /**
     * @return 自付费用
     */
    public String getOwnCharge() {
        return ownCharge;
    }
    /**
     * @param ownCharge 自付费用
     */
    public void setOwnCharge(String ownCharge) {
        this.ownCharge = ownCharge;
    }
    /**
     * @return 金额级次
     */
    public List<BillInquiryResLevelList> getLevelList() {
        // Returns the stored list reference itself, so a caller that changes it also changes this
        // entity and anything parcelled from it later.
        return levelList;
    }
    /**
     * @param levelList 金额级次
     */
    public void setLevelList(List<BillInquiryResLevelList> levelList) {
        this.levelList = levelList;
    }
    /**
     * @return 账单详情
     */
    public List<BillInquiryResBillList> getBillList() {
        return billList;
    }
    /**
     * @param billList 账单详情
     */
    public void setBillList(List<BillInquiryResBillList> billList) {
        this.billList = billList;
    }
    /**
     * @return 可选包账户余额
     */
    public String getAmount() {
        return amount;
    }
    /**
     * @param amount 可选包账户余额
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }
    
    @Override
    public int describeContents() {
        // Zero, since no field holds a file descriptor; every field is a string or a list of
        // string-only Parcelables.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is billDate, userType, totalAmount, ownCharge, levelList, billList,
        // amount, and createFromParcel reads in this same sequence because the parcel stores no
        // field names.
        dest.writeString(billDate);
        dest.writeString(userType);
        dest.writeString(totalAmount);
        dest.writeString(ownCharge);
        // Each list is written as its size followed by every element through that element's own
        // writeToParcel.
        dest.writeTypedList(levelList);
        dest.writeTypedList(billList);
        dest.writeString(amount);
        
    }
    
    public static final Parcelable.Creator<BillInquiryResEntity> CREATOR = new Parcelable.Creator<BillInquiryResEntity>() {
        
        @Override
        public BillInquiryResEntity createFromParcel(Parcel source) {
            BillInquiryResEntity obj = new BillInquiryResEntity();
            obj.setBillDate(source.readString());
            obj.setUserType(source.readString());
            obj.setTotalAmount(source.readString());
            obj.setOwnCharge(source.readString());
            // readTypedList fills a list supplied by the caller, so a new ArrayList is created
            // first; as a result, getLevelList never returns null on an unparcelled entity.
            List<BillInquiryResLevelList> levelList = new ArrayList<BillInquiryResLevelList>();
            source.readTypedList(levelList, BillInquiryResLevelList.CREATOR);
            obj.setLevelList(levelList);
            List<BillInquiryResBillList> billList = new ArrayList<BillInquiryResBillList>();
            source.readTypedList(billList, BillInquiryResBillList.CREATOR);
            obj.setBillList(billList);
            // amount was written last, after both lists, so it has to be read last; reading it
            // earlier would consume bytes that belong to the list data.
            obj.setAmount(source.readString());
            return obj;
        }
        
        @Override
        public BillInquiryResEntity[] newArray(int size) {
            return new BillInquiryResEntity[size];
        }
    };
}
