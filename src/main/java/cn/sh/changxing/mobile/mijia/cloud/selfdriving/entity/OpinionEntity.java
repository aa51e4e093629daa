/*
 * Parcelable model of one route opinion (a post): its route and opinion ids, author info, publish
 * time, text, image list, location, counters, flag and status. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, and CREATOR uses that constructor
 * to rebuild instances. user and location are written with writeSerializable, so their types must
 * be Serializable. Counts and flags are strings and are not interpreted here.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;

import java.util.ArrayList;

/**
 * 线路动态项目信息
 */
public class OpinionEntity implements Parcelable{
    /** 发 布 路 线   ID*/
    private String routeId;
    /**动 态 ID*/
    private String opinionId;
    /** 发 布 会 员 信 息*/
    private UserInfo user;
    /** 发 布 时 间*/
    private String publishTime;
    /** 动 态 描 述*/
    private String opinionInfo;
    /** 动 态 图 片 列 表*/
    private ArrayList<String> opinionImageList;
    /**位 置 信 息*/
    private Location location;
    /*  点 赞 数 */
    private String praiseCount;
    /*  评 论 数 */
    private String commendCount;
    /*  是 否 已 经 点 赞/动 态 是 否 收 藏 */
    private String flg;
    /*  是 否 有 动 态 /有 新 动 态 */
    private String status;

    public String getRouteId() {
        return routeId;
    }
    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }
    public String getOpinionId() {
        return opinionId;
    }
    public void setOpinionId(String opinionId) {
        this.opinionId = opinionId;
    }
    public UserInfo getUser() {
        return user;
    }
    public void setUser(UserInfo user) {
        this.user = user;
    }
    public String getPublishTime() {
        return publishTime;
    }
    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
    public String getOpinionInfo() {
        return opinionInfo;
    }
    public void setOpinionInfo(String opinionInfo) {
        this.opinionInfo = opinionInfo;
    }
    public ArrayList<String> getOpinionImageList() {
        return opinionImageList;
    }
    public void setOpinionImageList(ArrayList<String> opinionImageList) {
        this.opinionImageList = opinionImageList;
    }
    public Location getLocation() {
        return location;
    }
    public void setLocation(Location location) {
        this.location = location;
    }
    public String getPraiseCount() {
        return praiseCount;
    }
    public void setPraiseCount(String praiseCount) {
        this.praiseCount = praiseCount;
    }
    public String getCommendCount() {
        return commendCount;
    }
    public void setCommendCount(String commendCount) {
        this.commendCount = commendCount;
    }
    public String getFlg() {
        return flg;
    }
    public void setFlg(String flg) {
        this.flg = flg;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * The write order defines the parcel layout. Adding, removing or reordering a field here
     * without the same change in the Parcel constructor makes every later field read the wrong
     * value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(routeId);
        dest.writeString(opinionId);
        // writeSerializable stores the whole UserInfo object graph, so UserInfo and everything it
        // references must be Serializable, or writing fails.
        dest.writeSerializable(user);
        dest.writeString(publishTime);
        dest.writeString(opinionInfo);
        // writeList records the list size and each element, or a null marker when the list is
        // null, and the constructor reads them back with readArrayList.
        dest.writeList(opinionImageList);
        dest.writeSerializable(location);
        dest.writeString(praiseCount);
        dest.writeString(commendCount);
        dest.writeString(flg);
        dest.writeString(status);
    }
    /**
     * Reads fields in the same sequence writeToParcel wrote them. The casts on user and location
     * succeed only if the serialized objects are those types.
     */
    public OpinionEntity(Parcel source) {
        this.routeId = source.readString();
        this.opinionId = source.readString();
        this.user = (UserInfo)source.readSerializable();
        this.publishTime = source.readString();
        this.opinionInfo = source.readString();
        // The class loader passed here is used to resolve any Parcelable or Serializable element
        // types when the list is rebuilt.
        this.opinionImageList = source.readArrayList(OpinionImageEntity.class.getClassLoader());
        this.location = (Location)source.readSerializable();
        this.praiseCount = source.readString();
        this.commendCount = source.readString();
        this.flg = source.readString();
        this.status = source.readString();
    }

    /**
     * Leaves every field null, for creation through setters or a JSON mapper.
     */
    public OpinionEntity() {

    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<OpinionEntity> CREATOR = new Parcelable.Creator<OpinionEntity>() {

        @Override
        public OpinionEntity createFromParcel(Parcel source) {
            return new OpinionEntity(source);
        }

        @Override
        public OpinionEntity[] newArray(int size) {
            return new OpinionEntity[size];
        }
    };


}
