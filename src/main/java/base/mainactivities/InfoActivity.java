package base.mainactivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eurosofttech.mycar.R;

/**
 * The information page opened from the info button of the map screens; its texts are in
 * strings.xml. Back pops it.
 */
public class InfoActivity extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.info_activity, container, false);
        // Back pops the top back-stack entry, so this page must be opened with addToBackStack for
        // Back to close it.
        ret.findViewById(R.id.imgBack).setOnClickListener(this);
        return ret;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            getFragmentManager().popBackStack();
        }
    }
}
