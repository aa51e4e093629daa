/*
 * Copies the fields of a Baidu PoiDetailResult into a plain bean so the details can travel in an
 * Intent or Bundle as a Parcelable. One constructor takes a PoiDetailResult, the other rebuilds an
 * instance from a Parcel through CREATOR, and writeToParcel and the Parcel constructor must handle
 * the same fields in the same order. The image URL is the one field not taken from the result; it
 * is filled through setImageUrl and carried through the parcel.
 */
package cn.sh.changxing.mobile.mijia.bdmap;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiDetailResult;

import java.io.Serializable;

/**
 * PoiDetailResult的替代Bean
 */
public class PoiInfoDetailEx implements Serializable, Parcelable {

	/**
	 * Kept fixed so serialized instances are accepted on read as long as the class's fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 5374172761542288357L;

	private String address;

    private int    checkinNum;
    private int    commentNum;
    private String detailUrl;
    private double environmentRating;
    private double facilityRating;
    private int    favoriteNum;
    private int    grouponNum;
    private double hygieneRating;
    private int    imageNum;
    /**
     * Written to the parcel as two doubles, latitude then longitude, and rebuilt as a new LatLng
     * on read.
     */
    private LatLng location;
    private String poiName;
    private double overallRating;
    private double price;
    private double serviceRating;
    private String shopHours;
    private String tag;
    private double tasteRating;
    private double technologyRating;
    private String telephone;
    private String poiType;
    private String uid;
    private String imageUrl;

    /**
     * Shallow copy: strings and the LatLng reference are shared with the result, and imageUrl is
     * left null.
     */
    public PoiInfoDetailEx(PoiDetailResult result) {
    	this.address = result.getAddress();
    	this.checkinNum = result.getCheckinNum();
    	this.commentNum = result.getCommentNum();
    	this.detailUrl = result.getDetailUrl();
    	this.environmentRating = result.getEnvironmentRating();
    	this.facilityRating = result.getFacilityRating();
    	this.favoriteNum = result.getFavoriteNum();
    	this.grouponNum = result.getGrouponNum();
    	this.hygieneRating = result.getHygieneRating();
    	this.imageNum = result.getImageNum();
    	this.location = result.getLocation();
    	this.overallRating = result.getOverallRating();
    	this.poiName = result.getName();
    	this.poiType = result.getType();
    	this.price = result.getPrice();
    	this.serviceRating = result.getServiceRating();
    	this.shopHours = result.getShopHours();
    	// Semicolon separators become spaces for display, e.g. a tag of food;noodles becomes food
    	// noodles.
    	this.tag = result.getTag().replace(";", " ");
    	this.tasteRating = result.getTasteRating();
    	this.technologyRating = result.getTechnologyRating();
    	this.telephone = result.getTelephone();
    	this.uid = result.getUid();
    }

    public String getAddress() {
        return address;
    }

    public int getCheckinNum() {
        return checkinNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public double getEnvironmentRating() {
        return environmentRating;
    }

    public double getFacilityRating() {
        return facilityRating;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public int getGrouponNum() {
        return grouponNum;
    }

    public double getHygieneRating() {
        return hygieneRating;
    }

    public int getImageNum() {
        return imageNum;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getPoiName() {
        return poiName;
    }

    public double getOverallRating() {
        return overallRating;
    }

    public double getPrice() {
        return price;
    }

    public double getServiceRating() {
        return serviceRating;
    }

    public String getShopHours() {
        return shopHours;
    }

    public String getTag() {
        return tag;
    }

    public double getTasteRating() {
        return tasteRating;
    }

    public double getTechnologyRating() {
        return technologyRating;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getPoiType() {
        return poiType;
    }

    public String getUid() {
        return uid;
    }

	/**
	 * Zero: the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
            return 0; 
    }

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.address);
		out.writeInt(this.checkinNum);
    	out.writeInt(this.commentNum);
    	out.writeString(this.detailUrl);
    	out.writeDouble(this.environmentRating);
    	out.writeDouble(this.facilityRating);
    	out.writeInt(this.favoriteNum);
    	out.writeInt(this.grouponNum);
    	out.writeDouble(this.hygieneRating);
    	out.writeInt(this.imageNum);
    	// Written as two raw doubles, latitude first, matching the two readDouble calls in the
    	// Parcel constructor.
    	out.writeDouble(this.location.latitude);
    	out.writeDouble(this.location.longitude);
    	out.writeString(this.poiName);
    	out.writeDouble(this.overallRating);
    	out.writeDouble(this.price);
    	out.writeDouble(this.serviceRating);
    	out.writeString(this.shopHours);
    	out.writeString(this.tag);
    	out.writeDouble(this.tasteRating);
    	out.writeDouble(this.technologyRating);
    	out.writeString(this.telephone);
    	out.writeString(this.poiType);
    	out.writeString(this.uid);
    	out.writeString(this.imageUrl);
	}

    /**
     * Used by Android to rebuild instances from a Parcel; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PoiInfoDetailEx> CREATOR = new Parcelable.Creator<PoiInfoDetailEx>() { 
        public PoiInfoDetailEx[] newArray(int size) { 
            return new PoiInfoDetailEx[size]; 
        } 
 
        public PoiInfoDetailEx createFromParcel(Parcel in) { 
            return new PoiInfoDetailEx(in); 
        } 
    };
	
    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    public PoiInfoDetailEx(Parcel in) { 
    	this.address = in.readString();
    	this.checkinNum = in.readInt();
    	this.commentNum = in.readInt();
    	this.detailUrl = in.readString();
    	this.environmentRating = in.readDouble();
    	this.facilityRating = in.readDouble();
    	this.favoriteNum = in.readInt();
    	this.grouponNum = in.readInt();
    	this.hygieneRating = in.readDouble();
    	this.imageNum = in.readInt();
    	// Latitude is read before longitude to match the write order, then passed to LatLng in
    	// that same order.
    	double latitude = in.readDouble();
    	double longitude = in.readDouble();
    	this.location = new LatLng(latitude, longitude);
    	this.poiName = in.readString();
    	this.overallRating = in.readDouble();
    	this.price = in.readDouble();
    	this.serviceRating = in.readDouble();
    	this.shopHours = in.readString();
    	this.tag = in.readString();
    	this.tasteRating = in.readDouble();
    	this.technologyRating = in.readDouble();
    	this.telephone = in.readString();
    	this.poiType = in.readString();
    	this.uid = in.readString();
    	this.imageUrl = in.readString();
     } 

	/**
	 * Not part of PoiDetailResult; set by callers and carried through the parcel as the last
	 * string.
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
