/*
 * Groups a maker's code and name with its models. The model list is stored and returned as the
 * same reference, so a caller that changes the returned list changes this entity.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

import java.util.List;

/**
 * A vehicle maker with its models.
 */
public class VehicleMakerEntity {

	private String makerCode; // 厂商代码
	private String makerName; // 厂商名称
	/**
	 * Null until set, so callers should check it before iterating.
	 */
	private List<VehicleModelEntity> modelList; // 车型列表

	public String getMakerCode() {
		return makerCode;
	}

	public void setMakerCode(String makerCode) {
		this.makerCode = makerCode;
	}

	public String getMakerName() {
		return makerName;
	}

	public void setMakerName(String makerName) {
		this.makerName = makerName;
	}

	public List<VehicleModelEntity> getModelList() {
		return modelList;
	}

	public void setModelList(List<VehicleModelEntity> modelList) {
		this.modelList = modelList;
	}
}
