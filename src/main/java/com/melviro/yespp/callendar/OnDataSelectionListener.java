/*
 * Callback for a selected item, taking the same arguments as an AdapterView item click.
 */
package com.melviro.yespp.callendar;

import android.view.View;
import android.widget.AdapterView;

public interface OnDataSelectionListener {
	/**
     * 데이터 선택했을 경우 호출된다.
     */
    public void onDataSelected(AdapterView parent, View v, int position, long id);

}
