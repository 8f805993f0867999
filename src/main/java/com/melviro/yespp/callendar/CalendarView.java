/*
 * A seven-column grid that stores the tapped cell in its CalendarAdapter and then passes the tap
 * on to an optional OnDataSelectionListener. Both constructors run init, which sets the layout and
 * installs the internal click handler. setAdapter keeps a typed reference so that the click
 * handler can mark the selection before the listener is called.
 */
package com.melviro.yespp.callendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class CalendarView extends GridView {
    private OnDataSelectionListener selectionListener;
    /**
     * Typed copy of the adapter given to setAdapter. It is null until then, and clicks skip the
     * selection step while it is null.
     */
    CalendarAdapter adapter;

	public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.WHITE);
        setVerticalSpacing(1);
        setHorizontalSpacing(1);
        // Columns stretch to fill the width, and the 1-pixel gaps show the white background
        // between cells.
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setNumColumns(7);
        
        setOnItemClickListener(new OnItemClickAdapter());
    }
    
    /**
     * The cast runs after super.setAdapter, so a BaseAdapter that is not a CalendarAdapter is
     * already attached when ClassCastException is thrown.
     */
    public void setAdapter(BaseAdapter adapter) {
    	super.setAdapter(adapter);
    	this.adapter = (CalendarAdapter)adapter;
    }
    
    public BaseAdapter getAdapter() {
    	return (BaseAdapter)super.getAdapter();
    }
    
    class OnItemClickAdapter implements OnItemClickListener {

        public void onItemClick(AdapterView parent, View view, int position, long id) {
        	
        	if(adapter != null){
        		// The position is stored and the grid invalidated before the listener runs, so the
        		// listener finds the adapter already holding the new selection.
        		adapter.setSelectedPosition(position);
        		adapter.notifyDataSetInvalidated();
        		
        	}
        	if(selectionListener != null){
        		selectionListener.onDataSelected(parent, view, position, id);
        	}
        }
    }
    
    public void setOnDataSelectionListener(OnDataSelectionListener listener) {
        this.selectionListener = listener;
    }
    public OnDataSelectionListener getOnDataSelectionListener() {
    	return this.selectionListener;
    }
}
