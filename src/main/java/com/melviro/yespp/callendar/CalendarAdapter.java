package com.melviro.yespp.callendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** TODO(issue 8) */
public class CalendarAdapter extends BaseAdapter {
	public CalendarAdapter(Context context) {
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public int getCurYear() {
		return 0;
	}

	public int getCurMonth() {
		return 0;
	}

	public void setPreviousMonth() {
	}

	public void setNextMonth() {
	}

	public void setSelectedPosition(int position) {
	}
}
