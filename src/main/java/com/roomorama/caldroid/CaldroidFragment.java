/*
 * Renders one month as a 42-cell grid that is worked out again from year and month on each redraw.
 * Arrows and horizontal flings step the month. Callers mark days through setters that turn each
 * Date into a yyyymmdd integer key held in sets and maps for disabled, selected, background and
 * text-colour days; nothing is redrawn until refreshView. Taps, long taps, month changes and
 * lifecycle steps go to the CaldroidListener. The header views are exposed by getters, which
 * return null until onCreateView has run. wayType is read only when the view is created, so
 * setwayType must come before that.
 */
package com.roomorama.caldroid;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.caldroid.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One month of date cells with arrows to move between months, shown as a dialog or embedded.
 * Days are kept as yyyymmdd keys of the local calendar day, so any time within a day matches it.
 * With way type "activate" the settings/edit header is used instead of the range picker parts.
 */
public class CaldroidFragment extends DialogFragment {

    /**
     * Argument keys used by newInstance and read back in onCreate.
     */
    private static final String DIALOG_TITLE = "dialogTitle";
    private static final String MONTH = "month";
    private static final String YEAR = "year";

    private String dialogTitle;
    /**
     * Any value but "activate", the empty default included, shows the clear, save and
     * selected-date parts.
     */
    private String wayType = "";
    // 1-based, as given to newInstance and reported to onChangeMonth
    private int month;
    private int year;
    private boolean enableSwipe = true;
    /**
     * A null bound means no limit. Keys compare in date order because month digits outweigh day
     * digits: month 1 day 31 ends in 0131, which is below month 2 day 1, ending in 0201.
     */
    private Integer minDay, maxDay;
    private final Set<Integer> disableDays = new HashSet<>();
    private final Set<Integer> selectedDays = new HashSet<>();
    /**
     * Applied after the blocked backgrounds in getView, so a day in both maps shows this one.
     */
    private final Map<Integer, Drawable> backgroundForDays = new HashMap<>();
    private final Map<Integer, Drawable> blockedBackgroundForDays = new HashMap<>();
    private final Map<Integer, Integer> textColorForDays = new HashMap<>();
    private CaldroidListener caldroidListener;

    private ImageView leftArrowButton, rightArrowButton, closeButton, setting;
    private TextView monthTitle, title, clear, save, startDate, endDate;
    private RelativeLayout edit;
    private LinearLayout bannerlay, calendar_selected_date, denoteLay, blanklay;
    private DayAdapter adapter;

    public static CaldroidFragment newInstance(String dialogTitle, int month, int year) {
        CaldroidFragment fragment = new CaldroidFragment();
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, dialogTitle);
        args.putInt(MONTH, month);
        args.putInt(YEAR, year);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, month and year keep their zero defaults.
        if (args != null) {
            dialogTitle = args.getString(DIALOG_TITLE);
            month = args.getInt(MONTH);
            year = args.getInt(YEAR);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar must be turned off before the dialog gets content; super.onCreateDialog
        // returns it still empty.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.caldroid_fragment, container, false);
        closeButton = view.findViewById(R.id.caldroid_close);
        title = view.findViewById(R.id.caldroid_title);
        setting = view.findViewById(R.id.caldroid_setting);
        clear = view.findViewById(R.id.caldroid_clear);
        bannerlay = view.findViewById(R.id.caldroid_banner);
        calendar_selected_date = view.findViewById(R.id.caldroid_selected_date);
        startDate = view.findViewById(R.id.caldroid_start_date);
        endDate = view.findViewById(R.id.caldroid_end_date);
        leftArrowButton = view.findViewById(R.id.caldroid_left_arrow);
        monthTitle = view.findViewById(R.id.caldroid_month_title);
        rightArrowButton = view.findViewById(R.id.caldroid_right_arrow);
        denoteLay = view.findViewById(R.id.caldroid_denote);
        save = view.findViewById(R.id.caldroid_save);
        edit = view.findViewById(R.id.caldroid_edit);
        blanklay = view.findViewById(R.id.caldroid_blank);

        title.setText(dialogTitle);
        // "activate" shows the settings icon and hides clear, save and the selected-date row.
        boolean activate = "activate".equals(wayType);
        setting.setVisibility(activate ? View.VISIBLE : View.GONE);
        clear.setVisibility(activate ? View.GONE : View.VISIBLE);
        calendar_selected_date.setVisibility(activate ? View.GONE : View.VISIBLE);
        save.setVisibility(activate ? View.GONE : View.VISIBLE);

        leftArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        rightArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        LinearLayout weekdays = view.findViewById(R.id.caldroid_weekdays);
        String[] names = new DateFormatSymbols().getShortWeekdays();
        // getShortWeekdays is indexed by the Calendar day constants 1 to 7 with index 0 unused, so
        // looping from SUNDAY gives seven equally weighted headers in the grid's Sunday-first
        // order.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            TextView name = new TextView(getContext());
            name.setText(names[day]);
            name.setGravity(Gravity.CENTER);
            weekdays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        GridView grid = view.findViewById(R.id.caldroid_grid);
        adapter = new DayAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
                // GridView does not fire clicks for positions that isEnabled rejects, so taps
                // arrive only for in-month days that are not disabled.
                if (caldroidListener != null) {
                    caldroidListener.onSelectDate(adapter.getItem(position), cell);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View cell, int position, long id) {
                if (caldroidListener != null && adapter.isEnabled(position)) {
                    caldroidListener.onLongClickDate(adapter.getItem(position), cell);
                }
                // The long press is consumed even on disabled or blank cells, so no click follows
                // it.
                return true;
            }
        });
        final GestureDetector swipe = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings more vertical than horizontal are ignored. A leftward fling (negative
                // velocityX) moves forward a month.
                if (!enableSwipe || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                changeMonth(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        grid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector returns true only for a handled fling, so ordinary touches still
                // reach the grid and taps keep working.
                return swipe.onTouchEvent(event);
            }
        });
        // The adapter now exists, so this first call draws the month title and the cells.
        refreshView();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the listener can already use the getters.
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is embedded; as a dialog it is stretched to full
        // width and wraps its height.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (caldroidListener != null) {
            caldroidListener.onResume();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The host activity hears of the dismissal only if it implements MyDialogCloseListener.
        if (getActivity() instanceof MyDialogCloseListener) {
            ((MyDialogCloseListener) getActivity()).handleDialogClose(dialog);
        }
    }

    /**
     * Steps are expected to be -1 or 1; the wrap resets to exactly 12 or 1. For example, month 12
     * plus 1 gives 13, which becomes month 1 of the next year.
     */
    private void changeMonth(int step) {
        month += step;
        if (month < 1) {
            month = 12;
            year--;
        } else if (month > 12) {
            month = 1;
            year++;
        }
        refreshView();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    /**
     * Redraws the month title and every cell from the current marks.
     */
    public void refreshView() {
        // Before onCreateView there is no adapter, so setters may be called before showing and the
        // marks are drawn when the view is built.
        if (adapter == null) {
            return;
        }
        Calendar first = Calendar.getInstance();
        // clear zeroes the time fields, so first is midnight of day 1; month - 1 converts to
        // Calendar's 0-based months.
        first.clear();
        first.set(year, month - 1, 1);
        // The pattern is formatted in the default locale, giving the full month name and the year.
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy").format(first.getTime()));
        adapter.notifyDataSetChanged();
    }

    private static int key(Calendar calendar) {
        // The key is year*10000 + month*100 + day. The month is incremented because Calendar
        // counts from 0, so day 7 of the third month adds 307. Fields are read in the default time
        // zone, so a Date keys to its local day whatever its time.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static int key(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return key(calendar);
    }

    private boolean isDisabled(int day) {
        // Both bounds are inclusive: a day equal to minDay or maxDay stays enabled.
        return (minDay != null && day < minDay) || (maxDay != null && day > maxDay) || disableDays.contains(day);
    }

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    public void setwayType(String wayType) {
        this.wayType = wayType;
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
    }

    public int getMonth() {
        return month;
    }

    public void setMinDate(Date minDate) {
        minDay = minDate == null ? null : key(minDate);
    }

    public void setMaxDate(Date maxDate) {
        maxDay = maxDate == null ? null : key(maxDate);
    }

    public void setDisableDates(ArrayList<Date> disableDateList) {
        // The disabled set is replaced, not merged; a null list throws NullPointerException at the
        // loop.
        disableDays.clear();
        for (Date date : disableDateList) {
            disableDays.add(key(date));
        }
    }

    public void setSelectedDate(Date date) {
        // Adds to the current selection, unlike setSelectedDates, which replaces it.
        selectedDays.add(key(date));
    }

    /**
     * Selects every day from fromDate to toDate inclusive, replacing the selection.
     */
    public void setSelectedDates(Date fromDate, Date toDate) {
        // A missing or reversed range returns early and leaves the current selection as it is.
        if (fromDate == null || toDate == null || key(fromDate) > key(toDate)) {
            return;
        }
        selectedDays.clear();
        Calendar day = Calendar.getInstance();
        day.setTime(fromDate);
        int last = key(toDate);
        // Keys are compared rather than instants, so the time of day in toDate never cuts off its
        // last day. Calendar.add crosses month ends: from a key ending 0130 to one ending 0202 it
        // adds days 30, 31, 1 and 2.
        while (key(day) <= last) {
            selectedDays.add(key(day));
            day.add(Calendar.DATE, 1);
        }
    }

    public void clearSelectedDate(Date date) {
        selectedDays.remove(key(date));
    }

    public void clearSelectedDates() {
        selectedDays.clear();
    }

    public void setBackgroundDrawableForDate(Drawable drawable, Date date) {
        // One drawable per day key; a later call for the same day replaces the earlier one.
        backgroundForDays.put(key(date), drawable);
    }

    public void setBackgroundDrawableForDates(Map<Date, Drawable> backgroundForDateMap) {
        for (Map.Entry<Date, Drawable> entry : backgroundForDateMap.entrySet()) {
            backgroundForDays.put(key(entry.getKey()), entry.getValue());
        }
    }

    public void clearBackgroundDrawableForDate(Date date) {
        backgroundForDays.remove(key(date));
    }

    public void clearBackgroundDrawableForDates(List<Date> dates) {
        for (Date date : dates) {
            backgroundForDays.remove(key(date));
        }
    }

    public void setBackgroundDrawableForBlockedDate(Drawable drawable, Date date) {
        blockedBackgroundForDays.put(key(date), drawable);
    }

    public void setBackgroundDrawableForBlockedDates(Map<Date, Drawable> backgroundForDateMap) {
        for (Map.Entry<Date, Drawable> entry : backgroundForDateMap.entrySet()) {
            blockedBackgroundForDays.put(key(entry.getKey()), entry.getValue());
        }
    }

    public void clearBackgroundDrawableForBlockedDate(Date date) {
        blockedBackgroundForDays.remove(key(date));
    }

    /**
     * The colour is a colour value, not a resource id.
     */
    public void setTextColorForDate(int color, Date date) {
        // Applied last in getView, so it overrides the disabled, normal and selected text colours.
        textColorForDays.put(key(date), color);
    }

    public void clearTextColorForDates(List<Date> dates) {
        for (Date date : dates) {
            textColorForDays.remove(key(date));
        }
    }

    public ImageView getLeftArrowButton() {
        return leftArrowButton;
    }

    public ImageView getRightArrowButton() {
        return rightArrowButton;
    }

    public ImageView getCloseButton() {
        return closeButton;
    }

    public TextView getClear() {
        return clear;
    }

    public TextView getSave() {
        return save;
    }

    public TextView getStartDate() {
        return startDate;
    }

    public TextView getEndDate() {
        return endDate;
    }

    public TextView getTitle() {
        return title;
    }

    public ImageView getSetting() {
        return setting;
    }

    public RelativeLayout getEdit() {
        return edit;
    }

    public LinearLayout getBlanklay() {
        return blanklay;
    }

    public LinearLayout getDenoteLay() {
        return denoteLay;
    }

    public LinearLayout getCalendar_selected_date() {
        return calendar_selected_date;
    }

    public LinearLayout getBannerlay() {
        return bannerlay;
    }

    /**
     * Six weeks starting on Sunday; cells outside the month are blank and cannot be tapped.
     */
    private class DayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Six rows of seven cells cover any month: at most six leading blanks plus 31 days is
            // 37 cells.
            return 42;
        }

        @Override
        public Date getItem(int position) {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(year, month - 1, 1);
            // The weekday of the 1st minus SUNDAY is the number of leading blanks. If the 1st is a
            // Wednesday (4), the offset is 3: position 3 gives day 1 and position 0 gives -2,
            // which returns null.
            int dayOfMonth = position - (day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
            // getActualMaximum gives this month's real length, February in leap years included, so
            // the trailing cells come back null.
            if (dayOfMonth < 1 || dayOfMonth > day.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                return null;
            }
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            return day.getTime();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // false makes the GridView ask isEnabled for each cell instead of treating all cells
            // as clickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            Date date = getItem(position);
            return date != null && !isDisabled(key(date));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell still carries the previous day's background and text, so both are
            // reset before it is filled.
            View cell = convertView != null ? convertView : new SquareRelativeView(parent.getContext());
            RelativeLayout background = cell.findViewById(R.id.calendar_tv);
            TextView dateText = cell.findViewById(R.id.date);
            background.setBackground(null);
            dateText.setText("");
            Date date = getItem(position);
            if (date == null) {
                return cell;
            }
            int day = key(date);
            // day % 100 takes the day of the month from the key's last two digits.
            dateText.setText(String.valueOf(day % 100));
            // Later steps override earlier ones: the disabled or normal colour, then the
            // selection, then the blocked background, then the custom background, then the custom
            // text colour.
            dateText.setTextColor(getResources().getColor(isDisabled(day) ? R.color.caldroid_disabled : R.color.caldroid_text));
            if (selectedDays.contains(day)) {
                background.setBackgroundResource(R.color.caldroid_selected);
                dateText.setTextColor(getResources().getColor(R.color.caldroid_selected_text));
            }
            if (blockedBackgroundForDays.containsKey(day)) {
                background.setBackground(blockedBackgroundForDays.get(day));
            }
            if (backgroundForDays.containsKey(day)) {
                background.setBackground(backgroundForDays.get(day));
            }
            if (textColorForDays.containsKey(day)) {
                dateText.setTextColor(textColorForDays.get(day));
            }
            return cell;
        }
    }
}
