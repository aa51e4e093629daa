/*
 * Holds the coordinate format code sent with a download request, exposed through a getter and
 * setter.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity;

/**
 * 下载地址薄请求实体
 */
public class AddressBookDownloadRequest {
	/**
	 * 坐标系统：1：百度地图
	 */
	private String coordinateFormat;

	public String getCoordinateFormat() {
		return coordinateFormat;
	}

	public void setCoordinateFormat(String coordinateFormat) {
		this.coordinateFormat = coordinateFormat;
	}

}
