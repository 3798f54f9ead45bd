/*
 * An AlertDialog that stacks a DatePicker over a TimePicker in a scroll view and, on the positive
 * button, hands the five chosen values to one listener. The pickers are built and seeded in the
 * constructor and only read back at click time.
 */
package com.evvivo.h1h.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

/**
 * 日期+时间选择对话框
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final OnDateTimeSetListener listener;

    /**
     * monthOfYear counts from 0, as in DatePicker.
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
    }

    public DateTimePickerDialog(Context context, int theme, OnDateTimeSetListener listener, int year, int monthOfYear,
                                int dayOfMonth, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme);
        this.listener = listener;
        datePicker = new DatePicker(context);
        // No change listener is set, so values are read only when the user confirms.
        datePicker.init(year, monthOfYear, dayOfMonth, null);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        // The two pickers together can be taller than the dialog, so they scroll.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        setView(scrollView);
        setTitle("选择时间");
        setButton(BUTTON_POSITIVE, "确定", this);
        // A null listener just dismisses, so onClick only ever runs for the positive button.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // listener must be non-null here; getMonth is 0-based, matching the constructor's
        // monthOfYear.
        listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }
}
