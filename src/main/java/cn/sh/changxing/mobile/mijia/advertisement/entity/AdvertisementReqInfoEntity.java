/*
 * Carries one version string, set and read through a plain accessor pair.
 */
package cn.sh.changxing.mobile.mijia.advertisement.entity;

public class AdvertisementReqInfoEntity {

	private String mVersion;

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		this.mVersion = version;
	}
}
