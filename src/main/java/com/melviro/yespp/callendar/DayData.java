package com.melviro.yespp.callendar;

/** TODO(issue 8) */
public class DayData {
	public int getDay() {
		return 0;
	}

	public String getScadule() {
		return null;
	}
}
