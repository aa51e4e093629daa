/*
 * Sorts lists so that entries starting with a digit come first, then letters, then other ASCII
 * symbols, then CJK ideographs, then anything else, with empty or null entries last. Each item is
 * wrapped in a CompareObject, which classifies the item's first character once. For an ideograph,
 * the wrapper also looks up the first letter of its pinyin reading through pinyin4j.
 * ChineseComparator orders the wrappers by that class and, within a class, by character code, by
 * case-aware letter order or by pinyin letter. The list helpers build the wrappers, sort them with
 * the one shared comparator, and write the wrapped data back into the caller's list in the new
 * order.
 */
package cn.sh.changxing.mobile.mijia.utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
	/**
	 * 中文匹配模型
	 */
	public static final String MATCH_PATTERN_CHINESE = "[\\u4E00-\\u9FA5]+";
	/**
	 * 中文和日韩文字匹配模式
	 */
	public static final String MATCH_PATTERN_CJK = "[\\u2E80-\\uFE4F]+";

	/**
	 * Shared pinyin output format: 'ü' is written as 'v', readings are lowercase and carry no
	 * tone, so the first character of a reading can be compared as a plain letter.
	 */
	private static final HanyuPinyinOutputFormat PINGYING_FORMAT = new HanyuPinyinOutputFormat();
	private static final ChineseComparator DEFAULT_COMPARATOR;

	static {
		PINGYING_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
		PINGYING_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		PINGYING_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		DEFAULT_COMPARATOR = new ChineseComparator();
	}

	/**
	 * Sorts in place. Collections.sort is stable, so items the comparator calls equal keep their
	 * input order, for example two OTHERS items or two ideographs with the same pinyin letter.
	 */
	public static void doSort(List<? extends IPYCompareValue> list) {
		// 排序
		Collections.sort(list, DEFAULT_COMPARATOR);
	}

	/**
	 * Only the first element is checked for ICompareObjectAdapter, but every element is cast, so
	 * the list must hold adapters only. Each adapter's data object is cast back to E and stored in
	 * the list. A null, empty or non-adapter list is left untouched. Otherwise the list is cleared
	 * and refilled, so it must be modifiable.
	 */
	public static <E> void doSortWithICompareObjectAdapterList(List<E> list) {
		if (list == null ) {
			return;
		}
		
		int size = list.size();
		if (size == 0 || !(list.get(0) instanceof ICompareObjectAdapter)) {
			return;
		}
		
		List<CompareObject> compareList = new ArrayList<CompareObject>();
		for (E compareObj : list) {
			compareList.add(((ICompareObjectAdapter) compareObj)
					.createCompareObject());
		}
		doSort(compareList);
		list.clear();
		for (CompareObject compareObj : compareList) {
			list.add((E)compareObj.getDataObject());
		}
	}

	/**
	 * Each string is both the data and the sort key, and the list is cleared and refilled, so it
	 * must be modifiable. For example, ["张三", "a", "5"] becomes ["5", "a", "张三"].
	 */
	public static void doSortWithStringList(List<String> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		List<CompareObject> compareList = new ArrayList<CompareObject>();
		for (String str : list) {
			CompareObject co = new CompareObject(str, str);
			compareList.add(co);
		}
		doSort(compareList);
		list.clear();
		for (CompareObject compareObj : compareList) {
			list.add((String) compareObj.getDataObject());
		}
	}

	/**
	 * Takes the first letter of the first reading the library lists, so a character with several
	 * readings uses that one. Returns null when there is no reading or the format is rejected.
	 */
	public static Character getPYFirstChar(char c) {
		Character character = null;
		String[] temp;
		try {
			temp = PinyinHelper.toHanyuPinyinStringArray(c, PINGYING_FORMAT);
			if (temp != null && temp.length > 0) {
				character = temp[0].charAt(0);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return character;
	}

	/**
	 * Only the first character is looked up, even when it is whitespace. " 张" passes the blank
	 * check, but its leading space has no pinyin reading, so the result stays null.
	 */
	public static Character getPYFirstChar(String str) {
		if (str == null || str.length() == 0 || str.trim().length() == 0) {
			return null;
		}

		Character character = null;
		String[] temp;
		try {
			temp = PinyinHelper.toHanyuPinyinStringArray(str.charAt(0),
					PINGYING_FORMAT);
			if (temp != null && temp.length > 0) {
				character = temp[0].charAt(0);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return character;
	}

	public static void main(String[] args) throws IOException {
		
		String[] aa = { "张三", "李四", "阿三", "S", "上海", "\u5586", "镕", "a", "s", "V",
				"5", "03A", "2A", "$)&*)&*(", "*", ")&(" };
		List<CompareObject> compareList = new ArrayList<CompareObject>();
		for (String s : aa) {
			System.out.println(s);
			TestData t = new TestData(s);
			compareList.add(t.createCompareObject());
		}
		PinyinUtils.doSort(compareList);
		System.out.println("----------------");
		for (CompareObject obj : compareList) {
			TestData d = (TestData) obj.getDataObject();
			System.out.println(d.showValue);
		}
	}

	public static interface ICompareObjectAdapter {
		CompareObject createCompareObject();
	}

	/**
	 * These values set the order of the classes in ChineseComparator, with lower values sorting
	 * first.
	 */
	public enum CharType {
		NUMBER(0), LETTER(1), OTHER_ASC2(2), CHINESE_CHAR(3), OTHERS(4), NULL(5);
		private int mValue;

		private CharType(int value) {
			mValue = value;
		}

		public int toValue() {
			return mValue;
		}

		/**
		 * Classifies only the first character, and the tests run in order. Any Unicode digit is
		 * NUMBER, any cased letter (Latin or not) is LETTER, and the remaining ASCII is
		 * OTHER_ASC2. Only U+4E00 to U+9FA5 becomes CHINESE_CHAR; undefined and all other
		 * characters fall to OTHERS.
		 */
		public static CharType getCharType(String str) {
			if (str == null || str.length() == 0) {
				return NULL;
			}
			CharType type = OTHERS;
			char ch = str.charAt(0);
			if (!Character.isDefined(ch)) {
				type = OTHERS;
			} else if (Character.isDigit(ch)) {
				type = NUMBER;
			} else if (Character.isLowerCase(ch) || Character.isUpperCase(ch)) {
				type = LETTER;
			} else if (ch < 128) {
				type = OTHER_ASC2;
			} else if (String.valueOf(ch).matches(MATCH_PATTERN_CHINESE)) {
				type = CHINESE_CHAR;
			}

			return type;
		}
	}

	public static interface IPYCompareValue {
		CharType getFirstCharaterType();

		char getFirstChar();

		Character getChinesPYChar();
	}

	/**
	 * Works out the class, first character and pinyin letter once from the compare string, so the
	 * sort itself does no pinyin lookups.
	 */
	public static class CompareObject implements IPYCompareValue {
		private Object mData;
		private CharType mFirstCharType;
		private Character mChinesePYChar;
		private char mFirstChar;

		public CompareObject(Object obj, String compareValue) {
			mData = obj;
			mFirstCharType = CharType.getCharType(compareValue);
			setFirstChar(compareValue);
			setChinesPYChar(compareValue);
		}

		private void setFirstChar(String strVal) {
			if (strVal == null || strVal.length() == 0) {
				mFirstChar = 0;
			} else {
				mFirstChar = strVal.charAt(0);
			}
		}

		/**
		 * Must run after mFirstCharType is set. An ideograph with no pinyin reading is moved to
		 * OTHERS, so it sorts after the readable ones instead of comparing on a null letter.
		 */
		private void setChinesPYChar(String strVal) {
			if (mFirstCharType == CharType.CHINESE_CHAR) {
				Character c = PinyinUtils.getPYFirstChar(strVal);
				if (c != null) {
					mChinesePYChar = c;
					return;
				} else {
					mFirstCharType = CharType.OTHERS;
				}
			}
			mChinesePYChar = null;
		}

		public Object getDataObject() {
			return mData;
		}

		@Override
		public CharType getFirstCharaterType() {
			return mFirstCharType;
		}

		@Override
		public char getFirstChar() {
			return mFirstChar;
		}

		/**
		 * Gives null for every class except CHINESE_CHAR.
		 */
		@Override
		public Character getChinesPYChar() {
			return mFirstCharType == CharType.CHINESE_CHAR ? mChinesePYChar
					: null;
		}
	}

	public static class ChineseComparator implements Comparator<IPYCompareValue>,
			Serializable {
		public ChineseComparator() {

		}

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(IPYCompareValue lhs, IPYCompareValue rhs) {
			int result = 0;
			CharType lhsCharterType = lhs.getFirstCharaterType();
			CharType rhsCharterType = rhs.getFirstCharaterType();
			int lhsTypeValue = lhsCharterType.toValue();
			int rhsTypeValue = rhsCharterType.toValue();
			if (lhsTypeValue < rhsTypeValue) {
				return LESS;
			} else if (lhsTypeValue > rhsTypeValue) {
				return GREATER;
			}

			char c1 = (char) lhs.getFirstChar();
			char c2 = (char) rhs.getFirstChar();

			switch (lhsCharterType) {
			case NUMBER:
			case OTHER_ASC2:
				result = numberCompare(c1, c2);
				break;

			case LETTER:
				result = letterCompare(c1, c2);
				break;

			case CHINESE_CHAR:
				Character lhsChinesePYChar = lhs.getChinesPYChar();
				Character rhsChinesePYChar = rhs.getChinesPYChar();
				result = chinesePYCompare(lhsChinesePYChar, rhsChinesePYChar);
				break;

			default:
				break;
			}

			return result;
		}

		private static final int LESS = -1;
		private static final int EQUAL = 0;
		private static final int GREATER = 1;
		private static final int DIFF_UPPER_LOWER = 0x20;

		private int numberCompare(char c1, char c2) {
			return baseValueCompare(c1, c2);
		}

		private int baseValueCompare(char c1, char c2) {
			return c1 < c2 ? LESS : (c1 > c2 ? GREATER : EQUAL);
		}

		/**
		 * Letters of the same case compare by code. For mixed-case ASCII letters, a gap of 0x20
		 * means the same letter, and the lowercase one goes first: 'a' against 'A' gives 97 - 65 =
		 * 32, so LESS. Otherwise both letters are lowercased: 'a' against 'B' compares 'a' with
		 * 'b', also LESS.
		 */
		private int letterCompare(char c1, char c2) {
			int result = EQUAL;
			if (c1 == c2) {
				return result;
			}

			// 首字母相同忽略大小写
			boolean isLowerOfC1 = Character.isLowerCase(c1);
			boolean isLowerOfC2 = Character.isLowerCase(c2);
			if ((isLowerOfC1 && isLowerOfC2) || (!isLowerOfC1 && !isLowerOfC2)) {
				return baseValueCompare(c1, c2);
			}

			int diff = isLowerOfC1 ? (c1 - c2) : (c2 - c1);
			if (diff == DIFF_UPPER_LOWER) {
				result = isLowerOfC1 ? LESS : GREATER;
			} else {
				// 忽略大小写后
				result = baseValueCompare(Character.toLowerCase(c1),
						Character.toLowerCase(c2));
			}

			return result;
		}

		/**
		 * Compares only the first pinyin letters, so "上海" ('s') sorts before "张三" ('z'), while two
		 * words both starting with 's' compare equal. A null letter on either side gives EQUAL.
		 */
		private int chinesePYCompare(Character c1, Character c2) {
			return (c1 != null && c2 != null) ? baseValueCompare(
					(char) (c1 + 0), (char) (c2 + 0)) : EQUAL;
		}
	}

}
