/*
 * Shows an estimated-journey sentence in a single TextView, and also pulls the mileage figure out
 * of that sentence and hands it to MainActivityNew.setMiles. The sentence arrives in the argument
 * bundle under KEY_MILAGE_TEXT, and onCreate parses and stores it before onCreateView displays it.
 */
package base.newui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;

import com.eurosofttech.mycar.R;

public class MilageFragment extends Fragment {
    public String miles;
    public static final String TAG = MilageFragment.class.getCanonicalName();
    public static final String KEY_MILAGE_TEXT = "keyMilageText";
    /**
     * Stays empty when no argument bundle or no text is supplied, so the inflated view then shows
     * nothing.
     */
    private String mMilageText = "";
    String[] parts;

    public MilageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String Text  = getArguments().getString(KEY_MILAGE_TEXT);


             if(Text != null) {
                 // Commas become dots first, so for "The estimated distance of your journey is
                 // 12,5 miles." parts[1] is "12.5 miles." and the replace below leaves "12.5" in
                 // miles.
                 Text = Text.replace(",", ".");
                 parts = Text.split("journey is ");
                 miles = parts[1];
                 miles = miles.replace(" miles.", "");
                 MainActivityNew.setMiles("KEY_Miles", miles, getActivity());
                 // The displayed text is the comma-converted version, not the raw argument.
                 mMilageText = Text;
             }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView ret = (TextView) inflater.inflate(R.layout.estimated_journey, container, false);
        ret.setText(mMilageText);
        return ret;
    }

}
