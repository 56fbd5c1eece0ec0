/*
 * The constructor reduces bookedDates to the day numbers in the current year and month, so getView
 * needs only a set lookup. getItem maps a grid position to a day by shifting it by firstDay - 1,
 * and getView uses that day for the cell's text, weight, colour and booked background. cellCount,
 * firstDay, today and daysInMonth come from the caller and are not checked against each other.
 */
package com.pritario.app.external;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritario.app.meetdoc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Cells of a listing's mini calendar for the current month (a 7-column GridView): day 1 sits in
 * the column of firstDay (1 = Sunday ... 7 = Saturday), cells outside the month stay empty,
 * booked days are marked, days before today are dimmed and today is bold.
 */
public class CustomAdapter extends BaseAdapter {
    private final Context context;
    private final int cellCount, firstDay, today, daysInMonth;
    private final Set<Integer> bookedDays = new HashSet<>();

    public CustomAdapter(Context context, int cellCount, int firstDay, int today, int daysInMonth, ArrayList<Date> bookedDates) {
        this.context = context;
        this.cellCount = cellCount;
        this.firstDay = firstDay;
        this.today = today;
        this.daysInMonth = daysInMonth;
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        for (Date date : bookedDates) {
            cal.setTime(date);
            if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                // Dates in any other month or year are dropped, so their day numbers can't mark
                // this month's cells.
                bookedDays.add(cal.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    @Override
    public int getCount() {
        return cellCount;
    }

    /** The day of month shown in a cell, or 0 for a cell outside the month. */
    @Override
    public Object getItem(int position) {
        // With firstDay 4 (Wednesday): position 3 gives 3 - 3 + 1 = 1, and position 0 gives -2, an
        // empty cell; with 31 days, position 33 gives 31 and position 34 gives 32, which is empty.
        int day = position - (firstDay - 1) + 1;
        return day >= 1 && day <= daysInMonth ? day : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            // 24 dp converted to pixels, for example 72 px at density 3.
            int height = Math.round(context.getResources().getDisplayMetrics().density * 24);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        int day = (Integer) getItem(position);
        cell.setText(day == 0 ? "" : String.valueOf(day));
        cell.setTypeface(null, day == today ? Typeface.BOLD : Typeface.NORMAL);
        // Any day below today, including the 0 of empty cells, takes the past colour; today and
        // later days take the normal one.
        cell.setTextColor(context.getResources().getColor(day < today ? R.color.calendar_cell_past : R.color.calendar_cell_text));
        if (day != 0 && bookedDays.contains(day)) {
            cell.setBackgroundColor(context.getResources().getColor(R.color.calendar_cell_booked));
        } else {
            // Cleared explicitly because convertView may be a recycled cell that was booked.
            cell.setBackgroundColor(0);
        }
        return cell;
    }
}
