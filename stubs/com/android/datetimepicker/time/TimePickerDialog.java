package com.android.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Stand-in for the datetimepicker library's time dialog, which no registry here serves: shows the
 * framework's own time picker and hands the picked time to the listener.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hour, minute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.TimePickerDialog(getActivity(),
                (view, pickedHour, pickedMinute) -> listener.onTimeSet(null, pickedHour, pickedMinute),
                hour, minute, is24HourMode);
    }
}
