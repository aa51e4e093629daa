package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import java.util.List;

/**
 * Request body sharing a route with users or groups (user ids or group ids in userList).
 */
public class ShareRouteRequestEntity {

	/*路线ID*/
	private String routeId;

	/*用户类型*/
	private String userType;

	/*分享对象列表*/
	private List<UserInfo> userList;

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public List<UserInfo> getUserList() {
		return userList;
	}

	/**
	 * Entries carry user ids or group ids. The list itself is kept, not copied, so later changes
	 * by the caller show in the request.
	 */
	public void setUserList(List<UserInfo> userList) {
		this.userList = userList;
	}
}
