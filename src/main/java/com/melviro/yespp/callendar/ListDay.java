/*
 * A ListView subclass with only a Context constructor, adding no behaviour.
 */
package com.melviro.yespp.callendar;

import android.content.Context;
import android.widget.ListView;

public class ListDay extends ListView {

    public ListDay(Context context) {
        super(context);
    }
}
