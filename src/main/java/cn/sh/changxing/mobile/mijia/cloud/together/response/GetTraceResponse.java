package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.Trace;

import java.util.List;

/**
 * Response body with one page of footprints.
 */
public class GetTraceResponse {

	/**
	 * One page only; null if the JSON has no traceList.
	 */
	private List<Trace> traceList; // 足迹列表

	public List<Trace> getTraceList() {
		return traceList;
	}

	public void setTraceList(List<Trace> traceList) {
		this.traceList = traceList;
	}
}
