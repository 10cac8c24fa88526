package com.alvotia.julp.activity;

import com.alvotia.julp.base.BaseActivity;

/** A screen beyond this code: it is only opened from here. */
public class MyAppointActivity extends BaseActivity {
}
