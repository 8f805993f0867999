package com.melviro.yespp.callendar;

/**
 * 달력 한 칸. 0은 그 달의 날이 아닌 빈 칸(1일 앞의 칸)이다.
 */
public class MonthItem {
	private int day;

	public MonthItem(int day) {
		this.day = day;
	}

	public int getDay() {
		return day;
	}
}
