/*
 * Start and end are parsed once in the constructor, and end is raised to start when it is earlier.
 * show builds one wheel entry per calendar day, from start's day through end's day. On confirm it
 * takes the chosen day with the hour and minute wheels, or midnight when time is off. It then
 * clamps that to the range and passes the formatted text to the handler. The settings are read by
 * show and its confirm button, so set them before calling show.
 */
package com.briledex.ecentm.consumer.core.deliver.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A dialog for picking a time ("yyyy-MM-dd HH:mm") between a start and an end: a day wheel, and
 * with showType(2) hour and minute wheels. A pick outside the range is moved to its nearer end.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);

        void cancel();
    }

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    /**
     * Both default to now, and a date that fails to parse keeps that.
     */
    private final Calendar end = Calendar.getInstance();
    private boolean showTime;
    private boolean loop = true;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        parse(startDate, start);
        parse(endDate, end);
        // With end before start, the range collapses to the single start instant, so every pick
        // comes back as start.
        if (end.before(start)) {
            end.setTime(start.getTime());
        }
    }

    /**
     * A null or unparsable text leaves the calendar's existing time unchanged.
     */
    private void parse(String text, Calendar calendar) {
        try {
            calendar.setTime(format.parse(text));
        } catch (ParseException | NullPointerException e) {
            // keeps the current time
        }
    }

    /**
     * 2 picks a day and a time, any other type the day only.
     */
    public void showType(int type) {
        showTime = type == 2;
    }

    /**
     * Whether the wheels wrap round from their last value to their first.
     */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    /**
     * Opens the dialog at the given time ("yyyy-MM-dd HH:mm").
     */
    public void show(String time) {
        Calendar selected = Calendar.getInstance();
        parse(time, selected);

        final List<Calendar> days = new ArrayList<>();
        List<String> dayNames = new ArrayList<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar day = (Calendar) start.clone();
        String selectedName = dayFormat.format(selected.getTime());
        String lastName = dayFormat.format(end.getTime());
        int selectedDay = 0;
        // Days are compared as yyyy-MM-dd text, so the loop stops on the entry that prints as
        // end's day, whatever the clock times are. Since end is never before start, it always gets
        // there. Every entry keeps start's clock time. A selected time outside the range matches
        // no entry and leaves the wheel on the first day.
        while (true) {
            String name = dayFormat.format(day.getTime());
            if (name.equals(selectedName)) {
                selectedDay = days.size();
            }
            days.add((Calendar) day.clone());
            dayNames.add(name);
            if (name.equals(lastName)) {
                break;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The wheel's range 0 to size-1 matches the displayed day names one to one.
        final NumberPicker dayPicker = wheel(0, days.size() - 1, selectedDay);
        dayPicker.setDisplayedValues(dayNames.toArray(new String[0]));
        // The hour and minute wheels are built even when time is off; they are just not added to
        // the layout.
        final NumberPicker hourPicker = wheel(0, 23, selected.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minutePicker = wheel(0, 59, selected.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.addView(dayPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
        if (showTime) {
            layout.addView(hourPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            layout.addView(minutePicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }

        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = (Calendar) days.get(dayPicker.getValue()).clone();
                        // Without the time wheels the pick is midnight. On start's day that is
                        // before start and becomes start: with a start at 10:30, picking that day
                        // gives 10:30.
                        picked.set(Calendar.HOUR_OF_DAY, showTime ? hourPicker.getValue() : 0);
                        picked.set(Calendar.MINUTE, showTime ? minutePicker.getValue() : 0);
                        // A pick on end's day that is later than end, say 18:00 against an end of
                        // 17:00, is sent as 17:00.
                        if (picked.before(start)) {
                            picked = start;
                        } else if (picked.after(end)) {
                            picked = end;
                        }
                        handler.handle(format.format(picked.getTime()));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                })
                .show();
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Wrapping follows setIsLoop as it stood when show was called.
        picker.setWrapSelectorWheel(loop);
        // Blocking descendant focus keeps the wheel's text field from taking focus and opening the
        // soft keyboard, so values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }
}
