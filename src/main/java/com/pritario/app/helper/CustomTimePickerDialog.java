/*
 * Wraps the platform time picker so its listener gets a minute rounded to a 5-minute step,
 * carrying into the hour when rounding reaches 60. onTimeChanged keeps each wheel change in the
 * fields, and onClick reads them when the positive button is pressed, so the listener sees the
 * last shown time after rounding.
 */
package com.pritario.app.helper;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * A TimePickerDialog whose chosen minute is rounded to the nearest 5-minute step, the interval
 * CalendarSetting accepts.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    private static final int TIME_PICKER_INTERVAL = 5;
    private final OnTimeSetListener timeSetListener;
    private TimePicker timePicker;
    private int hourOfDay, minute;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        // The platform dialog gets no listener, so it never reports the unrounded time itself;
        // timeSetListener is called from onClick instead.
        super(context, null, hourOfDay, minute, is24HourView);
        this.timeSetListener = listener;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    /** For example 7 gives 5, 8 gives 10, and 58 gives 0. */
    public static int getRoundedMinute(int minute) {
        return Math.round(minute / (float) TIME_PICKER_INTERVAL) * TIME_PICKER_INTERVAL % 60;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        super.onTimeChanged(view, hourOfDay, minute);
        this.timePicker = view;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && timeSetListener != null) {
            // Rounding can reach 60, which adds an hour: 10:58 rounds to 60 minutes, a carry of 1,
            // giving 11:00; at 23:58 the % 24 below wraps the hour to 00:00.
            int hourCarry = Math.round(minute / (float) TIME_PICKER_INTERVAL) * TIME_PICKER_INTERVAL / 60;
            timeSetListener.onTimeSet(timePicker, (hourOfDay + hourCarry) % 24, getRoundedMinute(minute));
        }
        super.onClick(dialog, which);
    }
}
