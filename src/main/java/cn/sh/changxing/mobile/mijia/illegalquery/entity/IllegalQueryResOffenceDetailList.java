/*
 * Holds one offence record as eight strings and makes it Parcelable by writing them in a fixed
 * order and reading them back in that same order.
 */
package cn.sh.changxing.mobile.mijia.illegalquery.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class IllegalQueryResOffenceDetailList implements Parcelable {

	private String index;
	private String id;
	private String organs;
	private String time;
	private String position;
	private String content;
	private String term;
	private String status;

	public String getIndex() {
		return this.index;
	}

	public void setIndex(String p_index) {
		this.index = p_index;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String p_id) {
		this.id = p_id;
	}

	public String getOrgans() {
		return this.organs;
	}

	public void setOrgans(String p_organs) {
		this.organs = p_organs;
	}

	public String getTime() {
		return this.time;
	}

	public void setTime(String p_time) {
		this.time = p_time;
	}

	public String getPosition() {
		return this.position;
	}

	public void setPosition(String p_position) {
		this.position = p_position;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(String p_content) {
		this.content = p_content;
	}

	public String getTerm() {
		return this.term;
	}

	public void setTerm(String p_term) {
		this.term = p_term;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String p_status) {
		this.status = p_status;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here and the read order in CREATOR must match field for field; a field
		// added to one but not the other, or moved in only one, shifts every later value into the
		// wrong field.
		dest.writeString(this.index);
		dest.writeString(this.id);
		dest.writeString(this.organs);
		dest.writeString(this.time);
		dest.writeString(this.position);
		dest.writeString(this.content);
		dest.writeString(this.term);
		dest.writeString(this.status);
	}

	/**
	 * Raw Creator, so createFromParcel returns Object and callers cast; null fields survive the
	 * round trip because writeString and readString both carry null.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			// Each readString fills the next field in the order writeToParcel wrote them: index,
			// id, organs, time, position, content, term, status.
			IllegalQueryResOffenceDetailList detail = new IllegalQueryResOffenceDetailList();
			detail.setIndex(source.readString());
			detail.setId(source.readString());
			detail.setOrgans(source.readString());
			detail.setTime(source.readString());
			detail.setPosition(source.readString());
			detail.setContent(source.readString());
			detail.setTerm(source.readString());
			detail.setStatus(source.readString());
			return detail;
		}

		@Override
		public Object[] newArray(int size) {
			return new IllegalQueryResOffenceDetailList[size];
		}

	};
}
