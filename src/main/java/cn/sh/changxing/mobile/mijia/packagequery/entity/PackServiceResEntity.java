/*
 * Holds the result of a business-rule query, namely the number's user type plus a list of package
 * entries, and passes it between Android components as a Parcelable. The parcel holds userType
 * first and then the package list, and each PackServiceResItem is written and read by its own
 * methods.
 */
package cn.sh.changxing.mobile.mijia.packagequery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 套餐查询模块-->业务规则查询返回实体
 */
public class PackServiceResEntity implements Parcelable {
    /**
     * 号码类型，如下：
     *   0 Virtual 虚拟号
     *  3Friend 后付费号码
     */
    private String userType;
    /**
     * 套餐包信息列表 
     */
    private List<PackServiceResItem> packageList;
    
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
    
    /** 套餐包信息列表 */
    public List<PackServiceResItem> getPackageList() {
        return packageList;
    }
    
    /** 套餐包信息列表 */
    public void setPackageList(List<PackServiceResItem> packageList) {
        this.packageList = packageList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userType);
        // The list is written as its size followed by each element, so readTypedList in the
        // CREATOR can rebuild it with PackServiceResItem.CREATOR.
        dest.writeTypedList(packageList);
    }

    public static final Parcelable.Creator<PackServiceResEntity> CREATOR = new Parcelable.Creator<PackServiceResEntity>() {
        
        @Override
        public PackServiceResEntity createFromParcel(Parcel source) {
            PackServiceResEntity obj = new PackServiceResEntity();
            obj.setUserType(source.readString());
            // A new ArrayList is handed to readTypedList, which fills it, so the restored entity
            // always has a non-null packageList.
            List<PackServiceResItem> list = new ArrayList<PackServiceResItem>();
            source.readTypedList(list, PackServiceResItem.CREATOR);
            obj.setPackageList(list);
            return obj;
        }
        
        @Override
        public PackServiceResEntity[] newArray(int size) {
            return new PackServiceResEntity[size];
        }
    };

}
