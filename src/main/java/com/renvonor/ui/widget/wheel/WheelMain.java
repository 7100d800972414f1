/*
 * Binds three NumberPickers found in the given view and keeps the day wheel's maximum equal to the
 * chosen month's length, recalculated whenever the year or month changes. initDateTimePicker must
 * run once before getTime: it sets the ranges, the start date and the listeners, and it sizes the
 * wheels from screenheight, so that field must be set first.
 */
package com.renvonor.ui.widget.wheel;

import android.view.View;
import android.widget.NumberPicker;

import com.synolia.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date chosen on three wheels (year, month, day) of the timepicker layout; the day wheel follows
 * the length of the chosen month.
 */
public class WheelMain {

    /**
     * Screen height in pixels, set by the caller before initDateTimePicker; each wheel takes a
     * quarter of it.
     */
    public int screenheight;

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;

    public WheelMain(View view) {
        year = (NumberPicker) view.findViewById(R.id.year);
        month = (NumberPicker) view.findViewById(R.id.month);
        day = (NumberPicker) view.findViewById(R.id.day);
    }

    /**
     * @param m the month, 1 to 12
     */
    public void initDateTimePicker(int y, int m, int d) {
        year.setMinValue(1900);
        // Years run from 1900 to the current year.
        year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        year.setValue(y);
        month.setValue(m);
        // The day maximum is set from the start year and month before the day value is applied.
        updateDays();
        day.setValue(d);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Shared by the year and month wheels; e.g. February gives 29 days in a leap year
                // and 28 otherwise.
                updateDays();
            }
        };
        year.setOnValueChangedListener(listener);
        month.setOnValueChangedListener(listener);
        for (NumberPicker wheel : new NumberPicker[]{year, month, day}) {
            // Each wheel gets a quarter of screenheight, e.g. 1920 gives 480 px, and 0 if the
            // field was never set.
            wheel.getLayoutParams().height = screenheight / 4;
        }
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time fields, so only the year, the month and day 1 are set.
        calendar.clear();
        // Calendar months start at 0, hence month - 1: wheel value 1 is January.
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * The chosen date as yyyy-MM-dd.
     */
    public String getTime() {
        // Locale.US keeps the digits ASCII, and %02d pads, e.g. month 3 and day 7 give "-03-07".
        return String.format(Locale.US, "%d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
    }
}
