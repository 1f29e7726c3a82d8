/*
 * Converts Calendar values into single digits and zero-based indices for a clock display, and also
 * looks up drawable resources for AM/PM. The digit helpers split integers arithmetically or
 * through their decimal string. The match methods remap Calendar constants to the constants
 * declared here and return -1 for unknown input.
 */
package com.syvavo.dateutils;

import airborne.cfhalloween.R;

import java.util.Calendar;

public class DateTools {
	
	/**
	 * matchAmPm returns AM or PM; COLON continues the same numbering.
	 */
	public static final int AM = 0;
	public static final int PM = 1;
	public static final int COLON = 2;

	static final int DOW_SUNDAY = 0;
	static final int DOW_MONDAY = 1;
	static final int DOW_TUESDAY = 2;
	static final int DOW_WEDNESDAY = 3;
	static final int DOW_THURSDAY = 4;
	static final int DOW_FRIDAY = 5;
	static final int DOW_SATURDAY = 6;

	static final int M_JAN = 0;
	static final int M_FEB = 1;
	static final int M_MAR = 2;
	static final int M_APR = 3;
	static final int M_MAY = 4;
	static final int M_JUN = 5;
	static final int M_JUL = 6;
	static final int M_AUG = 7;
	static final int M_SEP = 8;
	static final int M_OCT = 9;
	static final int M_NOV = 10;
	static final int M_DEC = 11;

	static final int DOM_ST = 0;
	static final int DOM_ND = 1;
	static final int DOM_RD = 2;
	static final int DOM_TH = 3;

	/**
	 * Gives the leading digit for values of 10 or more by dividing by 10 until one digit remains.
	 * Values below 10 give 0, a leading zero, so 7 gives 0 and 123 gives 1.
	 */
	private static int getFirstDigit(int i) {
		int digit = 0;
		if(i>=10) {
			digit = i;
			while(digit >= 10) {
				digit /= 10;
			}
		}
		return digit;
	}
	
	/**
	 * Gives the units digit, so 45 gives 5.
	 */
	private static int getLastDigit(int i) {
		return i%10;
	}

	/**
	 * Calendar.HOUR 0 means 12 on a 12-hour clock, so 0 gives 1 here and 2 from getHour1.
	 */
	public static int getHour0(int hour) {
		if(hour == 0) {
			hour = 12;
		}
		return getFirstDigit(hour);
	}

	public static int getHour1(int hour) {
		if(hour == 0) {
			hour = 12;
		}
		return getLastDigit(hour);
	}

	public static int getMinute0(int minute) {
		return getFirstDigit(minute);
	}

	public static int getMinute1(int minute) {
		return getLastDigit(minute);
	}

	public static int getDayOfMonth0(int dayOfMonth) {
		return getFirstDigit(dayOfMonth);
	}

	public static int getDayOfMonth1(int dayOfMonth) {
		return getLastDigit(dayOfMonth);
	}

	public static int getYear0(int year) {
		return getDigitFromInt(year, 0);
	}

	public static int getYear1(int year) {
		return getDigitFromInt(year, 1);
	}

	public static int getYear2(int year) {
		return getDigitFromInt(year, 2);
	}

	public static int getYear3(int year) {
		return getDigitFromInt(year, 3);
	}

	/**
	 * The lookbehind regex splits the decimal string after every character. For 345, index 0 gives
	 * 3, and index 3 gives -10000 as the out-of-range marker.
	 */
	public static int getDigitFromInt(int number, int digitFromFarLeft) {
		String digits = String.valueOf(number);
		String[] split = digits.split("(?<=.)");
		if(digitFromFarLeft < split.length) {
			return Integer.parseInt(split[digitFromFarLeft]);
		} else {
			return -10000;
		}
	}

	/**
	 * Index of the English ordinal suffix: 1, 21 and 31 take st; 2 and 22 take nd; 3 and 23 take
	 * rd; everything else, including 11 to 13, takes th.
	 */
	public static int getDayOfMonthSuffix(int dayOfMonth) {
		int suffix = DOM_TH;
		switch (dayOfMonth) {
		case 1:
		case 21:
		case 31:
			suffix = DOM_ST;
			break;
		case 2:
		case 22:
			suffix = DOM_ND;
			break;
		case 3:
		case 23:
			suffix = DOM_RD;
			break;
		default:
			suffix = DOM_TH;
		}
		return suffix;
	}

	/**
	 * Returns a drawable resource id rather than an index; any unmatched value gives 0.
	 */
	public static int getAmPm(int amPm) {
		int result = 0;
		if(amPm == Calendar.AM) {
			result = R.drawable.clf_am;
		} else if(amPm == Calendar.PM) {
			result = R.drawable.clf_pm;
		}
		return result;
	}

	/**
	 * Calendar months already run 0 to 11, so each one maps to the same number; anything else
	 * returns -1.
	 */
	public static int matchMonth(int cMonth) {
		int result = -1;
		switch (cMonth) {
		case Calendar.JANUARY:
			result = M_JAN;
			break;
		case Calendar.FEBRUARY:
			result = M_FEB;
			break;
		case Calendar.MARCH:
			result = M_MAR;
			break;
		case Calendar.APRIL:
			result = M_APR;
			break;
		case Calendar.MAY:
			result = M_MAY;
			break;
		case Calendar.JUNE:
			result = M_JUN;
			break;
		case Calendar.JULY:
			result = M_JUL;
			break;
		case Calendar.AUGUST:
			result = M_AUG;
			break;
		case Calendar.SEPTEMBER:
			result = M_SEP;
			break;
		case Calendar.OCTOBER:
			result = M_OCT;
			break;
		case Calendar.NOVEMBER:
			result = M_NOV;
			break;
		case Calendar.DECEMBER:
			result = M_DEC;
			break;
		}
		return result;
	}
	
	/**
	 * Calendar.SUNDAY is 1, so this shifts 1 to 7 down to 0 to 6; any other input returns -1.
	 */
	public static int matchDayOfWeek(int cDow) {
		int result = -1;
		switch (cDow) {
		case Calendar.SUNDAY:
			result = DOW_SUNDAY;
			break;
		case Calendar.MONDAY:
			result = DOW_MONDAY;
			break;
		case Calendar.TUESDAY:
			result = DOW_TUESDAY;
			break;
		case Calendar.WEDNESDAY:
			result = DOW_WEDNESDAY;
			break;
		case Calendar.THURSDAY:
			result = DOW_THURSDAY;
			break;
		case Calendar.FRIDAY:
			result = DOW_FRIDAY;
			break;
		case Calendar.SATURDAY:
			result = DOW_SATURDAY;
			break;
		}
		return result;
	}

	public static int matchAmPm(int cAmPm) {
		int result = -1;
		switch (cAmPm) {
		case Calendar.AM:
			result = AM;
			break;
			
		case Calendar.PM:
			result = PM;
			break;
		}
		return result;
	}
}
