/*
 * Converts Gregorian dates in the 1900-2100 range to Chinese lunar dates and picks the text shown
 * under each calendar day. julianDay turns a date into a day number, measured from the day number
 * of lunar new year 1900. solarToLunar then walks year by year and month by month through the
 * bit-packed LUNAR_INFO, subtracting each length. Solar terms come from a fixed earliest day per
 * term plus a 2-bit offset per year in SOLAR_TERM_INFO. getLunarDate picks, in order, a lunar
 * festival, a solar festival, a solar term, a month name or a day name.
 */
package cn.sh.changxing.mobile.mijia.calender;

/**
 * 公历与农历(1900-2100年)：公历月的天数和星期，公历日期对应的农历日、节气和节日。
 * 农历按每年各月大小和闰月的数据表推算，节气按每年各节气日期的数据表取得。
 */
public class LunarCalendar {

	/**
	 * 1900-2100年每个农历年的数据：第16-5位为正月到十二月的大小(1为大月30天，0为小月29天)，
	 * 第4-1位为闰月的月份(0为无闰月)，第17位为闰月的大小。
	 */
	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
		0x0d520,
	};

	/**
	 * Bounds for both tables: index 0 is year 1900 and the last entry is year 2100. Years outside
	 * give null or -1 instead of reaching an index.
	 */
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	/** 农历1900年正月初一(公历1900年1月31日)的儒略日数 */
	private static final int BASE_JULIAN_DAY = julianDay(1900, 1, 31);

	/** 二十四节气，从小寒开始，每月两个 */
	private static final String[] SOLAR_TERMS = {
		"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
		"小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至",
	};

	/** 各节气在当月最早的日期 */
	private static final int[] SOLAR_TERM_BASE_DAYS = {
		4, 19, 3, 18, 4, 19, 4, 19, 4, 20, 4, 20, 6, 22, 6, 22, 6, 22, 7, 22, 6, 21, 6, 21,
	};

	/**
	 * 1900-2100年每年二十四节气的日期(北京时间)：第2n+1和2n位为第n个节气的日期与最早日期之差
	 */
	private static final long[] SOLAR_TERM_INFO = {
		0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, 0xaaabbabbafaaL, 0x5aa665a65aabL,
		0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, 0xaaabbabbafaaL, 0x5aa665a65aabL, 0x6aaaa6aa9a5aL,
		0xaaaaaaaaaa6aL, 0xaaabaabaafaaL, 0x5a9665a65aabL, 0x6aa6a6a69a5aL, 0xaaaaaaaa9a6aL,
		0xaaabaabaafaaL, 0x569665a65aabL, 0x6aa6a6a65a56L, 0xaaaaa6aa9a5aL, 0xaaabaabaaeaaL,
		0x569665a65aaaL, 0x6aa6a5a65a56L, 0x6aaaa6aa9a5aL, 0xaaabaabaaaaaL, 0x569665665aaaL,
		0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaabaaa6aL, 0x555665665aaaL, 0x5aa665a65a56L,
		0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, 0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL,
		0xaaaaaaaaaa6aL, 0x555665665aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL,
		0x555665655aaaL, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaaaa6aL, 0x555665665aaaL,
		0x5a9665a65a56L, 0x6aaaa6aa9a5aL, 0xaaaaaaaa9a6aL, 0x555655655aaaL, 0x569665a65a56L,
		0x6aa6a6a65a56L, 0xaaaaa6aa9a5aL, 0x5556556559aaL, 0x569665a65a55L, 0x5aa6a5a65a56L,
		0x6aaaa6aa9a5aL, 0x5556556555aaL, 0x569665665a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL,
		0x55555565556aL, 0x555665665a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0x55555555556aL,
		0x555665665a55L, 0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0x55555555556aL, 0x555665665a55L,
		0x5aa665a65a56L, 0x6aaaa6aa9a5aL, 0x55555555556aL, 0x555655655a55L, 0x5aa665a65a56L,
		0x6aa6a6aa9a5aL, 0x55555555456aL, 0x555655655a55L, 0x569665a65a56L, 0x6aa6a6a69a56L,
		0x55555555456aL, 0x555655655955L, 0x569665a65a55L, 0x6aa6a6a65a56L, 0x55555155455aL,
		0x555655655955L, 0x569665a65a55L, 0x5aa6a6a65a56L, 0x15555155455aL, 0x555655655555L,
		0x569665a65a55L, 0x5aa6a5a65a56L, 0x15555155455aL, 0x555555655515L, 0x555665665a55L,
		0x5aa665a65a56L, 0x15555155455aL, 0x555555555515L, 0x555665665a55L, 0x5aa665a65a56L,
		0x15555155455aL, 0x555555555515L, 0x555665665a55L, 0x5aa665a65a56L, 0x15555155455aL,
		0x555555555515L, 0x555655655a55L, 0x5aa665a65a56L, 0x15515155455aL, 0x555555554515L,
		0x555655655a55L, 0x569665a65a56L, 0x155151514556L, 0x555555554505L, 0x555655655955L,
		0x569665a65a55L, 0x155151510556L, 0x155551554505L, 0x555655655555L, 0x569665a65a55L,
		0x055110510556L, 0x155551554505L, 0x555555655555L, 0x569665665a55L, 0x055110510556L,
		0x155551554505L, 0x555555555515L, 0x555665665a55L, 0x055110510556L, 0x155551554505L,
		0x555555555515L, 0x555665665a55L, 0x055110510556L, 0x155551554505L, 0x555555555515L,
		0x555665665a55L, 0x055110510556L, 0x155551554505L, 0x555555555515L, 0x555655655a55L,
		0x054110510556L, 0x155151514505L, 0x555555554515L, 0x555655655a55L, 0x014110510556L,
		0x155151510501L, 0x555551554505L, 0x555655655955L, 0x014110510555L, 0x155150510501L,
		0x155551554505L, 0x555655655555L, 0x014110110555L, 0x055110510501L, 0x155551554505L,
		0x555555655515L, 0x000110110555L, 0x055110510501L, 0x155551554505L, 0x555555555515L,
		0x000110110555L, 0x055110510501L, 0x155551554505L, 0x555555555515L, 0x000110110555L,
		0x055110510501L, 0x155551554505L, 0x555555555515L, 0x000110100555L, 0x055110510501L,
		0x155551554505L, 0x555555554515L, 0x000100100555L, 0x054110510501L, 0x155151514505L,
		0x555555554515L, 0x000100100555L, 0x014110510501L, 0x155151510501L, 0x555551554505L,
		0x000100100455L, 0x014110510500L, 0x055150510501L, 0x155551554505L, 0x000100100055L,
		0x014110110500L, 0x055110510501L, 0x155551554505L, 0x000000100015L, 0x000110110500L,
		0x055110510501L, 0x155551554505L, 0x000000000015L, 0x000110110500L, 0x055110510501L,
		0x155551554505L, 0x000000000015L, 0x000110110500L, 0x055110510501L, 0x155551554505L,
		0x555555555515L,
	};

	/**
	 * Indexed by lunar month minus one, since lunar months here are 1-based.
	 */
	private static final String[] LUNAR_MONTH_NAMES = {
		"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊",
	};
	/**
	 * Day names are built from a tens prefix at index day / 10 and a units word at index (day - 1)
	 * % 10.
	 */
	private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
	private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	/** 公历节日(月日) */
	private static final String[][] SOLAR_FESTIVALS = {
		{"0101", "元旦"}, {"0214", "情人节"}, {"0308", "妇女节"}, {"0312", "植树节"},
		{"0501", "劳动节"}, {"0504", "青年节"}, {"0601", "儿童节"}, {"0701", "建党节"},
		{"0801", "建军节"}, {"0910", "教师节"}, {"1001", "国庆节"}, {"1225", "圣诞节"},
	};
	/** 农历节日(月日)，除夕另外判断 */
	private static final String[][] LUNAR_FESTIVALS = {
		{"0101", "春节"}, {"0115", "元宵节"}, {"0505", "端午节"}, {"0707", "七夕"},
		{"0715", "中元节"}, {"0815", "中秋节"}, {"0909", "重阳节"}, {"1208", "腊八节"},
	};

	/**
	 * 公历闰年
	 */
	public boolean isLeapYear(int year) {
		// A year is leap every fourth year, except century years not divisible by 400: 2000 is
		// leap and 1900 is not.
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/**
	 * 公历某月的天数
	 * 
	 * @param month 1-12
	 */
	public int getDaysOfMonth(boolean isLeapYear, int month) {
		// Any month other than 2, 4, 6, 9 and 11 gives 31, so a value outside 1-12 also gives 31.
		switch (month) {
		case 2:
			return isLeapYear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/**
	 * 公历某月1日是星期几：0为星期日，6为星期六
	 * 
	 * @param month 1-12
	 */
	public int getWeekdayOfMonth(int year, int month) {
		// 儒略日数加1后除7的余数：0为星期日
		return (julianDay(year, month, 1) + 1) % 7;
	}

	/**
	 * 公历日期在日历上显示的农历文字。
	 * 
	 * @param month 1-12
	 * @param isDay 为true时只返回农历日(如"初五")；为false时依次优先农历节日、公历节日、节气、
	 *            农历月名(每月初一，如"正月"、"闰四月")，都没有时为农历日
	 * @return 农历文字，超出1900-2100年农历范围时为空字符串
	 */
	public String getLunarDate(int year, int month, int day, boolean isDay) {
		// Out-of-range dates yield an empty string before any other check, even when isDay is
		// true.
		int[] lunar = solarToLunar(year, month, day);
		if (lunar == null) {
			return "";
		}
		int lunarYear = lunar[0];
		int lunarMonth = lunar[1];
		int lunarDay = lunar[2];
		boolean isLeapMonth = lunar[3] == 1;
		String dayName = getLunarDayName(lunarDay);
		if (isDay) {
			return dayName;
		}
		// Lunar festivals and New Year's Eve count only in regular months, so a leap month with
		// the same number never shows them.
		if (!isLeapMonth) {
			// New Year's Eve is the last day of the twelfth month, which is day 30 or day 29
			// depending on that month's length.
			if (lunarMonth == 12 && lunarDay == getLunarMonthDays(lunarYear, 12)) {
				return "除夕";
			}
			String festival = findFestival(LUNAR_FESTIVALS, lunarMonth, lunarDay);
			if (festival != null) {
				return festival;
			}
		}
		String festival = findFestival(SOLAR_FESTIVALS, month, day);
		if (festival != null) {
			return festival;
		}
		String term = getSolarTerm(year, month, day);
		if (term != null) {
			return term;
		}
		if (lunarDay == 1) {
			return (isLeapMonth ? "闰" : "") + LUNAR_MONTH_NAMES[lunarMonth - 1] + "月";
		}
		return dayName;
	}

	/**
	 * 公历日期转农历
	 * 
	 * @return {农历年, 农历月(1-12), 农历日, 是否闰月(1为闰月)}，超出范围时为null
	 */
	int[] solarToLunar(int year, int month, int day) {
		// Days since lunar new year 1900; a date before it is out of range.
		int offset = julianDay(year, month, day) - BASE_JULIAN_DAY;
		if (offset < 0) {
			return null;
		}
		int lunarYear = MIN_YEAR;
		// Each full lunar year, leap month included, is subtracted until the remainder fits inside
		// one year. Running past 2100 means the date is out of range.
		while (lunarYear <= MAX_YEAR) {
			int days = getLunarYearDays(lunarYear);
			if (offset < days) {
				break;
			}
			offset -= days;
			lunarYear++;
		}
		if (lunarYear > MAX_YEAR) {
			return null;
		}
		int leapMonth = getLeapMonth(lunarYear);
		// Months are walked in order, with the leap month placed right after the regular month of
		// the same number. The remaining offset is 0-based, so offset 0 is day 1.
		for (int m = 1; m <= 12; m++) {
			int days = getLunarMonthDays(lunarYear, m);
			if (offset < days) {
				return new int[] {lunarYear, m, offset + 1, 0};
			}
			offset -= days;
			if (m == leapMonth) {
				days = getLeapMonthDays(lunarYear);
				if (offset < days) {
					return new int[] {lunarYear, m, offset + 1, 1};
				}
				offset -= days;
			}
		}
		return null;
	}

	/**
	 * 公历日期是节气时返回节气名，否则为null
	 */
	String getSolarTerm(int year, int month, int day) {
		// Month m holds terms 2(m-1) and 2(m-1)+1: January is checked against indexes 0 and 1, and
		// December against 22 and 23.
		if (getSolarTermDay(year, (month - 1) * 2) == day) {
			return SOLAR_TERMS[(month - 1) * 2];
		}
		if (getSolarTermDay(year, (month - 1) * 2 + 1) == day) {
			return SOLAR_TERMS[(month - 1) * 2 + 1];
		}
		return null;
	}

	/**
	 * 某年第n个节气(0为小寒)在当月的日期
	 */
	private int getSolarTermDay(int year, int n) {
		// An out-of-range year gives -1, which matches no day. Otherwise term n reads bits 2n and
		// 2n+1, giving an offset of 0 to 3 that is added to its earliest day.
		if (year < MIN_YEAR || year > MAX_YEAR) {
			return -1;
		}
		return SOLAR_TERM_BASE_DAYS[n] + (int) ((SOLAR_TERM_INFO[year - MIN_YEAR] >> (2 * n)) & 0x3);
	}

	private String getLunarDayName(int lunarDay) {
		// Days 10 and 20 are caught here because the general formula below would give 十十 and 廿十.
		if (lunarDay == 10) {
			return "初十";
		}
		if (lunarDay == 20) {
			return "二十";
		}
		if (lunarDay == 30) {
			return "三十";
		}
		// Day 5 gives 初 + 五, day 15 gives 十 + 五, and day 21 gives 廿 + 一.
		return DAY_TENS[lunarDay / 10] + DAY_UNITS[(lunarDay - 1) % 10];
	}

	private String findFestival(String[][] festivals, int month, int day) {
		// Keys are zero-padded to four digits, so month 5, day 5 becomes "0505". The search is
		// linear and the first match wins.
		String key = (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
		for (String[] festival : festivals) {
			if (festival[0].equals(key)) {
				return festival[1];
			}
		}
		return null;
	}

	/** 农历年的总天数 */
	private int getLunarYearDays(int lunarYear) {
		// Starts from twelve 29-day months. Each set bit from 0x8000 down to 0x10 (twelve bits,
		// months 1 to 12) adds a day, and then the leap month's length is added.
		int sum = 12 * 29;
		int info = LUNAR_INFO[lunarYear - MIN_YEAR];
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			if ((info & bit) != 0) {
				sum++;
			}
		}
		return sum + getLeapMonthDays(lunarYear);
	}

	/** 农历年的闰月月份，无闰月时为0 */
	private int getLeapMonth(int lunarYear) {
		// The low four bits give the leap month number, or 0 when there is none.
		return LUNAR_INFO[lunarYear - MIN_YEAR] & 0xf;
	}

	/** 农历年闰月的天数，无闰月时为0 */
	private int getLeapMonthDays(int lunarYear) {
		if (getLeapMonth(lunarYear) == 0) {
			return 0;
		}
		// Bit 0x10000 marks a 30-day leap month; otherwise the leap month has 29 days.
		return (LUNAR_INFO[lunarYear - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/** 农历年某月(非闰月)的天数 */
	private int getLunarMonthDays(int lunarYear, int lunarMonth) {
		// Month 1 tests 0x8000 and month 12 tests 0x10, the same twelve bits that getLunarYearDays
		// counts.
		return (LUNAR_INFO[lunarYear - MIN_YEAR] & (0x10000 >> lunarMonth)) != 0 ? 30 : 29;
	}

	/** 公历日期的儒略日数 */
	private static int julianDay(int year, int month, int day) {
		// Integer arithmetic that counts March as the first month. For (1900, 1, 31): a = 1, y =
		// 6699, m = 10, so 31 + 306 + 2445135 + 1674 - 66 + 16 - 32045 = 2415051, which is
		// BASE_JULIAN_DAY. getWeekdayOfMonth adds one and takes mod 7. For (1900, 1, 1) the number
		// is 2415021, and 2415022 % 7 = 1, which is Monday.
		int a = (14 - month) / 12;
		int y = year + 4800 - a;
		int m = month + 12 * a - 3;
		return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
	}
}
