package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

public class CopyRightResBodyEntity extends EmptyBody{
	
	// 内容
	private String mContent;

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}
	
	
}
