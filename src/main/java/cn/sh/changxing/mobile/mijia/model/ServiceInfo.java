/*
 * Holds one service entry: a label, an int icon id, a login-check flag, and how the entry opens.
 * An entry opens either as a web URL or as an activity named by a package and class name, and
 * ServiceActionType says which. The class only stores these values. Nothing here reads actionType
 * to decide which of the target fields apply.
 */
package cn.sh.changxing.mobile.mijia.model;

public class ServiceInfo {
	
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public ServiceActionType getActionType() {
		return actionType;
	}
	public void setActionType(ServiceActionType actionType) {
		this.actionType = actionType;
	}
	
	
	
	public String getWebUrl() {
		return webUrl;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	
	
	public String getActionPackageName() {
		return actionPackageName;
	}
	public void setActionPackageName(String actionPackageName) {
		this.actionPackageName = actionPackageName;
	}
	public String getActionClassName() {
		return actionClassName;
	}
	public void setActionClassName(String actionClassName) {
		this.actionClassName = actionClassName;
	}
	
	

	

	public boolean isLoginCheck() {
		return isLoginCheck;
	}
	public void setLoginCheck(boolean isLoginCheck) {
		this.isLoginCheck = isLoginCheck;
	}

	public int getIconId() {
		return iconId;
	}
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	private String label;
	
	private ServiceActionType actionType;
	
	private String webUrl;//local or remote web url
	private String actionPackageName;//action type is activity, set package name
	private String actionClassName;//action type is activity, set class name
	
	/**
	 * Package-private, unlike the other fields, so classes in the same package can read and write
	 * it directly without the accessors.
	 */
	boolean isLoginCheck;
	
	private int iconId;
  
	
	
	/**
	 * The two ways an entry can open. With ACTIVITY, actionPackageName and actionClassName apply;
	 * with WEB, webUrl applies.
	 */
	public enum ServiceActionType {
		
		SERVICE_ACTION_TYPE_WEB, /*进入网页*/
		SERVICE_ACTION_TYPE_ACTIVITY, /*调起activity*/
	}
}
