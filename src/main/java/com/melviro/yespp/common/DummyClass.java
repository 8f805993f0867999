/*
 * An activity that finishes itself as soon as it is created, showing nothing.
 */
package com.melviro.yespp.common;

import android.app.Activity;
import android.os.Bundle;

public class DummyClass extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dummy Activity Do Nothing
        finish();
    }


}
