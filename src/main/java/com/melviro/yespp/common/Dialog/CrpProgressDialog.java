/*
 * A ProgressDialog whose empty onBackPressed override keeps the Back key from dismissing it.
 */
package com.melviro.yespp.common.Dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class CrpProgressDialog extends ProgressDialog {

    public CrpProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed()
    {}
}
