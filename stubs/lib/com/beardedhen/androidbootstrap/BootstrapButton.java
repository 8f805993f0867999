/*
 * Stand-in for the androidbootstrap library's BootstrapButton (not served by any registry):
 * a plain Button, which is all this app uses of it.
 */
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {


    public BootstrapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
