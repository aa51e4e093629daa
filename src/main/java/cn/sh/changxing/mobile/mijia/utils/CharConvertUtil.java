/*
 * Converts Chinese characters to toneless lowercase pinyin with pinyin4j, one character at a time,
 * and copies every other character unchanged.
 */
package cn.sh.changxing.mobile.mijia.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换
 */
public class CharConvertUtil {

	/**
	 * 汉字转成全拼(小写、无声调)，其他字符原样保留。例："上海a" → "shanghaia"
	 */
	public static String getPingYin(String src) {
		// A null input gives an empty string rather than failing.
		if (src == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] pinyins = null;
			// Only characters in the basic CJK range U+4E00 to U+9FA5 are looked up; letters,
			// digits and punctuation skip the lookup and are appended as they are.
			if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					pinyins = null;
				}
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings always gets the first reading returned, with
				// no regard to the word around it.
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
