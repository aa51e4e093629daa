/*
 * Wraps a display string as its own sort key for the pinyin sort demo in PinyinUtils.main.
 */
package cn.sh.changxing.mobile.mijia.utils;

class TestData implements PinyinUtils.ICompareObjectAdapter {
	String showValue;

	TestData(String ss) {
		showValue = ss;
	}

	@Override
	public PinyinUtils.CompareObject createCompareObject() {
		return new PinyinUtils.CompareObject(this, showValue);
	}
}
