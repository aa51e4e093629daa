/*
 * Carries one named level of a bill and its charge as two strings, and parcels them so that
 * BillInquiryResEntity can nest a list of them. Both writeToParcel and createFromParcel use the
 * order levelName, then amount.
 */
package cn.sh.changxing.mobile.mijia.packagequery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 套餐查询模块-->账单查询返回实体
 * 金额级次类
 */
public class BillInquiryResLevelList implements Parcelable {
    /**
    金额级次名称
     必填
     */
    private String levelName;
    /**
    该级次下的资费
     必填
     */
    private String amount;
    /**
     * @return 金额级次名称
     */
    public String getLevelName() {
        return levelName;
    }
    /**
     * @param levelName 金额级次名称
     */
    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
    /**
     * @return 该级次下的资费
     */
    public String getAmount() {
        return amount;
    }
    /**
     * @param amount 该级次下的资费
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
        // levelName goes first and amount second, and the CREATOR below reads them in that order;
        // a mismatch would silently swap the two values.
        dest.writeString(levelName);
        dest.writeString(amount);
    }
    
    /**
     * BillInquiryResEntity passes this CREATOR to readTypedList to rebuild its levelList.
     */
    public static final Parcelable.Creator<BillInquiryResLevelList> CREATOR = new Parcelable.Creator<BillInquiryResLevelList>() {
        
        @Override
        public BillInquiryResLevelList createFromParcel(Parcel source) {
            BillInquiryResLevelList obj = new BillInquiryResLevelList();
            obj.setLevelName(source.readString());
            obj.setAmount(source.readString());
            return obj;
        }
        
        @Override
        public BillInquiryResLevelList[] newArray(int size) {
            return new BillInquiryResLevelList[size];
        }
    };
}
