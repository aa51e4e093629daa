/*
 * Holds the result of a usage query: the user type of the queried number and a list of usage
 * entries, one per package. As a Parcelable it writes userType and then the list. Its CREATOR
 * rebuilds the list through PackServiceUseResItem.CREATOR.
 */
package cn.sh.changxing.mobile.mijia.packagequery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐查询模块-->使用量查询返回实体
 */
public class PackServiceUseResEntity implements Parcelable {
    /**
     * 号码类型，如下：
     *   0 Virtual 虚拟号
     *   3Friend 后付费号码
     */
    private String userType;
    /**
     * 使用情况列表
     */
    private List<PackServiceUseResItem> usageList;
    
    /**
     * @return 号码类型，如下：
     *  0 Virtual 虚拟号
     *  3Friend 后付费号码
     */
    public String getUserType() {
        return userType;
    }
    
    /**
     * @param userType 号码类型，如下：
     *  0 Virtual 虚拟号
     *  3Friend 后付费号码
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }
    
    /**
     * 使用情况列表
     */
    public List<PackServiceUseResItem> getUsageList() {
        // Returns the stored list reference, so a caller that modifies it also modifies this
        // entity.
        return usageList;
    }
    
    /**
     * 使用情况列表
     */
    public void setUsageList(List<PackServiceUseResItem> usageList) {
        this.usageList = usageList;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userType);
        // This must stay after userType to match the read order in createFromParcel; the list is
        // written as its size followed by each element.
        dest.writeTypedList(usageList);
    }
    
    public static final Parcelable.Creator<PackServiceUseResEntity> CREATOR = new Parcelable.Creator<PackServiceUseResEntity>() {
        
        @Override
        public PackServiceUseResEntity createFromParcel(Parcel source) {
            PackServiceUseResEntity obj = new PackServiceUseResEntity();
            obj.setUserType(source.readString());
            // readTypedList fills a list supplied by the caller, so one is created here, and after
            // unparcelling usageList is never null.
            List<PackServiceUseResItem> list = new ArrayList<PackServiceUseResItem>();
            source.readTypedList(list, PackServiceUseResItem.CREATOR);
            obj.setUsageList(list);
            return obj;
        }
        
        @Override
        public PackServiceUseResEntity[] newArray(int size) {
            return new PackServiceUseResEntity[size];
        }
    };
    
}
