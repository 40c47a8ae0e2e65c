/*
 * Shows a date picker and a time picker. On OK it merges their values into one Calendar, formats
 * that Calendar twice into an Intent, closes itself and passes the Intent to the listener.
 */
package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import base.CommonVariables;
import base.OnSetResult;

import com.eurosofttech.mycar.R;

import java.util.Calendar;

/**
 * Lets the user pick the pickup date and time. OK returns them as the extras "date" and "time",
 * formatted by CommonVariables.getFormattedDate with 2 (date) and 1 (time).
 */
public class PickupDateTime extends DialogFragment {
    /**
     * If this is never set, OK only closes the dialog.
     */
    private OnSetResult mListener;

    public void setOnSetResultListener(OnSetResult listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.pickup_date_time, container, false);
        final DatePicker datePicker = (DatePicker) ret.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) ret.findViewById(R.id.timePicker);

        ret.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.getInstance starts at the current time in the default zone; set then
                // replaces the date, hour, minute and second fields. Months are 0-based in both
                // DatePicker and Calendar, so a picked 5 March gives getMonth() 2, which is
                // Calendar.MARCH. getCurrentHour gives 0 to 23, so 3 pm is 15.
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);

                Intent intent = new Intent();
                // The date and the time both come from the same Calendar.
                intent.putExtra("date", CommonVariables.getFormattedDate(calendar, 2));
                intent.putExtra("time", CommonVariables.getFormattedDate(calendar, 1));
                // The dialog closes before the listener receives the Intent.
                dismiss();
                if (mListener != null) {
                    mListener.setResult(intent);
                }
            }
        });
        return ret;
    }
}
