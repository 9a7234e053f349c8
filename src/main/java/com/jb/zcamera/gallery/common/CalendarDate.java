package com.jb.zcamera.gallery.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time compared by calendar day, week and month, as the gallery's sections need.
 */
public class CalendarDate {

    private final Calendar calendar = Calendar.getInstance();

    public CalendarDate(long time) {
        setTime(time);
    }

    public void setTime(long time) {
        calendar.setTimeInMillis(time);
    }

    public long getTime() {
        return calendar.getTimeInMillis();
    }

    public boolean isSameDay(CalendarDate other) {
        return isSameMonth(other)
                && calendar.get(Calendar.DAY_OF_MONTH) == other.calendar.get(Calendar.DAY_OF_MONTH);
    }

    public boolean isSameMonth(CalendarDate other) {
        return calendar.get(Calendar.YEAR) == other.calendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == other.calendar.get(Calendar.MONTH);
    }

    /** Whether this day is no more than {@code days} calendar days before {@code other}'s. */
    public boolean isWithinDays(CalendarDate other, int days) {
        long diff = startOfDay(other.calendar) - startOfDay(calendar);
        return diff >= 0 && diff < days * 24L * 60 * 60 * 1000;
    }

    /** The weekday's name, for the sections of the past week. */
    public String getWeekText() {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date(getTime()));
    }

    /** The month and year, for older sections. */
    public String getMonthText() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(new Date(getTime()));
    }

    private static long startOfDay(Calendar source) {
        Calendar day = (Calendar) source.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
