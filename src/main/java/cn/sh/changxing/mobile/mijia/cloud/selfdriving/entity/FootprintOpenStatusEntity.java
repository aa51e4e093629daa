package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

/**
 * Holds a single on/off flag as a string. Its accepted values are not checked or converted here.
 */
public class FootprintOpenStatusEntity {
	/*开 关*/
	private String openFlg;
	
	public String getOpenFlg() {
		return openFlg;
	}
	public void setOpenFlg(String openFlg) {
		this.openFlg = openFlg;
	}

}
