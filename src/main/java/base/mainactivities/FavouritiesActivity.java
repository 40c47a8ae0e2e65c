/*
 * Shows the user's saved favourites as two swipeable pages, with addresses at position 0 and
 * bookings at position 1. Two tab labels show which page is current, and their selected state
 * follows both taps and swipes. Each page fills a ListView with rows read from the local database
 * when its view is built. The add button opens an address picker over the whole content area; its
 * result callback stores the chosen address and appends it to the address page's adapter. Tapping
 * a row opens a dialog, and each removal deletes both the database row and the list entry.
 */
package base.mainactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import base.CommonVariables;
import base.OnSetResult;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.LocAndField;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.ReviewBooking;
import base.signup.UserModel;

import com.eurosofttech.mycar.R;

import java.util.ArrayList;
import java.util.List;

public class FavouritiesActivity extends Fragment implements View.OnClickListener {

    // Name of the app build, compared against the apps that need special handling
    private static final String APP_NAME = "mycar";

    /**
     * The page fragments are held here so the add-address callback can reach the address list;
     * ViewPagerAdapter assigns both of them.
     */
    private FavouriteBookingFragment mBookingFragment;
    private FavouriteAddressFragment mAddressFragment;
    private ViewPager mPager;

    SharedPreferences.Editor editor;
    SharedPreferences sp;
    static SettingsModel settingsModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.favourities_activity, container, false);

        mPager = (ViewPager) ret.findViewById(R.id.pager);
        // The child fragment manager keeps the page fragments nested under this fragment rather
        // than in the activity's manager.
        mPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        // A swipe selects the page's tab as a tap on the tab does.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // getView is used here because the listener runs after onCreateView has returned
                // the root view.
                getView().findViewById(R.id.txtTabFavouriteAddress).setSelected(position == 0);
                getView().findViewById(R.id.txtTabFavouriteBookings).setSelected(position == 1);
            }
        });

        ret.findViewById(R.id.btnAdd).setOnClickListener(this);
        ret.findViewById(R.id.menu_btn).setOnClickListener(this);

        ret.findViewById(R.id.txtTabFavouriteAddress).setOnClickListener(this);
        ret.findViewById(R.id.txtTabFavouriteBookings).setOnClickListener(this);

        // The starting state is applied through ret because getView still returns null until this
        // method returns.
        ret.findViewById(R.id.txtTabFavouriteAddress).setSelected(true);
        ret.findViewById(R.id.txtTabFavouriteBookings).setSelected(false);
        mPager.setCurrentItem(0, true);
        sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // settingsModel is static, so every instance of this fragment overwrites the same value.
        settingsModel = new SharedPrefrenceHelper(getContext()).getSettingModel();

        return ret;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAdd) { //Add new Address
            final NewBookingDetails newBooking = new NewBookingDetails();
            Bundle extras = new Bundle();
            extras.putString("ShowFor", "Pickup");
            extras.putString("ActivityString", "Address");
            newBooking.setArguments(extras);

            // The picker is added over android.R.id.content and put on the back stack, so Back
            // removes it and shows this fragment again.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                    .add(android.R.id.content, newBooking, null)
                    .addToBackStack(null)
                    .commit();
            // The listener is attached after commit, which only schedules the transaction, so it
            // is in place before the picker's view is built.
            newBooking.setOnSetListener(new OnSetResult() {
                @Override
                public void setResult(Intent data) {
                    // The result carries the address text, door number and coordinates as string
                    // extras; a missing extra comes back as null.
                    String address = data.getStringExtra("result");
                    String door = data.getStringExtra("keyDoorNumber");
                    String lat = data.getStringExtra("lat");
                    String lon = data.getStringExtra("lon");
                    LocAndField field = new LocAndField();
                    field.setDoorNo(door);
                    field.setLat(lat);
                    field.setLon(lon);
                    field.setField(address);
                    // The chosen insert decides whether the address is stored with the current
                    // user name; both store the same address, door and coordinate values.
                    if (APP_NAME.equals("hornetcars") || APP_NAME.equals("manorcar"))
                        new DatabaseOperations(new DatabaseHelper(getActivity())).insertUserFavAdress(address, door, lat, lon, UserModel.getUserName());
                    else
                        new DatabaseOperations(new DatabaseHelper(getActivity())).insertFavAdress(address, door, lat, lon);
                    // Appending to the adapter shows the new row at once without a reload; it goes
                    // through mAddressFragment, which instantiateItem keeps pointing at the
                    // address page on screen.
                    mAddressFragment.getAdapter().add(field);
                }
            });

        } else if(v.getId() == R.id.menu_btn) {
            ((MainActivityNew)getActivity()).toggleDrawer();
        } else if (v.getId() == R.id.txtTabFavouriteAddress) {
            // A tab tap sets both labels directly and moves the pager, which also fires
            // onPageSelected with the same selection.
            v.setSelected(true);
            getView().findViewById(R.id.txtTabFavouriteBookings).setSelected(false);
            mPager.setCurrentItem(0, true);
        } else if (v.getId() == R.id.txtTabFavouriteBookings) {
            v.setSelected(true);
            getView().findViewById(R.id.txtTabFavouriteAddress).setSelected(false);
            mPager.setCurrentItem(1, true);
        }

    }

    /**
     * Both page fragments are created once, in the constructor, and getItem hands back these same
     * instances. A restored pager shows the pages it kept instead, so instantiateItem points
     * mAddressFragment at the address page shown, which the add-address callback reaches.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mAddressFragment = new FavouriteAddressFragment();
            mBookingFragment = new FavouriteBookingFragment();
        }

        @Override
        public int getCount() {
            // Position 0 is addresses and 1 is bookings; getPageTitle and getItem both fall back
            // to the address page for any other position.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String s;
            switch (position) {
                case 0:
                    s = "Addresses";
                    break;
                case 1:
                    s = "Bookings";
                    break;
                default:
                    s = "Addresses";
                    break;
            }
            return s;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment ret;
            switch (position) {
                case 0:
                    ret = mAddressFragment;
                    break;
                case 1:
                    ret = mBookingFragment;
                    break;
                default:
                    ret = mAddressFragment;
                    break;
            }
            return ret;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object ret = super.instantiateItem(container, position);
            if (position == 0) {
                mAddressFragment = (FavouriteAddressFragment) ret;
            }
            return ret;
        }

    }

    /**
     * Lists favourite bookings from the database; tapping a row opens a menu to view, rebook or
     * remove it.
     */
    public static class FavouriteBookingFragment extends Fragment {
        private BookingsListAdapter mAdapter;

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ListView bookingsList = new ListView(getActivity());

            DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
            // Read once per view creation, so bookings saved elsewhere show up only when this
            // page's view is built again.
            ArrayList<BookingDetailsModel> bookings = mDb.getFavouriteBookings();
            mAdapter = new BookingsListAdapter(getActivity(), bookings);
            bookingsList.setAdapter(mAdapter);
            return bookingsList;
        }

        private class BookingsListAdapter extends ArrayAdapter<BookingDetailsModel> implements View.OnClickListener {
            public BookingsListAdapter(Context context, List<BookingDetailsModel> objects) {
                super(context, android.R.layout.simple_list_item_1, objects);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                // A row view is inflated only when none is recycled, and the adapter itself
                // becomes its click listener, so reuse never adds a second listener.
                if (convertView == null) {
                    View ret = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favourites_booking_view, parent, false);
                    ret.setOnClickListener(this);
                    convertView = ret;
                }
                ((TextView) (convertView.findViewById(R.id.txtCarName))).setText(getItem(position).getCar());
                // Journey type 2 is a return journey
                if (getItem(position).getJournyType() == 2) {
                    ((TextView) (convertView.findViewById(R.id.txtFares))).setText("\u00A3" + getItem(position).getReturnFare());
                } else {
                    ((TextView) (convertView.findViewById(R.id.txtFares))).setText("\u00A3" + getItem(position).getOneWayFare());
                }
                ((TextView) (convertView.findViewById(R.id.txtPickupAddress))).setText(getItem(position).getFromAddress());
                ((TextView) (convertView.findViewById(R.id.txtDropoff))).setText(getItem(position).gettoAddress());
                // The tag is reset on every bind, so a recycled row's click reads the position it
                // shows now, not the one it was built for.
                convertView.setTag(position);
                return convertView;
            }

            @Override
            public void onClick(View v) {

                // The position stored in getView fetches the model that every dialog action below
                // works on.
                final int position = (Integer) v.getTag();
                final BookingDetailsModel model = getItem(position);
                // The dialog's which index matches this array: 0 views, 1 books again, 2 removes.
                String[] items = {"View Booking", "Book Again", "Remove"};
                new AlertDialog.Builder(getActivity())
                        .setTitle("Confirm")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        ReviewBooking review = new ReviewBooking();

                                        Bundle args = new Bundle();

                                        args.putSerializable("keyReviewBundle", model);
                                        // The saved model travels under keyReviewBundle; the
                                        // rebooking branches below vary keyReviewOnly and add
                                        // AgainBooking or ReverseBooking.
                                        args.putBoolean("keyReviewOnly", true);
                                        review.setArguments(args);

                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                                .add(android.R.id.content, review, null)
                                                .addToBackStack(null)
                                                .commit();
                                        break;

                                    case 1:
                                        Log.e("Tag", new BookingDetailsModel(getItem(position)).getCar());
                                        final ReviewBooking bookagain = new ReviewBooking();
                                        final Bundle argsBook = new Bundle();
                                        // For the listed app names, a second dialog asks for the
                                        // same or the reversed journey; otherwise the booking
                                        // opens at once with keyReviewOnly false.
                                        if (APP_NAME.equals("hydeparkcars") || APP_NAME.equals("churchillcars") || APP_NAME.equals("manorcar") || APP_NAME.equals("soniccars") || APP_NAME.equals("atlascars")) {
                                            String arr[] = new String[]{"Same Booking", "Reverse Booking"};
                                            new AlertDialog.Builder(getActivity()).setTitle("Booking View").setItems(arr, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case 0:
                                                            // Same booking keeps keyReviewOnly true and adds
                                                            // AgainBooking.
                                                            argsBook.putSerializable("keyReviewBundle", model);
                                                            argsBook.putBoolean("keyReviewOnly", true);
                                                            argsBook.putBoolean("AgainBooking", true);
                                                            bookagain.setArguments(argsBook);

                                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                                    .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                                                    .add(android.R.id.content, bookagain, null)
                                                                    .addToBackStack(null)
                                                                    .commit();
                                                            break;
                                                        case 1:
                                                            // Reverse booking sets both ReverseBooking and
                                                            // AgainBooking, with keyReviewOnly false.
                                                            argsBook.putBoolean("ReverseBooking", true);
                                                            argsBook.putBoolean("AgainBooking", true);
                                                            argsBook.putSerializable("keyReviewBundle", model);
                                                            argsBook.putBoolean("keyReviewOnly", false);
                                                            bookagain.setArguments(argsBook);
                                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                                    .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                                                    .add(android.R.id.content, bookagain, null)
                                                                    .addToBackStack(null)
                                                                    .commit();
                                                            break;
                                                    }
                                                }
                                            }).show();
                                        } else {
                                            argsBook.putSerializable("keyReviewBundle", model);
                                            argsBook.putBoolean("keyReviewOnly", false);
                                            bookagain.setArguments(argsBook);
                                            getActivity().getSupportFragmentManager().beginTransaction()
                                                    .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                                    .add(android.R.id.content, bookagain, null)
                                                    .addToBackStack(null)
                                                    .commit();
                                        }

                                        break;
                                    case 2:

                                        // The favourite is deleted by reference number, then that
                                        // same model object is removed from the adapter, which
                                        // refreshes the list.
                                        String refnumber = model.getRefrenceNo();
                                        DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
                                        mDb.DeleteFavouriteBooking(refnumber);

                                        mAdapter.remove(model);
                                        break;

                                }

                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        }

    }

    /**
     * Lists favourite addresses from the database; tapping a row asks for confirmation before
     * removing it.
     */
    public static class FavouriteAddressFragment extends Fragment {
        private AddressListAdapter mAddresses;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ListView addressList = new ListView(getActivity());

            DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
            // Like the bookings page, this reads the database only when the view is built; later
            // additions reach the list through getAdapter.
            ArrayList<LocAndField> fields = mDb.getFavAdress();
            mAddresses = new AddressListAdapter(getActivity(), R.layout.favourite_address_view, fields);
            addressList.setAdapter(mAddresses);
            return addressList;
        }

        /**
         * Returns null until onCreateView has run, because the adapter is created there.
         */
        public AddressListAdapter getAdapter() {
            return mAddresses;
        }

        public class AddressListAdapter extends ArrayAdapter<LocAndField> {

            public AddressListAdapter(Context context, int resource, List<LocAndField> objects) {
                super(context, resource, objects);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // super.getView inflates favourite_address_view, and ArrayAdapter built
                    // without a field id casts the whole row to TextView, so that layout's root
                    // must be a TextView.
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    // The font and click listener are set only when a row is first created; a
                    // recycled row keeps them, and only its tag and text are updated below.
                    CommonVariables.setFont(getActivity(), view, CommonVariables.FontType.Bold);

                    view.setTag(position);
                    view.setText(getItem(position).getField());
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {

                            new AlertDialog.Builder(getActivity())
                                    .setTitle("Confirm")
                                    .setMessage("Remove Item?")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            DatabaseOperations mDb = new DatabaseOperations(new DatabaseHelper(getActivity()));
                                            // The position is read from the tag when OK is
                                            // pressed, so a recycled row removes the address it
                                            // currently shows; the database row is matched by its
                                            // address text.
                                            mDb.DeleteFavouriteADD(getItem((Integer) v.getTag()).getField());
                                            mAddresses.remove(getItem((Integer) v.getTag()));
                                        }
                                    })
                                    .setNegativeButton("Cancel", null)
                                    .show();
                        }
                    });

                    return view;
                }

                // Rebinding a recycled row updates the tag its existing click listener reads,
                // keeping removal aligned with the displayed text.
                convertView.setTag(position);
                ((TextView) convertView).setText(getItem(position).getField());
                return convertView;
            }

        }
    }
}
