/*
 * Holds the display data for one entry of the together list: team id, publisher, state text,
 * show-team flag, route times and description, comment count, image ids, location, members, team
 * images and status. It can cross activity or process boundaries either through Java serialization
 * or as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, and CREATOR hands that constructor to Android's unparcelling. The no-argument
 * constructor plus the setters build an instance from other data.
 */
package cn.sh.changxing.mobile.mijia.view.entity.together;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;

import java.io.Serializable;
import java.util.List;

public class TogetherUIEntity implements Serializable, Parcelable {

    /**
     * Fixed version id, so Java-serialized copies stay readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -5470597488863728310L;

    private String teamId;

    /**
     * Parceled with writeSerializable, so UserInfo must be Serializable for parceling to work.
     */
    private UserInfo publisher;

    private String togetherState;

    /**
     * TogetherListAdapter hides its state button when this is 0 and shows it for any other value.
     */
    private byte isShowTeam;

    private String routeStartTime;

    private String routeEndTime;

    private String routePulishTime;

    private String routeDescription;

    /**
     * The count is kept as text and shown unchanged in the list row.
     */
    private String routeCommentaryCount;

    /**
     * Image ids; the list row shows only the first three, and the preview receives their cache
     * paths.
     */
    private List<String> routeDescriptionImage;

    /**
     * Like publisher, parceled with writeSerializable, so Location must be Serializable.
     */
    private Location myLoaction;

    /**
     * Parceled with writeList and read back with readArrayList using UserInfo's class loader, so
     * the elements come back as UserInfo objects in an ArrayList.
     */
    private List<UserInfo> memberList;

    private List<String> teamImageList;
    
    private String status;
    
    public String getTeamId() {
        return teamId;
    }
    
    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public UserInfo getPublisher() {
        return publisher;
    }

    public void setPublisher(UserInfo publisher) {
        this.publisher = publisher;
    }

    public String getTogetherState() {
        return togetherState;
    }

    public void setTogetherState(String togetherState) {
        this.togetherState = togetherState;
    }

    /**
     * Returns the raw byte rather than a boolean, so callers compare it with 0.
     */
    public byte isShowTeam() {
        return isShowTeam;
    }

    public void setShowTeam(byte isShowTeam) {
        this.isShowTeam = isShowTeam;
    }

    public String getRouteStartTime() {
        return routeStartTime;
    }

    public void setRouteStartTime(String routeStartTime) {
        this.routeStartTime = routeStartTime;
    }

    public String getRouteEndTime() {
        return routeEndTime;
    }

    public void setRouteEndTime(String routeEndTime) {
        this.routeEndTime = routeEndTime;
    }

    public String getRoutePulishTime() {
        return routePulishTime;
    }

    public void setRoutePulishTime(String routePulishTime) {
        this.routePulishTime = routePulishTime;
    }

    public String getRouteDescription() {
        return routeDescription;
    }

    public void setRouteDescription(String routeDescription) {
        this.routeDescription = routeDescription;
    }

    public String getRouteCommentaryCount() {
        return routeCommentaryCount;
    }

    public void setRouteCommentaryCount(String routeCommentaryCount) {
        this.routeCommentaryCount = routeCommentaryCount;
    }

    public List<String> getRouteDescriptionImage() {
        return routeDescriptionImage;
    }

    public void setRouteDescriptionImage(List<String> routeDescriptionImage) {
        this.routeDescriptionImage = routeDescriptionImage;
    }

    public Location getMyLoaction() {
        return myLoaction;
    }

    public void setMyLoaction(Location myLoaction) {
        this.myLoaction = myLoaction;
    }

    public List<UserInfo> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<UserInfo> memberList) {
        this.memberList = memberList;
    }

    public List<String> getTeamImageList() {
        return teamImageList;
    }

    public void setTeamImageList(List<String> teamImageList) {
        this.teamImageList = teamImageList;
    }


    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    /**
     * 0 means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract for the Parcel constructor below. Adding, removing or
        // reordering a field in one place but not the other misreads every later field.
        dest.writeString(teamId);
        dest.writeSerializable(publisher);
        dest.writeString(togetherState);
        dest.writeByte(isShowTeam);
        dest.writeString(routeStartTime);
        dest.writeString(routeEndTime);
        dest.writeString(routePulishTime);
        dest.writeString(routeDescription);
        dest.writeString(routeCommentaryCount);
        // writeStringList pairs with createStringArrayList on the read side, which builds a new
        // ArrayList of the strings.
        dest.writeStringList(routeDescriptionImage);
        dest.writeSerializable(myLoaction);
        dest.writeList(memberList);
        dest.writeStringList(teamImageList);
        dest.writeString(status);
    }

    /**
     * Required static field through which Android rebuilds instances from a Parcel and allocates
     * typed arrays.
     */
    public static final Parcelable.Creator<TogetherUIEntity> CREATOR = new Creator<TogetherUIEntity>() {
        @Override
        public TogetherUIEntity createFromParcel(Parcel source) {
            return new TogetherUIEntity(source);
        }

        @Override
        public TogetherUIEntity[] newArray(int size) {
            return new TogetherUIEntity[size];
        }
    };
    /**
     * Reads the fields in exactly the order writeToParcel wrote them; the casts expect the
     * serialized objects to be a UserInfo and a Location.
     */
    public TogetherUIEntity(Parcel in){
        teamId = in.readString();
        publisher = (UserInfo) in.readSerializable();
        togetherState = in.readString();
        isShowTeam = in.readByte();
        routeStartTime = in.readString();
        routeEndTime = in.readString();
        routePulishTime = in.readString();
        routeDescription = in.readString();
        routeCommentaryCount = in.readString();
        routeDescriptionImage = in.createStringArrayList();
        myLoaction = (Location) in.readSerializable();
        memberList = in.readArrayList(UserInfo.class.getClassLoader());
        teamImageList = in.createStringArrayList();
        status = in.readString();
    }

    /**
     * Empty instance to be filled through the setters; every field starts as null or 0.
     */
    public TogetherUIEntity(){}
}
