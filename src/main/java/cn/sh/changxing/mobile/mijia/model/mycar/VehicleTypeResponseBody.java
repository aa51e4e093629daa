/*
 * Response body holding the vehicle maker list. It has no annotations, so JSON binding uses the
 * bean property name makerList.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

import java.util.List;

public class VehicleTypeResponseBody {
private List<VehicleMakerEntity> makerList;

	public List<VehicleMakerEntity> getMakerList() {
		return makerList;
	}

	public void setMakerList(List<VehicleMakerEntity> makerList) {
		this.makerList = makerList;
	}

}
