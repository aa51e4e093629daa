/*
 * Holds the list of group position entries from a reply; the list is kept and returned as the same
 * reference, and is null until set.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupRealTimePositionEntity;

import java.util.List;

public class DownLoadRealTimePositionForGroupResponses {
	
	private List<GroupRealTimePositionEntity> positionList;

	public List<GroupRealTimePositionEntity> getPositionList() {
		return positionList;
	}

	public void setPositionList(List<GroupRealTimePositionEntity> positionList) {
		this.positionList = positionList;
	}
	
}
