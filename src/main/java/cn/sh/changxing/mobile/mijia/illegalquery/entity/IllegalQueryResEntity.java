/*
 * Wraps the result of an offence query as a list of offence groups and makes it Parcelable by
 * writing that list as one typed list.
 */
package cn.sh.changxing.mobile.mijia.illegalquery.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class IllegalQueryResEntity implements Parcelable {

	private ArrayList<IllegalQueryResOffenceList> offenceList;

	public ArrayList<IllegalQueryResOffenceList> getOffenceList() {
		return this.offenceList;
	}

	public void setOffenceList(ArrayList<IllegalQueryResOffenceList> p_offenceList) {
		this.offenceList = p_offenceList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.offenceList);
	}

	/**
	 * Reads back the single list that writeToParcel wrote into a new ArrayList, building each
	 * group with IllegalQueryResOffenceList.CREATOR; the raw Creator returns Object, so callers
	 * must cast.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			IllegalQueryResEntity res = new IllegalQueryResEntity();
			ArrayList<IllegalQueryResOffenceList> list = new ArrayList<IllegalQueryResOffenceList>();
			source.readTypedList(list, IllegalQueryResOffenceList.CREATOR);
			res.setOffenceList(list);
			return res;
		}

		@Override
		public Object[] newArray(int size) {
			return new IllegalQueryResEntity[size];
		}

	};

}
