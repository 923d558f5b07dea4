/*
 * A date picker dialog that puts back a stored title after every date change, so the title given
 * to setPermanentTitle stays shown.
 */
package com.velsatra.votok;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Date picker dialog whose title stays fixed when the selected date changes.
 */
public class MyDatePickerDialog extends DatePickerDialog{
    private CharSequence title;

    public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year,
                              int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public void setPermanentTitle(CharSequence title) {
        this.title = title;
        setTitle(title);
    }
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        // This runs after the superclass handling, so the stored title wins over any title that
        // handling set. If setPermanentTitle was never called, the title is set to null.
        setTitle(title);
    }
}
