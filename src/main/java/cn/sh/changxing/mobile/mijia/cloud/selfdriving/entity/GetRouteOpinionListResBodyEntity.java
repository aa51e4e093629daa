package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import java.util.List;

/**
 * One page of opinions; the total is sent as a string.
 */
public class GetRouteOpinionListResBodyEntity {

	/*总条数*/
	private String total;

	/*动态列表*/
	private List<OpinionEntity> opinionList;

	/**
	 * Total across all pages as a string, not the size of this page's opinionList.
	 */
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<OpinionEntity> getOpinionList() {
		return opinionList;
	}

	public void setOpinionList(List<OpinionEntity> opinionList) {
		this.opinionList = opinionList;
	}
}
