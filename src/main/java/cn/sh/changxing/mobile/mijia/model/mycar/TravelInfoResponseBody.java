/*
 * Response body holding travel records, read from the JSON key "travelInfo" into travelInfoList.
 * The list stays null if the key is absent.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class TravelInfoResponseBody {

	@JsonProperty("travelInfo")
	private List<MyCarTravelInfo> travelInfoList;

	public List<MyCarTravelInfo> getTravelInfoList() {
		return travelInfoList;
	}

	public void setTravelInfoList(List<MyCarTravelInfo> travelInfoList) {
		this.travelInfoList = travelInfoList;
	}

}
