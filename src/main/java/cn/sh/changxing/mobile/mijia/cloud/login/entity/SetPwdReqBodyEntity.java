/*
 * Request body for changing a password, holding the old and new passwords as plain strings with no
 * base class.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

public class SetPwdReqBodyEntity {

	   // 原用户密码
	   private String  mOldPassword;
	  
	   // 新用户密码
	   private String  mNewPassword;

	public String getOldPassword() {
		return mOldPassword;
	}

	public void setOldPassword(String oldPwd) {
		mOldPassword = oldPwd;
	}

	public String getNewPassword() {
		return mNewPassword;
	}

	public void setNewPassword(String newPwd) {
		mNewPassword = newPwd;
	}
	   
	   
}
