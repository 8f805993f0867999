package com.melviro.yespp.callendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 한 달 달력(일요일부터 7칸씩). 1일 앞의 요일 칸은 날짜 0인 빈 칸이다. 처음에는 이번 달을 보인다.
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
	private Calendar cal;
	private ArrayList<MonthItem> items = new ArrayList<MonthItem>();
	private int selectedPosition = -1;

	public CalendarAdapter(Context context) {
		this.context = context;
		cal = Calendar.getInstance();
		recalculate();
	}

	// 보이는 달의 칸을 다시 만든다: 1일의 요일만큼 빈 칸, 그 뒤 1일부터 말일까지
	private void recalculate() {
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int before = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int last = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		items.clear();
		for (int i = 0; i < before; i++) {
			items.add(new MonthItem(0));
		}
		for (int d = 1; d <= last; d++) {
			items.add(new MonthItem(d));
		}
		selectedPosition = -1;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// 빈 칸은 누를 수 없다
	@Override
	public boolean isEnabled(int position) {
		return items.get(position).getDay() != 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 12, 0, 12);
		}
		int day = items.get(position).getDay();
		cell.setText(day == 0 ? "" : String.valueOf(day));
		if (position == selectedPosition) {
			cell.setBackgroundColor(Color.parseColor("#11a0db"));
			cell.setTextColor(Color.WHITE);
		} else {
			cell.setBackgroundColor(Color.WHITE);
			cell.setTextColor(position % 7 == 0 ? Color.RED : Color.BLACK);
		}
		return cell;
	}

	public int getCurYear() {
		return cal.get(Calendar.YEAR);
	}

	public int getCurMonth() {
		return cal.get(Calendar.MONTH);
	}

	public void setPreviousMonth() {
		cal.add(Calendar.MONTH, -1);
		recalculate();
	}

	public void setNextMonth() {
		cal.add(Calendar.MONTH, 1);
		recalculate();
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
