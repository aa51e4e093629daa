/*
 * Holds one model's code and name as plain strings, and is the element type of a maker's model
 * list.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

/**
 * A vehicle model of a maker.
 */
public class VehicleModelEntity {

	private String modelCode; // 车型代码
	private String modelName; // 车型名称

	public String getModelCode() {
		return modelCode;
	}

	public void setModelCode(String modelCode) {
		this.modelCode = modelCode;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
