/*
 * Wraps a single picture id String with a getter and setter; the id is null until it is set.
 */
package cn.sh.changxing.mobile.mijia.message.entity;

public class RoadTrafficInfoPic {

	private String roadPicId ;

	public String getRoadPicId() {
		return roadPicId;
	}

	public void setRoadPicId(String roadPicId) {
		this.roadPicId = roadPicId;
	}
}
