/*
 * Describes one service package: its name, a text description of its rules, and the start and end
 * times of its tariff, all kept as strings. It is Parcelable so that PackServiceResEntity can
 * parcel a list of these entries. The four fields are written and read in one fixed order. The
 * time strings are passed on as they are, with no parsing and no check that the end comes after
 * the start.
 */
package cn.sh.changxing.mobile.mijia.packagequery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 套餐查询模块-->业务规则查询返回实体
 * 套餐包信息类
 */
public class PackServiceResItem implements Parcelable {
    /**
     * 套餐包名称
     */
    private String packageName;
    /**
     * 业务规则描述
     */
    private String businessRules;
    /**
     * 资费模式生效时间
     */
    private String validBeginTime;
    /**
     * 资费模式失效时间
     */
    private String validEndTime;
    
    /**
     * @return  套餐包名称
     */
    public String getPackageName() {
        return packageName;
    }
    
    /**
     * @param name 套餐包名称
     */
    public void setPackageName(String name) {
        this.packageName = name;
    }
    
    /**
     * @return 业务规则描述
     */
    public String getBusinessRules() {
        return businessRules;
    }
    
    /**
     * @param businessRules 业务规则描述
     */
    public void setBusinessRules(String businessRules) {
        this.businessRules = businessRules;
    }
    
    /**
     * @return 资费模式生效时间
     */
    public String getValidBeginTime() {
        return validBeginTime;
    }

    /**
     * @param validBeginTime 资费模式生效时间
     */
    public void setValidBeginTime(String validBeginTime) {
        this.validBeginTime = validBeginTime;
    }

    /**
     * @return 资费模式失效时间
     */
    public String getValidEndTime() {
        return validEndTime;
    }

    /**
     * @param validEndTime 资费模式失效时间
     */
    public void setValidEndTime(String validEndTime) {
        this.validEndTime = validEndTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is packageName, businessRules, validBeginTime, validEndTime, and
        // createFromParcel must read in the same order; the parcel stores no field names, so
        // swapping two lines on one side would silently exchange their values.
        dest.writeString(packageName);
        dest.writeString(businessRules);
        dest.writeString(validBeginTime);
        dest.writeString(validEndTime);
    }
    
    public static final Parcelable.Creator<PackServiceResItem> CREATOR = new Parcelable.Creator<PackServiceResItem>() {
        @Override
        public PackServiceResItem createFromParcel(Parcel source) {
            // Built through the default constructor and the setters, with each setter called in
            // the order the fields were written.
            PackServiceResItem obj = new PackServiceResItem();
            obj.setPackageName(source.readString());
            obj.setBusinessRules(source.readString());
            obj.setValidBeginTime(source.readString());
            obj.setValidEndTime(source.readString());
            return obj;
        }

        @Override
        public PackServiceResItem[] newArray(int size) {
            return new PackServiceResItem[size];
        }
    };

}
