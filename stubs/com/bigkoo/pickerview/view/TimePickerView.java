// Stands in for Android-PickerView 4.x's TimePickerView (com.bigkoo.pickerview.view): a wheel for each shown field of
// year, month, day, hour, minute, second, kept within the range; confirming calls the listener with the date.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final boolean[] type;
    private final Calendar start;
    private final Calendar end;
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private Calendar current;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, boolean[] type,
                          Calendar start, Calendar end) {
        super(context, "", 0, 0);
        this.listener = listener;
        this.date = date;
        this.type = type;
        this.start = start;
        this.end = end;
    }

    @Override
    protected void addWheels(LinearLayout row) {
        current = (Calendar) (date != null ? date : Calendar.getInstance()).clone();
        for (int i = 0; i < FIELDS.length; i++) {
            if (type[i]) {
                int field = FIELDS[i];
                wheels[i] = addWheel(row);
                wheels[i].setOnValueChangedListener((wheel, oldValue, newValue) -> {
                    int day = field == Calendar.DAY_OF_MONTH ? newValue : current.get(Calendar.DAY_OF_MONTH);
                    current.set(Calendar.DAY_OF_MONTH, 1);
                    if (field != Calendar.DAY_OF_MONTH) {
                        current.set(field, field == Calendar.MONTH ? newValue - 1 : newValue);
                    }
                    current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    update();
                });
            }
        }
        update();
    }

    @Override
    protected void onSubmit() {
        // The view argument is always null in this stub, while the library passes the view that
        // was given to show(View).
        listener.onTimeSelect(current.getTime(), null);
    }

    /** Brings the date into the range and shows it on the wheels. */
    private void update() {
        if (start != null && current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        }
        if (end != null && current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                int field = FIELDS[i];
                int shift = field == Calendar.MONTH ? 1 : 0;
                // Without a start or end, this stub runs the years 100 either side of the shown
                // date, while the library defaults to 1900 through 2100.
                int min = field == Calendar.YEAR ? (start != null ? start.get(field) : current.get(field) - 100)
                        : current.getActualMinimum(field);
                int max = field == Calendar.YEAR ? (end != null ? end.get(field) : current.get(field) + 100)
                        : current.getActualMaximum(field);
                setRange(wheels[i], min + shift, max + shift, null, current.get(field) + shift);
            }
        }
    }
}
