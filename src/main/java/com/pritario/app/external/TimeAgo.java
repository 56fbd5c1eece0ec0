/*
 * Turns the gap between two timestamps into a localized phrase from string and plurals resources,
 * choosing the largest fitting unit from minutes up to years. Both inputs are first converted to
 * milliseconds.
 */
package com.pritario.app.external;

import android.content.Context;
import android.content.res.Resources;

import com.pritario.app.meetdoc.R;

/**
 * Describes how long before now a time was: "just now", "5 minutes ago", "yesterday", ...
 * Times below 10^12 are taken as Unix seconds, others as milliseconds.
 */
public class TimeAgo {
    private static final long SECOND_MILLIS = 1000;
    private static final long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * Months are fixed 30-day blocks and years are 365 days, so the counts are approximate.
     */
    private static final long MONTH_MILLIS = 30 * DAY_MILLIS;
    private static final long YEAR_MILLIS = 365 * DAY_MILLIS;

    private final Resources res;

    public TimeAgo(Context context) {
        res = context.getResources();
    }

    /**
     * @param time the past time
     * @param now  the present time; 0 or less means the device clock
     */
    public String getTimeAgo(long time, long now) {
        // Zero or negative past times give an empty string, so rows without a time show nothing.
        if (time <= 0) {
            return "";
        }
        time = toMillis(time);
        now = now <= 0 ? System.currentTimeMillis() : toMillis(now);
        long diff = now - time;
        // A negative difference, where the past time is later than now, also lands here and reads
        // as just now.
        if (diff < MINUTE_MILLIS) {
            return res.getString(R.string.time_ago_just_now);
        } else if (diff < HOUR_MILLIS) {
            return quantity(R.plurals.time_ago_minutes, diff / MINUTE_MILLIS);
        } else if (diff < DAY_MILLIS) {
            return quantity(R.plurals.time_ago_hours, diff / HOUR_MILLIS);
        } else if (diff < 2 * DAY_MILLIS) {
            return res.getString(R.string.time_ago_yesterday);
        } else if (diff < MONTH_MILLIS) {
            return quantity(R.plurals.time_ago_days, diff / DAY_MILLIS);
        } else if (diff < YEAR_MILLIS) {
            return quantity(R.plurals.time_ago_months, diff / MONTH_MILLIS);
        }
        return quantity(R.plurals.time_ago_years, diff / YEAR_MILLIS);
    }

    private static long toMillis(long time) {
        // For example, 5000 becomes 5000000 ms, while values of 10^12 and above are already
        // milliseconds.
        return time < 1000000000000L ? time * 1000 : time;
    }

    private String quantity(int pluralsId, long count) {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        return res.getQuantityString(pluralsId, (int) count, (int) count);
    }
}
