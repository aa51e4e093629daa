/*
 * Carries the address book download result: a snapshot signature plus the list of favorite address
 * entities, with plain getters and setters.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity;

import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import java.util.List;

/**
 * 下载地址薄返回实体
 */
public class AddressBookDownloadResponse {

	/*快照签名*/
	private String snapshot;

	/*地址薄列表*/
	private List<FavoriteAddrEntity> addressBookList;

	public String getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(String snapshot) {
		this.snapshot = snapshot;
	}

	/**
	 * Returns the list as stored, which is null until it is set.
	 */
	public List<FavoriteAddrEntity> getAddressBookList() {
		return addressBookList;
	}

	public void setAddressBookList(List<FavoriteAddrEntity> addressBookList) {
		this.addressBookList = addressBookList;
	}
}
