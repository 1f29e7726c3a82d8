/*
 * Takes a snapshot of the current local time, split into single digits and small indices for
 * drawing a clock. It holds the 12-hour hour and minute digits, an AM/PM index, day-of-week, month
 * and ordinal-suffix indices, day-of-month digits and four year digits. The constructor fills
 * every field through reset, and reset refreshes them all from one Calendar reading using
 * DateTools. The setters only overwrite the stored values and recompute nothing.
 */
package com.syvavo.dateutils;

import java.util.Calendar;

public class ClockHelper {

	/**
	 * Tens and units digits of the 12-hour hour. Hour 0 shows as 12, so 0:05 gives 1 and 2.
	 */
	private int hour0;
	private int hour1;
	private int minute0;
	private int minute1;
	/**
	 * DateTools.AM or PM, or -1 if the Calendar value is unmatched.
	 */
	private int amPm;

	/**
	 * Zero-based DateTools indices: Sunday is 0, January is 0, and the suffix runs 0 to 3 for st,
	 * nd, rd, th.
	 */
	private int matchedDayOfWeek;
	private int matchedMonth;
	private int matchedDayOfMonthSuffix;

	/**
	 * Day digits: 7 gives 0 and 7, and 25 gives 2 and 5.
	 */
	private int dayOfMonth0;
	private int dayOfMonth1;
	/**
	 * Year digits from the left. A year with fewer than four digits leaves the missing places at
	 * -10000.
	 */
	private int year0;
	private int year1;
	private int year2;
	private int year3;

	public ClockHelper() {
		reset();
	}

	/**
	 * Reads the current time and date into the digit fields.
	 */
	public void reset() {
		// A single Calendar snapshot feeds every field, so all the values describe the same
		// instant.
		Calendar calendar = Calendar.getInstance();
		// Calendar.HOUR runs 0 to 11, and DateTools maps 0 to 12.
		hour0 = DateTools.getHour0(calendar.get(Calendar.HOUR));
		hour1 = DateTools.getHour1(calendar.get(Calendar.HOUR));
		minute0 = DateTools.getMinute0(calendar.get(Calendar.MINUTE));
		minute1 = DateTools.getMinute1(calendar.get(Calendar.MINUTE));
		amPm = DateTools.matchAmPm(calendar.get(Calendar.AM_PM));
		matchedDayOfWeek = DateTools.matchDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
		matchedMonth = DateTools.matchMonth(calendar.get(Calendar.MONTH));
		dayOfMonth0 = DateTools.getDayOfMonth0(calendar.get(Calendar.DAY_OF_MONTH));
		dayOfMonth1 = DateTools.getDayOfMonth1(calendar.get(Calendar.DAY_OF_MONTH));
		
		// The suffix comes from the whole day number, not from its digits.
		matchedDayOfMonthSuffix = DateTools.getDayOfMonthSuffix(calendar.get(Calendar.DAY_OF_MONTH));
		year0 = DateTools.getYear0(calendar.get(Calendar.YEAR));
		year1 = DateTools.getYear1(calendar.get(Calendar.YEAR));
		year2 = DateTools.getYear2(calendar.get(Calendar.YEAR));
		year3 = DateTools.getYear3(calendar.get(Calendar.YEAR));
	}

	public int getHour0() {
		return hour0;
	}
	/**
	 * Each setter overwrites one field only; the next reset replaces all of them with the current
	 * time.
	 */
	public void setHour0(int hour0) {
		this.hour0 = hour0;
	}
	public int getHour1() {
		return hour1;
	}
	public void setHour1(int hour1) {
		this.hour1 = hour1;
	}
	public int getMinute0() {
		return minute0;
	}
	public void setMinute0(int minute0) {
		this.minute0 = minute0;
	}
	public int getMinute1() {
		return minute1;
	}
	public void setMinute1(int minute1) {
		this.minute1 = minute1;
	}
	public int getAmPm() {
		return amPm;
	}
	public void setAmPm(int amPm) {
		this.amPm = amPm;
	}
	public int getMatchedDayOfWeek() {
		return matchedDayOfWeek;
	}
	public void setMatchedDayOfWeek(int matchedDayOfWeek) {
		this.matchedDayOfWeek = matchedDayOfWeek;
	}
	public int getMatchedMonth() {
		return matchedMonth;
	}
	public void setMatchedMonth(int matchedMonth) {
		this.matchedMonth = matchedMonth;
	}
	public int getDayOfMonth0() {
		return dayOfMonth0;
	}
	public void setDayOfMonth0(int dayOfMonth0) {
		this.dayOfMonth0 = dayOfMonth0;
	}
	public int getDayOfMonth1() {
		return dayOfMonth1;
	}
	public void setDayOfMonth1(int dayOfMonth1) {
		this.dayOfMonth1 = dayOfMonth1;
	}
	public int getMatchedDayOfMonthSuffix() {
		return matchedDayOfMonthSuffix;
	}
	public void setMatchedDayOfMonthSuffix(int matchedDayOfMonthSuffix) {
		this.matchedDayOfMonthSuffix = matchedDayOfMonthSuffix;
	}
	public int getYear0() {
		return year0;
	}
	public void setYear0(int year0) {
		this.year0 = year0;
	}
	public int getYear1() {
		return year1;
	}
	public void setYear1(int year1) {
		this.year1 = year1;
	}
	public int getYear2() {
		return year2;
	}
	public void setYear2(int year2) {
		this.year2 = year2;
	}
	public int getYear3() {
		return year3;
	}
	public void setYear3(int year3) {
		this.year3 = year3;
	}
}
