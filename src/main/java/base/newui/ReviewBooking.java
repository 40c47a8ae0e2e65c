/*
 * Builds the review screen from a copy of the booking in its arguments, first reversing it and
 * giving it a pickup time when needed, then hides the rows the booking has no data for. The Book
 * button is shown only when the booking is bookable. Its click fixes the journey type and via
 * string and starts SaveBooking, whose onPostExecute stores the booking and changes screens only
 * after dispatch returns a reference. All screen state is the one mBooking copy, which both the
 * click handler and SaveBooking read and write.
 */
package base.newui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.mycar.R;
import com.support.parser.SoapHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows the booking in "keyReviewBundle". Unless it is opened review-only, Book sends it to
 * dispatch, stores it with status Waiting and shows My Bookings. "AgainBooking" offers the
 * booking again (also when opened review-only); "ReverseBooking" swaps pickup and drop-off.
 */
public class ReviewBooking extends Fragment implements View.OnClickListener {

    /**
     * Argument keys: the booking under KEY_REVIEW_BUNDLE is required, while each of the three
     * flags defaults to false when missing.
     */
    public static final String KEY_REVIEW_BUNDLE = "keyReviewBundle";
    public static final String KEY_REVIEW_ONLY = "keyReviewOnly";
    public static final String KEY_AGAIN_BOOKING = "AgainBooking";
    public static final String KEY_REVERSE_BOOKING = "ReverseBooking";

    /**
     * The screen's own copy of the booking; every change made here lands on it, never on the
     * object in the arguments.
     */
    private BookingDetailsModel mBooking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.review_booking, container, false);

        Bundle args = getArguments();
        // A copy, so that reversing or re-timing does not change the booking a list shows.
        mBooking = new BookingDetailsModel((BookingDetailsModel) args.getSerializable(KEY_REVIEW_BUNDLE));
        // Review-only alone hides Book; review-only together with again still shows it, as Book
        // again; with no flags set, plain Book shows.
        boolean again = args.getBoolean(KEY_AGAIN_BOOKING, false);
        boolean bookable = again || !args.getBoolean(KEY_REVIEW_ONLY, false);

        // Reversing comes before the time and the texts are set, so the screen shows and sends the
        // swapped ends.
        if (args.getBoolean(KEY_REVERSE_BOOKING, false)) {
            reverse(mBooking);
        }
        // Favourite bookings are stored without a pickup time; one to be booked leaves in ten
        // minutes, as a quote without a chosen time does.
        if (bookable && TextUtils.isEmpty(mBooking.getPickUpDate())) {
            // Opened at 14:55 with no pickup date, the booking gets today at 15:05 as its pickup,
            // with date and time formatted separately.
            Calendar timeNow = Calendar.getInstance();
            timeNow.add(Calendar.MINUTE, 10);
            mBooking.setPickUpDate(CommonVariables.getFormattedDate(timeNow, 2));
            mBooking.setPickUpTime(CommonVariables.getFormattedDate(timeNow, 1));
        }

        ((TextView) ret.findViewById(R.id.txtReviewPickup)).setText(mBooking.getFromAddress());
        ((TextView) ret.findViewById(R.id.txtReviewDropoff)).setText(mBooking.gettoAddress());
        // A null or empty via list hides the whole via row rather than showing it empty.
        if (mBooking.getViaPoints() != null && !mBooking.getViaPoints().isEmpty()) {
            ((TextView) ret.findViewById(R.id.txtReviewVia)).setText(TextUtils.join("\n", mBooking.getViaPoints()));
        } else {
            ret.findViewById(R.id.layReviewVia).setVisibility(View.GONE);
        }
        ((TextView) ret.findViewById(R.id.txtReviewDate)).setText(mBooking.getPickUpDate());
        ((TextView) ret.findViewById(R.id.txtReviewTime)).setText(mBooking.getPickUpTime());
        ((TextView) ret.findViewById(R.id.txtReviewVehicle)).setText(mBooking.getCar());
        ((TextView) ret.findViewById(R.id.txtReviewFare)).setText("\u00A3 " + mBooking.getOneWayFare());
        // Favourite bookings are stored without passengers and luggage.
        if (!TextUtils.isEmpty(mBooking.getPassengers())) {
            ((TextView) ret.findViewById(R.id.txtReviewPassengers)).setText(getString(R.string.review_passengers_value,
                    mBooking.getPassengers(), mBooking.getluggages(), mBooking.getHandluggages()));
        } else {
            ret.findViewById(R.id.layReviewPassengers).setVisibility(View.GONE);
        }

        // The button text tells booking again apart from a first booking; when the booking is not
        // bookable, the button is gone and gets no listener.
        Button book = (Button) ret.findViewById(R.id.btnBook);
        if (bookable) {
            book.setText(again ? R.string.review_book_again : R.string.review_book);
            book.setOnClickListener(this);
        } else {
            book.setVisibility(View.GONE);
        }
        // Back only pops this screen, leaving the booking unsent.
        ret.findViewById(R.id.imgBack).setOnClickListener(this);
        return ret;
    }

    /**
     * The return journey: pickup and drop-off change places with their coordinates, door numbers
     * and types, and the vias are passed in the opposite order. The flight belongs to the old
     * pickup, so it is dropped.
     */
    private static void reverse(BookingDetailsModel model) {
        // The pickup's values are saved first, because the next five lines overwrite them with the
        // drop-off's.
        String address = model.getFromAddress();
        String lat = model.getPickupLat();
        String lon = model.getPickupLon();
        String door = model.getFromAddressDoorNO();
        String type = model.getFromAddressType();

        model.setFromAddress(model.gettoAddress());
        model.setPickupLat(model.getDropLat());
        model.setPickupLon(model.getDropLon());
        model.setFromAddressDoorNO(model.gettoAddressDoorNO());
        model.setFromAddressType(model.gettoAddressType());

        model.settoAddress(address);
        model.setDropLat(lat);
        model.setDropLon(lon);
        model.settoAddressDoorNO(door);
        model.settoAddressType(type);

        // Cleared to "" rather than null, so the save call sends empty text for them.
        model.setFromAddressFlightNo("");
        model.setFromAddressCommingFrom("");
        // A new list is reversed, so a list the booking shares with another keeps its order; vias
        // A, B, C become C, B, A.
        if (model.getViaPoints() != null) {
            ArrayList<String> vias = new ArrayList<String>(model.getViaPoints());
            Collections.reverse(vias);
            model.setViaPoints(vias);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBook) {
            // Dispatch is sent a one-way journey, so it is stored as one.
            mBooking.setJournyType(1);
            // The via string is rebuilt from the via points, which are what a stored booking keeps.
            String viaString = "";
            // A null via list gives "", the same as no vias; two vias A and B give "A>>>B>>>".
            if (mBooking.getViaPoints() != null) {
                for (String via : mBooking.getViaPoints()) {
                    viaString += via + ">>>";
                }
            }
            mBooking.setViaAddString(viaString);
            // Each click starts a new task; the progress dialog shown in onPreExecute covers the
            // screen until the reply arrives.
            new SaveBooking().execute();
        } else if (v.getId() == R.id.imgBack) {
            // Leaves the booking unsent and returns to the screen that opened this one.
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Sends the booking with SaveBookingAndPaymentVerification, as HomeFragment2's SaveBooking
     * does. A non-empty reply is the booking's reference: the booking is stored under it with
     * status Waiting, the screens above the main one close and My Bookings shows.
     */
    private class SaveBooking extends AsyncTask<Void, Void, String> {
        private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
        private static final String METHOD_NAME = "SaveBookingAndPaymentVerification";
        private ProgressDialog mDialog;
        private int mAccountId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read once on the UI thread before the background call; it is 0 unless the payment
            // type is exactly "Account", as the comparison is case-sensitive.
            mAccountId = "Account".equals(mBooking.getPaymentType())
                    ? new SharedPrefrenceHelper(getActivity()).getSettingModel().getAccountWebID() : 0;
            mDialog = new ProgressDialog(getActivity());
            mDialog.setTitle("Saving Booking");
            mDialog.setMessage("Please Wait");
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            BookingDetailsModel model = mBooking;
            try {
                // Journey type "1", return fare "0.0" and an empty transaction id are fixed
                // values, so every booking is sent as a one-way journey; the payment type is sent
                // both as PaymentType and as accountType.
                return new SoapHelper.Builder(2)
                        .setMethodName(METHOD_NAME, true)
                        .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                        .addProperty("pickupDate", model.getPickUpDate(), String.class)
                        .addProperty("pickupTime", model.getPickUpTime(), String.class)
                        .addProperty("returnDate", model.getReturnDate(), String.class)
                        .addProperty("returnTime", model.getReturnTime(), String.class)
                        .addProperty("fromAddress", model.getFromAddress(), String.class)
                        .addProperty("toAddress", model.gettoAddress(), String.class)
                        .addProperty("customerName", model.getCusomerName(), String.class)
                        .addProperty("customerPhoneNo", model.getCusomerPhone(), String.class)
                        .addProperty("customerMobileNo", model.getCusomerMobile(), String.class)
                        .addProperty("customerEmail", model.getCusomerEmail(), String.class)
                        .addProperty("vehicleName", model.getCar(), String.class)
                        .addProperty("PaymentType", model.getPaymentType(), String.class)
                        .addProperty("specialInstruction", model.getSpecialNotes(), String.class)
                        .addProperty("journeyType", "1", Integer.class)
                        .addProperty("fareRate", model.getOneWayFare(), String.class)
                        .addProperty("returnFareRate", "0.0", String.class)
                        .addProperty("fromDoorNo", model.getFromAddressDoorNO(), String.class)
                        .addProperty("fromComing", model.getFromAddressCommingFrom(), String.class)
                        .addProperty("toDoorNo", model.gettoAddressDoorNO(), String.class)
                        .addProperty("viaAddress", model.getViaAddString(), String.class)
                        .addProperty("accountType", model.getPaymentType(), String.class)
                        .addProperty("accountId", mAccountId, Integer.class)
                        .addProperty("fromLocType", model.getFromAddressType(), String.class)
                        .addProperty("toLocType", model.gettoAddressType(), String.class)
                        .addProperty("transactionId", "", String.class)
                        .addProperty("hashKey", HASHKEY_VALUE, String.class).getResponse();
            } catch (IOException | XmlPullParserException e) {
                // Network and reply-parsing failures give null, which onPostExecute reports just
                // like an empty reply.
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, so both the success branch and the failure branch
            // leave it closed.
            mDialog.dismiss();
            // Both null and "" count as failure; any other text is taken as the new booking's
            // reference.
            if (result != null && !result.isEmpty()) {
                BookingDetailsModel model = mBooking;
                // The row is stored with status "Waiting" and the reply as its reference, together
                // with the coordinates, via list, flight and counts that dispatch was not sent.
                new DatabaseOperations(new DatabaseHelper(getActivity())).insertBooking(result, model.getPickUpDate(),
                        model.getPickUpTime(), model.getReturnDate(), model.getReturnTime(), model.getJournyType() + "",
                        model.getFromAddressDoorNO(), model.gettoAddressDoorNO(), model.getFromAddressFlightNo(),
                        model.getFromAddressCommingFrom(), model.getFromAddress(), model.gettoAddress(),
                        model.getCusomerName(), model.getCusomerMobile(), model.getCusomerPhone(), model.getCar(),
                        model.getPaymentType(), "Waiting", model.getOneWayFare(), model.getReturnFare(),
                        model.getFromAddressType(), model.gettoAddressType(), model.getDropLat(), model.getDropLon(),
                        model.getPickupLat(), model.getPickupLon(), model.getViaPoints(), model.getTransactionId(),
                        model.getPassengers(), model.getluggages(), model.getHandluggages());

                HomeFragment.selectedPos = 0;
                // Closes this screen and whatever led to it (the fare list, the booking dialogs'
                // screens), then shows My Bookings in the main screen.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                CommonVariables.AppMainActivity.ShowBookingList();
            } else {
                // Every failure ends here: the booking is not stored and the screen stays open
                // with Book still active, so the user can try again.
                Toast.makeText(getActivity(), "Unable to connect to server, Please check back again later",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
