/*
 * Holds a frame's fields in the order they are written, and more fields or whole lists can be
 * appended. getDataBytelength calls getBytes on each field, so every field's value must already be
 * set.
 */
package cn.sh.changxing.module.socketchannel.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fields of a frame, or of its body, in the order they are written.
 */
public class SocketDataList {

	protected final List<SocketData<?>> dataList = new ArrayList<SocketData<?>>();


	public SocketDataList(final List<SocketData<?>> dataList) {
		super();
		// The elements are copied, so later changes to the caller's list do not reach this one.
		this.dataList.addAll(dataList);
	}

	public SocketDataList(final SocketData<?>... dataList) {
		this(Arrays.asList(dataList));
	}


	public void add(final SocketData<?> socketData) {
		this.dataList.add(socketData);
	}

	public void addList(final SocketDataList socketDataList) {
		this.dataList.addAll(socketDataList.dataList);
	}

	public List<SocketData<?>> getDataList() {
		// This is the internal list itself, so adding to it changes this object.
		return this.dataList;
	}

	public int getDataBytelength() {
		int length = 0;
		for (final SocketData<?> socketData : this.dataList) {
			// capacity is the field's byte count, because each getBytes buffer holds exactly the
			// field's bytes.
			length += socketData.getBytes().capacity();
		}
		return length;
	}

}
