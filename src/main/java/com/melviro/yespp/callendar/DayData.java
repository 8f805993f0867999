package com.melviro.yespp.callendar;

/**
 * 어느 날의 일정 한 건.
 */
public class DayData {
	private int day;
	private String scadule;

	public DayData(int day, String scadule) {
		this.day = day;
		this.scadule = scadule;
	}

	public int getDay() {
		return day;
	}

	public String getScadule() {
		return scadule;
	}
}
