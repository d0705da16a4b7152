package net.simonvt.calendarview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the simonvt CalendarView library, which no registry serves. The platform's
 * android.widget.CalendarView does the same work: setDate and getDate are its own.
 */
public class CalendarView extends android.widget.CalendarView {

    public CalendarView(Context context) {
        super(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
