/*
 * A single track record (route id, opinion id, collection time, picture id and a Location) that
 * can be passed between Android components as a Parcelable. writeToParcel writes the four strings
 * and then the Location, and CREATOR.createFromParcel reads them back in exactly that order. The
 * two orders must stay in step, or values land in the wrong fields on the receiving side.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

public class Trace  implements Parcelable{
	private String routeId;//路线编号
	private String opinionId;//意见编号
	private String traceTime;//采集时间
	private String picId;//图片ID
	private Location location;//轨迹信息
	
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
	public String getTraceTime() {
		return traceTime;
	}
	public void setTraceTime(String traceTime) {
		this.traceTime = traceTime;
	}
	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(routeId);
		dest.writeString(opinionId);
		dest.writeString(traceTime);
		dest.writeString(picId);
		// Location must be Parcelable; writeParcelable also records its class so the reader can
		// rebuild it, and a null location is written as null.
		dest.writeParcelable(location, 0);
	}
	public static final Parcelable.Creator<Trace> CREATOR = new Creator<Trace>() {
		@Override
		public Trace[] newArray(int size) {
			return new Trace[size];
		}
		
		@Override
		public Trace createFromParcel(Parcel source) {
			Trace item = new Trace();
			item.routeId = source.readString();
			item.opinionId = source.readString();
			item.traceTime = source.readString();
			item.picId =  source.readString();
			// Trace's class loader is used to find the Location class while unparceling; a null
			// written above comes back as null.
			item.location = source.readParcelable(Trace.class.getClassLoader());
			return item;
		}
	};
}
