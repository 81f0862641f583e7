package com.android.datetimepicker.time;

/**
 * Stand-in for the datetimepicker library's clock face, which no registry here serves. The
 * framework's time picker takes its place, so listeners get null for it.
 */
public class RadialPickerLayout {
}
