/*
 * Groups offence records under a type and a description and makes the group Parcelable, nesting
 * the detail records through their own CREATOR.
 */
package cn.sh.changxing.mobile.mijia.illegalquery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class IllegalQueryResOffenceList implements Parcelable {

	private String type;
	private String decription;
	/**
	 * Nested records; IllegalQueryResEntity parcels a list of these groups, so one parcel holds
	 * the entity, its groups and their details in turn.
	 */
	private ArrayList<IllegalQueryResOffenceDetailList> offenceDetailList;

	public String getType() {
		return this.type;
	}

	public void setType(String p_type) {
		this.type = p_type;
	}

	public String getDecription() {
		return this.decription;
	}

	public void setDecription(String p_decription) {
		this.decription = p_decription;
	}

	public ArrayList<IllegalQueryResOffenceDetailList> getOffenceDetailList() {
		return this.offenceDetailList;
	}

	public void setOffenceDetailList(ArrayList<IllegalQueryResOffenceDetailList> p_offenceDetailList) {
		this.offenceDetailList = p_offenceDetailList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Two strings first, then the typed list; CREATOR must read them back in this order.
		dest.writeString(this.type);
		dest.writeString(this.decription);
		dest.writeTypedList(this.offenceDetailList);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			IllegalQueryResOffenceList list = new IllegalQueryResOffenceList();
			list.setType(source.readString());
			list.setDecription(source.readString());
			// A new empty list is filled by readTypedList, with each detail built by
			// IllegalQueryResOffenceDetailList.CREATOR.
			ArrayList<IllegalQueryResOffenceDetailList> detailList = new ArrayList<IllegalQueryResOffenceDetailList>();
			source.readTypedList(detailList, IllegalQueryResOffenceDetailList.CREATOR);
			list.setOffenceDetailList(detailList);
			return list;
		}

		@Override
		public Object[] newArray(int size) {
			return new IllegalQueryResOffenceList[size];
		}

	};
}
