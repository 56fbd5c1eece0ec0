/*
 * Receives a CaldroidFragment's events. Subclasses must implement onSelectDate; the other
 * callbacks do nothing unless overridden.
 */
package com.roomorama.caldroid;

import android.view.View;

import java.util.Date;

/**
 * Callbacks of a CaldroidFragment; only a date tap must be handled.
 */
public abstract class CaldroidListener {

    public abstract void onSelectDate(Date date, View view);

    public void onLongClickDate(Date date, View view) {
    }

    /**
     * Month is 1-based.
     */
    public void onChangeMonth(int month, int year) {
    }

    /**
     * Called once the calendar views exist, so the fragment's getters return them.
     */
    public void onCaldroidViewCreated() {
    }

    /**
     * Forwarded from the fragment's own onResume.
     */
    public void onResume() {
    }
}
