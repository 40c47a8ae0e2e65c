/*
 * Shows a single text box and, on OK, closes itself and hands an Intent to a listener that must be
 * set beforehand.
 */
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
 * Asks the door number for the chosen address. OK returns it as the extra "keyDoorNumber"; an
 * empty box returns the Intent without it.
 */
public class DoorNo extends DialogFragment {
    /**
     * This may stay null; OK then only closes the dialog.
     */
    private OnSetResult mListener;

    public void setOnSetResultListener(OnSetResult listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.door_no, container, false);
        final EditText edDoorNo = (EditText) ret.findViewById(R.id.edDoorNo);

        ret.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Trimming makes a box holding only spaces count as empty, so no extra is added
                // for it.
                String door = edDoorNo.getText().toString().trim();
                if (!door.isEmpty()) {
                    intent.putExtra("keyDoorNumber", door);
                }
                // The dialog is closed before the listener runs, so the listener can open the next
                // screen without this dialog still showing.
                dismiss();
                if (mListener != null) {
                    mListener.setResult(intent);
                }
            }
        });
        return ret;
    }
}
