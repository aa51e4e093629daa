/*
 * Holds the id of one user that a POI is shared with; the constructor sets it and the setter can
 * replace it later.
 */
package cn.sh.changxing.mobile.mijia.cloud.share.entity;

public class PoiShareObject {
	private String shareUserId;
	
	public PoiShareObject(String id) {
		this.shareUserId = id;
	}

	public String getShareUserId() {
		return shareUserId;
	}

	public void setShareUserId(String shareUserId) {
		this.shareUserId = shareUserId;
	}
	
}
