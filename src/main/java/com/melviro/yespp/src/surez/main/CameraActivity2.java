package com.melviro.yespp.src.surez.main;

import android.support.v7.app.AppCompatActivity;

/** TODO(issue 6): camera / gallery picture and upload; written in the seller issue. */
public class CameraActivity2 extends AppCompatActivity {
}
