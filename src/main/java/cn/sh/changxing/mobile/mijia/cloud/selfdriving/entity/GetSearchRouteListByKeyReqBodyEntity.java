/*
 * Holds the search keyword with a page size and page index, all strings, so a page of size 10 at
 * index 2 is sent as "10" and "2".
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

/**
 * Route search by keyword, paged.
 */
public class GetSearchRouteListByKeyReqBodyEntity {

	/*关键字*/
	private String keyWord;

	/*每页条数*/
	private String pageSize;

	/*当前页号*/
	private String pageIndex;

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}
}
