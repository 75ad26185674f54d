/*
 * Two number pickers take the place of the library's touch-driven clock face, so the hour and
 * minute are scrolled rather than dragged.
 */
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.taldetia.calendar.R;

/**
 * Stand-in for the Persian material date picker's RadialPickerLayout: the picker view of a
 * TimePickerDialog, here two NumberPickers for the hour (0..23, shown with the Persian AM/PM
 * marks when not in 24-hour mode) and the minute.
 */
public class RadialPickerLayout extends FrameLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    RadialPickerLayout(Context context, int hourOfDay, int minute, boolean is24HourMode) {
        super(context);
        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        if (!is24HourMode) {
            String am = context.getString(R.string.stubs_lib_am);
            String pm = context.getString(R.string.stubs_lib_pm);
            String[] hours = new String[24];
            for (int h = 0; h < 24; h++) {
                hours[h] = (h % 12 == 0 ? 12 : h % 12) + " " + (h < 12 ? am : pm);
            }
            hourPicker.setDisplayedValues(hours);
        }
        hourPicker.setValue(hourOfDay);

        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minute);

        // Hour on the left, minute on the right, as a clock reads.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        ViewCompat.setLayoutDirection(layout, ViewCompat.LAYOUT_DIRECTION_LTR);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(hourPicker, params);
        layout.addView(minutePicker, params);
        addView(layout);
    }

    public int getHours() {
        hourPicker.clearFocus();
        return hourPicker.getValue();
    }

    public int getMinutes() {
        minutePicker.clearFocus();
        return minutePicker.getValue();
    }
}
