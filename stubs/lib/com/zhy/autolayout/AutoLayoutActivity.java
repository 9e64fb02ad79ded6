// Replacement for AutoLayout's AutoLayoutActivity (not served by Maven Central): a plain
// AppCompatActivity; layouts are used at their own sizes, without screen scaling.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
