/*
 * Response body holding history track entries, read from the JSON key "historyData" into
 * historyDataList. The list stays null if the key is absent.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class HisOrbitResponseBody {

	  @JsonProperty("historyData")
		private List<HisOrbitData> historyDataList;


	public List<HisOrbitData> getHistoryDataList() {
		return historyDataList;
	}


	public void setHistoryDataList(List<HisOrbitData> historyDataList) {
		this.historyDataList = historyDataList;
	}

}
