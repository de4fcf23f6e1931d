package com.pelroria.util;

import android.content.Context;
import android.util.AttributeSet;

import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The app's month calendar: a CalendarPickerView that opens on a range with its preselected
 * dates in one call.
 */
public class ParentEyeCalendarView extends CalendarPickerView {

    public ParentEyeCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the days from minDate (inclusive) to maxDate (exclusive) with one date selectable, and
     * selects selectedDate. A selectedDate outside the range is not selected.
     */
    public void initializeWithSingleDate(Date minDate, Date maxDate, Date selectedDate) {
        FluentInitializer initializer = init(minDate, maxDate).inMode(SelectionMode.SINGLE);
        if (selectedDate != null && inRange(selectedDate, minDate, maxDate)) {
            initializer.withSelectedDate(selectedDate);
        }
    }

    /**
     * Shows the days from minDate (inclusive) to maxDate (exclusive) with any number of dates
     * selectable, and selects those of selectedDates that lie in the range.
     */
    public void initializeWithMultipleDate(Date minDate, Date maxDate, Collection<Date> selectedDates) {
        FluentInitializer initializer = init(minDate, maxDate).inMode(SelectionMode.MULTIPLE);
        List<Date> shown = new ArrayList<>();
        if (selectedDates != null) {
            for (Date date : selectedDates) {
                if (date != null && inRange(date, minDate, maxDate)) {
                    shown.add(date);
                }
            }
        }
        initializer.withSelectedDates(shown);
    }

    /**
     * The range as CalendarPickerView checks a selection: from the midnight starting minDate's day
     * to the last minute before the midnight starting maxDate's day. A date outside it would make
     * the picker throw.
     */
    private static boolean inRange(Date date, Date minDate, Date maxDate) {
        Calendar first = midnight(minDate);
        Calendar last = midnight(maxDate);
        last.add(Calendar.MINUTE, -1);
        return !date.before(first.getTime()) && !date.after(last.getTime());
    }

    private static Calendar midnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
