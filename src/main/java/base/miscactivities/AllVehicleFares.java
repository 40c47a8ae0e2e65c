/*
 * Builds one text row per vehicle quote from the fare list in the arguments and shows them in a
 * list. A tap copies that vehicle's quote into the booking taken from the same arguments, then
 * puts a ReviewBooking holding that booking over the whole content view. Both objects are read in
 * onCreateView and kept in fields for the tap handler to use.
 */
package base.miscactivities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import base.miscutilities.AnyVehicleFareModel;
import base.miscutilities.BookingDetailsModel;
import base.newui.HomeFragment;
import base.newui.ReviewBooking;

import com.eurosofttech.mycar.R;

import java.util.ArrayList;

/**
 * Lists the fare of every vehicle for the journey in "keyReviewBundle" ("keyFareList"). A tapped
 * vehicle, with its fare, passengers and luggage, goes into the booking, which opens in
 * ReviewBooking to be booked.
 */
public class AllVehicleFares extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Each tap writes its vehicle's values into this one object, so a later tap replaces what an
     * earlier one set.
     */
    private BookingDetailsModel mBooking;
    private ArrayList<AnyVehicleFareModel> mFares;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.all_vehicle_fares, container, false);
        mBooking = (BookingDetailsModel) getArguments().getSerializable(ReviewBooking.KEY_REVIEW_BUNDLE);
        mFares = (ArrayList<AnyVehicleFareModel>) getArguments().getSerializable("keyFareList");

        // Rows are added in the order of mFares, so a list position is also the index of its
        // quote.
        ArrayList<String> rows = new ArrayList<String>();
        for (AnyVehicleFareModel fare : mFares) {
            // Each row shows only the vehicle name and the single fare; the return fare is copied
            // on a tap but never listed.
            rows.add(getString(R.string.fare_row, fare.getName(), fare.getSingleFare()));
        }
        ListView list = (ListView) ret.findViewById(R.id.listFares);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(this);
        ret.findViewById(R.id.imgBack).setOnClickListener(this);
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AnyVehicleFareModel fare = mFares.get(position);
        mBooking.setCar(fare.getName());
        mBooking.setOneWayFare(fare.getSingleFare());
        mBooking.setReturnFare(fare.getReturnFare());
        mBooking.setPassengers(fare.getTotalPassengers());
        mBooking.setluggages(fare.getSuitCase());
        mBooking.setHandluggages(fare.getHandLuggages());

        // The review gets the whole booking under the key this screen read it from.
        ReviewBooking review = new ReviewBooking();
        Bundle args = new Bundle();
        args.putSerializable(ReviewBooking.KEY_REVIEW_BUNDLE, mBooking);
        review.setArguments(args);
        // The review is added over android.R.id.content rather than replacing this screen, and it
        // goes on the back stack, so Back removes it and shows this list again.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                .add(android.R.id.content, review, null)
                .addToBackStack(HomeFragment.TAG_HOME_STACK).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            // This pops the top back-stack entry, which closes the screen that is showing.
            getFragmentManager().popBackStack();
        }
    }
}
