/*
 * Records one clock-in or clock-out for a user, who can keep the current time or pick an earlier
 * or later date and time. The three mode views double as state: the selected one carries the
 * circle_select background and the others have none. Both onTimeSet and the clock button read the
 * mode back from which background is non-null. Picking runs as a chain: a date picker whose
 * callback sets the date and opens a time picker, whose callback checks the result against the
 * current time. The clock button writes the record through DatabaseHandler and posts a Bundle on
 * the default EventBus.
 */
package ro.telnera.clockin._dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ro.telnera.clockin.R;
import ro.telnera.clockin.core.C;
import ro.telnera.clockin.core.Functions;
import ro.telnera.clockin.helpers.DatabaseHandler;

public class DialogClock extends Dialog implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Display format only, giving for example 14:05 - 3 March in the default locale. The stored
     * time uses a separate pattern.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm - d MMMM");
    private Activity activity;
    private TextView titleTv;
    private ImageView closeBtn;
    private TextView datetimeTv;
    private TextView beforeNowTv;
    private TextView nowTv;
    private TextView afterNowTv;
    private MaterialEditText extraInfoMet;
    private Button clockBtn;
    private DatePickerDialog dateDialog;
    private TimePickerDialog timeDialog;
    /**
     * The single time the record will use. It starts as the moment the dialog is created and is
     * then replaced or edited by the mode views and the pickers.
     */
    private Calendar calendar;
    /**
     * Expected to be IN or OUT. Any other value leaves the title unset and the status id at 0.
     */
    private String clockType;
    private String idUser;

    public DialogClock(Activity activity, String clockType, String idUser) {
        super(activity);
        this.activity = activity;
        this.clockType = clockType;
        this.idUser = idUser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_clock);
        super.onCreate(savedInstanceState);

        calendar = Calendar.getInstance();

        titleTv = findViewById(R.id.d_clock_title_tv);
        closeBtn = findViewById(R.id.d_clock_close_iv);
        datetimeTv = findViewById(R.id.d_clock_datetime_tv);
        beforeNowTv = findViewById(R.id.d_clock_before_now_tv);
        nowTv = findViewById(R.id.d_clock_now_tv);
        afterNowTv = findViewById(R.id.d_clock_after_now_tv);
        extraInfoMet = findViewById(R.id.d_clock_extrainfo_met);
        clockBtn = findViewById(R.id.d_clock_clock_btn);

        extraInfoMet.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NORMAL);
        closeBtn.setOnClickListener(this);
        clockBtn.setOnClickListener(this);
        beforeNowTv.setOnClickListener(this);
        nowTv.setOnClickListener(this);
        afterNowTv.setOnClickListener(this);


        if (clockType.equals("IN")) {
            titleTv.setText(activity.getString(R.string.d_clock_clockin));
            clockBtn.setText(activity.getString(R.string.d_clock_clockin));
        } else if (clockType.equals("OUT")) {
            titleTv.setText(activity.getString(R.string.d_clock_clockout));
            clockBtn.setText(activity.getString(R.string.d_clock_clockout));
        }
        datetimeTv.setText(sdf.format(calendar.getTime()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.d_clock_after_now_tv:
                // Clearing with resource 0 leaves a null background, which the later checks treat
                // as not selected.
                beforeNowTv.setBackgroundResource(0);
                afterNowTv.setBackground(activity.getResources().getDrawable(R.drawable.circle_select));
                nowTv.setBackgroundResource(0);
                // The picker opens on the calendar's current date, and the time is chosen in a
                // second step from onDateSet.
                dateDialog = DatePickerDialog.newInstance(DialogClock.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.show(activity.getFragmentManager(), "datePicker");
                break;
            case R.id.d_clock_before_now_tv:
                beforeNowTv.setBackground(activity.getResources().getDrawable(R.drawable.circle_select));
                afterNowTv.setBackgroundResource(0);
                nowTv.setBackgroundResource(0);
                dateDialog = DatePickerDialog.newInstance(DialogClock.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.show(activity.getFragmentManager(), "datePicker");
                break;
            case R.id.d_clock_now_tv:
                beforeNowTv.setBackgroundResource(0);
                afterNowTv.setBackgroundResource(0);
                nowTv.setBackground(activity.getResources().getDrawable(R.drawable.circle_select));
                // Now mode takes a fresh instant, dropping any date or time picked earlier.
                calendar = Calendar.getInstance();
                datetimeTv.setText(sdf.format(calendar.getTime()));
                break;
            case R.id.d_clock_clock_btn:
                // Stored with a year-month-day pattern that is separate from the display format.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String logTime = formatter.format(calendar.getTime());
                String extraInfo = extraInfoMet.getText().toString();
                int statusId = 0;

                // Status: 3/4 now, 5/7 before now, 6/8 after now (in/out)
                if (clockType.equals("IN")) {
                     // nowTv is never checked: the status falls to the now value whenever neither
                     // of the other two views is selected. Example: for clock-out with afterNowTv
                     // selected, beforeNowTv's background is null and afterNowTv's is not, which
                     // gives 8.
                     statusId = beforeNowTv.getBackground() != null ? 5 : (afterNowTv.getBackground() != null ? 6 : 3);
                    } else if (clockType.equals("OUT")) {
                        statusId = beforeNowTv.getBackground() != null ? 7 : (afterNowTv.getBackground() != null ? 8 : 4);
                    }
                DatabaseHandler db = new DatabaseHandler(activity);
                db.insertPontaj(idUser, statusId, logTime, extraInfo);
                String username = db.getUsernameByUid(idUser);

                Functions.t(activity, activity.getString(R.string.toast_username_clocked, username, clockType));
                Bundle bundle = new Bundle();
                bundle.putString("action", C.ACTION_CLOCK);
                bundle.putBoolean(C.KEY_PINOK, true);
                bundle.putString(C.KEY_IDUSER, idUser);
                // Subscribers receive the action, the confirmed flag and the user id. The dialog
                // closes only after the row is inserted and the event posted.
                EventBus.getDefault().post(bundle);
                DialogClock.this.dismiss();
                break;
            case R.id.d_clock_close_iv:
                dismiss();
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The month is zero-based, as Calendar expects. Hour, minute and seconds stay as they were
        // until the time picker sets the hour and minute.
        calendar.set(year, month, day);
        // The 24-hour time picker starts at the calendar's current hour and minute.
        timeDialog = TimePickerDialog.newInstance(DialogClock.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timeDialog.show(activity.getFragmentManager(), "timePicker");
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        Date selectedTime = calendar.getTime();
        // A choice on the wrong side of now is rejected. At 10:00 in before-now mode, picking
        // 11:30 today lands after now, so the calendar resets to the current time and the
        // selection moves to now.
        if (beforeNowTv.getBackground() != null && selectedTime.after(new Date())) {
            Functions.t(activity, activity.getString(R.string.toast_warning_before_date));
            calendar = Calendar.getInstance();
            beforeNowTv.setBackgroundResource(0);
            afterNowTv.setBackgroundResource(0);
            nowTv.setBackground(activity.getResources().getDrawable(R.drawable.circle_select));
        } else if (afterNowTv.getBackground() != null && selectedTime.before(new Date())) {
            Functions.t(activity, activity.getString(R.string.toast_warning_after_date));
            calendar = Calendar.getInstance();
            beforeNowTv.setBackgroundResource(0);
            afterNowTv.setBackgroundResource(0);
            nowTv.setBackground(activity.getResources().getDrawable(R.drawable.circle_select));
        }
        // Runs on every path, so the label shows either the accepted choice or the reset time.
        datetimeTv.setText(sdf.format(calendar.getTime()));
    }
}
