/*
 * One car in the user's list, filled from JSON by Jackson 1.x and passed between Android
 * components as a Parcelable. Every string field defaults to an empty string except mdn, which
 * starts null. isChecked is selection state only. It is excluded from JSON and never written to
 * the parcel, so it reads back false after unparceling. writeToParcel and createFromParcel must
 * handle the same nine fields in the same order.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class MyCarInfo implements Parcelable {

	// MyCar Select use
	@JsonIgnore
	private boolean isChecked = false;

	@JsonProperty(value = "carNumber")
	private String carNumber = ""; // 车牌号码

	@JsonProperty(value = "licenseBelong")
	private String licenseBelong = ""; // 车牌号码对应的所属

	@JsonProperty(value = "licenseNumber")
	private String licenseNumber = "";

	@JsonProperty(value = "carName")
	private String carName = ""; // 车辆名称

	@JsonProperty(value = "engineNumber")
	private String engineNumber = ""; // 发动机号码

	@JsonProperty(value = "bindFlg")
	private String bindFlg = ""; // 绑定运营商标识 0:未绑定; 1:绑定

	@JsonProperty(value = "modelCode")
	private String modelCode = ""; // 车型代码

	@JsonProperty(value = "modelName")
	private String modelName = ""; // 车辆型号

	@JsonProperty(value = "mdn")
	private String mdn; // 车载终端号码

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public String getLicenseBelong() {
		return licenseBelong;
	}

	public void setLicenseBelong(String licenseBelong) {
		this.licenseBelong = licenseBelong;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getEngineNumber() {
		return engineNumber;
	}

	public void setEngineNumber(String engineNumber) {
		this.engineNumber = engineNumber;
	}

	public String getBindFlg() {
		return bindFlg;
	}

	public void setBindFlg(String bindFlg) {
		this.bindFlg = bindFlg;
	}

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public static final Parcelable.Creator<MyCarInfo> CREATOR = new Parcelable.Creator<MyCarInfo>() {

		@Override
		public MyCarInfo createFromParcel(Parcel source) {
			// Starts from the no-arg constructor, so isChecked is false. The fields are then read
			// in exactly the order writeToParcel wrote them. A new field must go at the same
			// position in both methods, or every later field shifts.
			MyCarInfo item = new MyCarInfo();
			item.carNumber = source.readString();
			item.licenseBelong = source.readString();
			item.licenseNumber = source.readString();
			item.carName = source.readString();
			item.engineNumber = source.readString();
			item.bindFlg = source.readString();
			item.modelCode = source.readString();
			item.modelName = source.readString();
			item.mdn = source.readString();
			return item;
		}

		@Override
		public MyCarInfo[] newArray(int size) {
			return new MyCarInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order defines the parcel layout that CREATOR reads back. writeString accepts null,
		// so a null mdn comes back as null rather than an empty string.
		dest.writeString(carNumber);
		dest.writeString(licenseBelong);
		dest.writeString(licenseNumber);
		dest.writeString(carName);
		dest.writeString(engineNumber);
		dest.writeString(bindFlg);
		dest.writeString(modelCode);
		dest.writeString(modelName);
		dest.writeString(mdn);
	}

	/**
	 * Compares only carNumber, so two cars with the same plate are equal whatever their other
	 * fields. The parameter is typed MyCarInfo, so this method runs only when the argument's
	 * static type is MyCarInfo. Calls through Object, such as List.contains, use Object.equals. A
	 * null o, or a null carNumber on o, throws NullPointerException.
	 */
	public boolean equals(MyCarInfo o) {
		return o.carNumber.equals(this.carNumber);
	}
}
