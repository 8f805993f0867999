/*
 * Dialog-style month calendar that returns one picked day to its caller. onCreate sizes the
 * window, binds CalendarAdapter to CalendarView and wires the previous and next buttons, which
 * move the adapter's month and refresh the label. When a day cell is selected, onDataSelected
 * builds a yyyy-MM-dd string from the adapter's year and month and the cell's day, puts it in the
 * "result" extra with RESULT_OK and finishes. PP_CAL reads that extra to fill its date fields.
 */
package com.melviro.yespp.src.PAY;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melviro.yespp.MainActivity;
import com.melviro.yespp.R;
import com.melviro.yespp.callendar.CalendarAdapter;
import com.melviro.yespp.callendar.CalendarView;
import com.melviro.yespp.callendar.DayData;
import com.melviro.yespp.callendar.MonthItem;
import com.melviro.yespp.callendar.OnDataSelectionListener;

import java.util.ArrayList;

public class Pay_CAL extends Activity implements OnDataSelectionListener, View.OnClickListener {

	CalendarAdapter monthViewAdapter;
	CalendarView monthView;
	ArrayAdapter<String> adapter;
	TextView monthText;
	ArrayList<DayData> dayData;
	ArrayList<String> as;

	/**
	 * curMonth is 0-based after setMonthText but 1-based after onDataSelected, so check which one
	 * ran last before reading it.
	 */
	int curYear, curMonth, curDay, curHour, curMin;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_calendar);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 

		// The window is 90% of the display's width and 40% of its height.
		int width = (int) (display.getWidth() * 0.9);
		int height = (int) (display.getHeight() * 0.4);

		 getWindow().getAttributes().width = width;
		 getWindow().getAttributes().height = height;

		dayData = new ArrayList<DayData>();
		monthView = (CalendarView) findViewById(R.id.monthView);
		monthText = (TextView) findViewById(R.id.monthText);

		monthViewAdapter = new CalendarAdapter(this);
		monthView.setAdapter(monthViewAdapter);
		monthView.setOnDataSelectionListener(this);

		findViewById(R.id.monthPrevious).setOnClickListener(this);
		findViewById(R.id.monthNext).setOnClickListener(this);

		monthText.setOnClickListener(this);

		setMonthText();

	}

	// 이벤트 처리 메소드
	public void onDataSelected(AdapterView parent, View v, int position, long id) {
		MonthItem curItem;
		switch (parent.getId()) {
		case R.id.monthView:
			curItem = (MonthItem) monthViewAdapter.getItem(position);
			curDay = curItem.getDay();

			as = new ArrayList<String>();

			curYear = monthViewAdapter.getCurYear();
			// The adapter's month is 0-based; adding 1 gives the calendar month, so 0 becomes 1
			// and is then padded to "01".
			curMonth = monthViewAdapter.getCurMonth() + 1;
			String curMonthString = curMonth+"";
			String curDayString = curDay+"";
						
			if(curMonth<10)
			{
				curMonthString = "0"+curMonth;
			}
			
			if(curDay<10)
			{
				curDayString = "0"+curDay;
			}
			
			Log.d("PAY_CAL", "선택한날짜:" + curYear + curMonthString + curDayString);

			// Gathers the schedule text of every dayData entry whose day matches the picked day.
			for (int i = 0; i < dayData.size(); i++) {
				if (dayData.get(i).getDay() == curDay) {
					as.add(dayData.get(i).getScadule());
				}
			}
			updateLv();
           
            Intent returnIntent = new Intent(Pay_CAL.this, MainActivity.class);
            // The returned text has the same yyyy-MM-dd form that PP_CAL writes into its date
            // fields.
            returnIntent.putExtra("result", curYear + "-" + curMonthString + "-" + curDayString);
            setResult(Activity.RESULT_OK, returnIntent); 
            finish();
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.monthPrevious:
			monthViewAdapter.setPreviousMonth();
			monthViewAdapter.notifyDataSetChanged();
			setMonthText();
			break;
		case R.id.monthNext:
			monthViewAdapter.setNextMonth();
			monthViewAdapter.notifyDataSetChanged();
			setMonthText();
			break;
		}
	}

	public void updateLv() {
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, as);
	}

	private void setMonthText() {
		curYear = monthViewAdapter.getCurYear();
		curMonth = monthViewAdapter.getCurMonth();

		// Label shows the year and the 1-based month, for example year년3월 when the adapter month
		// is 2.
		monthText.setText(curYear + "년" + (curMonth + 1) + "월");
	}

}
