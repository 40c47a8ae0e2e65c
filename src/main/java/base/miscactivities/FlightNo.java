package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import base.OnSetResult;

import com.eurosofttech.mycar.R;

/**
 * Asks the flight number and where the passenger is coming from. OK returns them as the extras
 * "keyFlightNo" and "keyComingFrom"; Cancel returns null. Either way the dialog dismisses
 * itself, because the caller closes only its own screen.
 */
public class FlightNo extends DialogFragment {
    /**
     * Not saved with the dialog: once it is recreated this is null, and the buttons only close it.
     */
    private OnSetResult mListener;

    public void setOnSetResultListener(OnSetResult listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.flight_no, container, false);
        final EditText edFlightNo = (EditText) ret.findViewById(R.id.edFlightNo);
        final EditText edComingFrom = (EditText) ret.findViewById(R.id.edComingFrom);

        ret.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // On OK both extras are always present, even as "". Unlike DoorNo, an empty box is
                // not dropped.
                intent.putExtra("keyFlightNo", edFlightNo.getText().toString().trim());
                intent.putExtra("keyComingFrom", edComingFrom.getText().toString().trim());
                sendResult(intent);
            }
        });
        ret.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null Intent means cancel, so the listener must check for null before reading
                // extras.
                sendResult(null);
            }
        });
        return ret;
    }

    private void sendResult(Intent intent) {
        // Dismissing first leaves the listener free to close its screen or open another dialog.
        dismiss();
        if (mListener != null) {
            mListener.setResult(intent);
        }
    }
}
