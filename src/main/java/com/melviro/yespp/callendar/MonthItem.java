package com.melviro.yespp.callendar;

/** TODO(issue 8) */
public class MonthItem {
	public int getDay() {
		return 0;
	}
}
