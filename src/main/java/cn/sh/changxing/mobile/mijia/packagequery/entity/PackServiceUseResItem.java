/*
 * Reports how much of one package's quota is used: a name, a unit type code, and the total and
 * used amounts, all kept as strings. The unit type code, matched against the UNIT_TYPE constants,
 * tells how to read total and used. The class parcels its four fields in a fixed order so that
 * PackServiceUseResEntity can nest a list of them.
 */
package cn.sh.changxing.mobile.mijia.packagequery.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 套餐查询模块-->使用量查询返回实体 
 * 套餐使用类
 */
public class PackServiceUseResItem implements Parcelable {

    /**0 金额(单位精确到元)*/
    public static String UNIT_TYPE_MONEY = "0";
    /**1 条数(单位精确到条)*/
    public static String UNIT_TYPE_SMS = "1";
    /**2 分钟数(单位精确到分)*/
    public static String UNIT_TYPE_TALK = "2";
    /**3 流量(单位精度为KB，转换成MB 则除1024后保留两位小数)*/
    public static String UNIT_TYPE_DATA_FLOW = "3";

    /**
     * 套餐包名称   必填
     */
    private String costTerm;
    /**
     * 单位类型                     必填
     * (0 金额(单位精确到元)
     * 		1 条数(单位精确到条)；
     * 	2 分钟数(单位精确到分)；
     * 	3 流量(单位精度为KB，转换成MB 则除1024后保留两位小数))
     */
    private String unitType;
    /**
     * 总量		必填
     */
    private String total;
    /**
     * 已用量		必填
     */
    private String used;
    /**
     * @return 套餐包名称
     */
    public String getCostTerm() {
        return costTerm;
    }
    
    /**
     * @param costTerm 套餐包名称
     */
    public void setCostTerm(String costTerm) {
        this.costTerm = costTerm;
    }

    /**
     * @return 单位类型(0 金额(单位精确到元)
     *         1 条数(单位精确到条)；
     *         2 分钟数(单位精确到分)；
     *         3 流量(单位精度为KB，转换成MB 则除1024后保留两位小数))
     */
    public String getUnitType() {
        // Compare this against the UNIT_TYPE constants with equals, since both are strings. For
        // type 3 the amounts are in KB, so under the field's rule 1536 KB shows as 1536 / 1024 =
        // 1.50 MB; this class does no conversion itself.
        return unitType;
    }

    /**
     * @param unitType 单位类型(0 金额(单位精确到元)1 条数(单位精确到条)；
     *         2 分钟数(单位精确到分)；
     *         3 流量(单位精度为KB，转换成MB 则除1024后保留两位小数))
     */
    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }
    
    /**
     * @return 总量
     */
    public String getTotal() {
        return total;
    }
    
    /**
     * @param total 总量
     */
    public void setTotal(String total) {
        // Stored as text; nothing here checks that it is numeric or that used stays within it.
        this.total = total;
    }
    
    /**
     * @return 已用量
     */
    public String getUsed() {
        return used;
    }
    
    /**
     * @param used 已用量
     */
    public void setUsed(String used) {
        this.used = used;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is costTerm, unitType, total, used, and createFromParcel reads in the same
        // order; swapping total and used on only one side would silently report the wrong figures.
        dest.writeString(costTerm);
        dest.writeString(unitType);
        dest.writeString(total);
        dest.writeString(used);
    }
    
    public static final Parcelable.Creator<PackServiceUseResItem> CREATOR = new Parcelable.Creator<PackServiceUseResItem>() {
        @Override
        public PackServiceUseResItem createFromParcel(Parcel source) {
            PackServiceUseResItem obj = new PackServiceUseResItem();
            obj.setCostTerm(source.readString());
            obj.setUnitType(source.readString());
            obj.setTotal(source.readString());
            obj.setUsed(source.readString());
            return obj;
        }
        
        @Override
        public PackServiceUseResItem[] newArray(int size) {
            return new PackServiceUseResItem[size];
        }
    };
    
}
