/*
 * Pairs a POI id with the list of users it is shared with; neither field is checked, so either may
 * stay null.
 */
package cn.sh.changxing.mobile.mijia.cloud.share.entity;

import java.util.List;

public class PoiShareRequest {
	
	private String poiId;
	/**
	 * The setter stores the caller's list itself, so later changes to that list show up here.
	 */
	private List<PoiShareObject> shareObjectList;
	public String getPoiId() {
		return poiId;
	}
	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}
	public List<PoiShareObject> getShareObjectList() {
		return shareObjectList;
	}
	public void setShareObjectList(List<PoiShareObject> shareObjectList) {
		this.shareObjectList = shareObjectList;
	}
	
	
}
