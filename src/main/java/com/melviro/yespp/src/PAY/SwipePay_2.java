package com.melviro.yespp.src.PAY;

import android.support.v7.app.AppCompatActivity;

/** TODO(issue 9): card read result screen; written in the card reader issue. */
public class SwipePay_2 extends AppCompatActivity {
}
