/*
 * Shows a list of taxi bookings as rows and turns taps on a row into tracking, rebooking,
 * cancelling, deleting or a history menu, depending on the list mode the adapter was built with.
 * Every row reads from the first inner list of the nested list passed to the constructor, and
 * getCount, getView and each dialog helper look up that same list by position. Cancel and delete
 * requests go through BookingStatusChangeTask, which shows a progress dialog, does its work off
 * the main thread and, when it finishes, calls the RefreshDelegate if one was given so the owner
 * can reload the data. A rebook asks for a new pickup date and time, sends the booking with
 * SaveBooking, and stores it locally only when the server returns a non-empty reply. Most screens
 * are opened by adding a fragment over android.R.id.content with a back stack entry, and only when
 * the context is a FragmentActivity.
 */
package base.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.CommonVariables;
import base.OnSetResult;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscactivities.JobTracking;
import base.miscactivities.PickupDateTime;
import base.miscutilities.AddressModel;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeFragment;
import base.newui.HomeFragment2;
import base.newui.ReviewBooking;

import com.eurosofttech.mycar.R;
import com.support.parser.DirectionsJSONParser;
import com.support.parser.SoapHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public class MainBookingsAdapter extends BaseAdapter {
    /**
     * List modes compared with ShowWhat. ACTIVE rows open tracking on tap and offer cancel on long
     * press. HISTORY rows show the rebook link, delete on tap and open the history menu on long
     * press. Any other value, FUTURE included, hides the rebook link and gives tap and long press
     * no action.
     */
    private static final int ACTIVE = 0;
    private static final int HISTORY = 1;
    private static final int FUTURE = 2;

    /**
     * Several paths need this context to be a FragmentActivity: ShowDialogRebook2 and the status
     * task's toasts cast it without a check, and the map-based Book Again path casts it to
     * MainActivityNew.
     */
    private Context mContext;
    private ArrayList<String> parentItems;
    /**
     * May be null; both uses check it before calling update.
     */
    private RefreshDelegate mDelegate;
    MediaPlayer mplay;
    /**
     * One of ACTIVE, HISTORY or FUTURE. It is set once in the constructor and decides row content
     * and click behaviour in getView.
     */
    int ShowWhat;
    /**
     * Used in getView to keep one distance string per booking reference in shared preferences.
     */
    SharedPrefrenceHelper sharedPrefrenceHelper;
    /**
     * Holds the copy of the booking made by the latest Book Again that takes the map-based path in
     * ShowDialogHistory.
     */
    public BookingDetailsModel TempBooking;
    /**
     * Only index 0 is ever read, so the outer list must hold at least one inner list, or getCount
     * and getView throw IndexOutOfBoundsException.
     */
    private ArrayList<ArrayList<BookingDetailsModel>> childtems;


    /**
     * The nested list is kept by reference, so the owner can change its first inner list and ask
     * the list view to redraw without building a new adapter.
     */
    public MainBookingsAdapter(ArrayList<ArrayList<BookingDetailsModel>> children, Context activity, RefreshDelegate delegate,
                               int ShowWhat) {

        this.mContext = activity;
        // Created once here, not on each bind, because getView reads and writes preferences for
        // every ACTIVE row.
        this.sharedPrefrenceHelper = new SharedPrefrenceHelper(mContext);
        this.mDelegate = delegate;
        this.ShowWhat = ShowWhat;

        this.childtems = children;
    }


    /**
     * Two-step rebook: a yes/no confirmation, then a choice of same or reverse location. Each of
     * the two real choices opens HomeFragment2 with the booking, an "isRebook" flag of "1" and an
     * "isReverse" flag of "0" or "1".
     */
    private void ShowDialogRebook(final int pos, int BookingType) {

        // Final so the nested listeners can capture it. The booking is looked up by pos when a
        // choice is made, not when the dialog opens, so a change to the list in between changes
        // which booking is sent.
        final ArrayList<BookingDetailsModel> child = childtems.get(0);
        new AlertDialog.Builder(mContext)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to book this journey again?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        String[] arr = {"Same Location", "Reverse Location", "Cancel"};

                        new AlertDialog.Builder(mContext).setTitle("Book Again").setCancelable(false).setItems(arr,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is the index into arr: 0 is "Same Location", 1 is
                                        // "Reverse Location" and 2 is "Cancel", which only closes
                                        // the dialog.
                                        if (which == 0) {
                                            // The static flag on HomeFragment is cleared before
                                            // each screen is placed on top, as the tracking and
                                            // rebook paths also do.
                                            HomeFragment.isHomeVissibel=false;
                                            Fragment fr = new HomeFragment2();
                                            Bundle args = new Bundle();
                                            args.putSerializable("keyReviewBundle", child.get(pos));
                                            args.putString("isRebook","1");
                                            args.putString("isReverse","0");
                                            fr.setArguments(args);
                                            // With any context that is not a FragmentActivity, no
                                            // screen opens, but the dialog is still dismissed
                                            // below.
                                            if (mContext instanceof FragmentActivity) {
                                                ((FragmentActivity) mContext).getSupportFragmentManager()
                                                        .beginTransaction()
                                                        .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                                        .add(android.R.id.content, fr, null).addToBackStack(null).commit();
                                            }
                                            dialog.dismiss();
                                        } else if (which == 1) {
                                            // Same as the branch above except for "isReverse",
                                            // which tells HomeFragment2 to use the journey in
                                            // reverse.
                                            HomeFragment.isHomeVissibel=false;
                                            Fragment fr = new HomeFragment2();
                                            Bundle args = new Bundle();
                                            args.putSerializable("keyReviewBundle", child.get(pos));
                                            args.putString("isRebook","1");
                                            args.putString("isReverse","1");
                                            fr.setArguments(args);
                                            if (mContext instanceof FragmentActivity) {
                                                ((FragmentActivity) mContext).getSupportFragmentManager()
                                                        .beginTransaction()
                                                        .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                                        .add(android.R.id.content, fr, null).addToBackStack(null).commit();
                                            }
                                            dialog.dismiss();

                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                }).show();

                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).show();



    }





    /**
     * Asks for a new pickup date and time through PickupDateTime, writes them into the row's
     * booking and sends it with SaveBooking. The context is cast to FragmentActivity without a
     * check, so any other context throws ClassCastException here.
     */
    private void ShowDialogRebook2(final int pos, int BookingType) {

        final ArrayList<BookingDetailsModel> child = childtems.get(0);
        PickupDateTime timer = new PickupDateTime();
        timer.setOnSetResultListener(new OnSetResult() {
            @Override
            public void setResult(Intent intent) {
                // The picker hands back its choice as the "date" and "time" string extras of the
                // Intent.
                String date = intent.getStringExtra("date");
                String time = intent.getStringExtra("time");
                // The booking object in the adapter's own list is changed in place, so the row
                // shows the new date and time on its next redraw whatever the server replies.
                child.get(pos).setPickUpDate(date);
                child.get(pos).setPickUpTime(time);
                // The save runs off the main thread. Storing the booking locally and reporting
                // failure happen in SaveBooking.onPostExecute.
                new SaveBooking().execute(child.get(pos));
                HomeFragment.isHomeVissibel=false;
            }
        });
        timer.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
    }

    /**
     * Opens JobTracking for the row's booking over the content area. The back stack entry lets the
     * back button remove it and show the list again.
     */
    private void ShowJobTracking(int pos, int BookingType) {
        final ArrayList<BookingDetailsModel> child = childtems.get(0);

        HomeFragment.isHomeVissibel=false;
        Fragment fr = new JobTracking();
        Bundle args = new Bundle();
        args.putSerializable("keyReviewBundle", child.get(pos));
        fr.setArguments(args);
        if (mContext instanceof FragmentActivity) {
            ((FragmentActivity) mContext).getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                    .add(android.R.id.content, fr, null).addToBackStack(null).commit();
        }

    }

    /**
     * Asks for confirmation and, on "Yes", starts a status task. The nested array gives
     * doInBackground one entry, {action, reference}, which it reads as params[0]. "No" just closes
     * the dialog.
     */
    private void CancelBooking(final String ref) {
        new AlertDialog.Builder(mContext)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to cancel this booking??")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A new task object is made on each confirmation because an AsyncTask can
                        // run only once.
                        new BookingStatusChangeTask().execute(new String[][]{{BookingStatusChangeTask.TASK_CANCEL, ref}});
                    }
                })
                .setNegativeButton("No", null).show();
    }

    /**
     * Same flow as CancelBooking, but the delete action only removes the booking from the local
     * database and makes no server call.
     */
    private void DeleteBooking(final String ref) {
        new AlertDialog.Builder(mContext)
                .setTitle("Confirm")
                .setMessage("Are you sure you want to delete this booking??")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new BookingStatusChangeTask().execute(new String[][]{{BookingStatusChangeTask.TASK_DELETE, ref}});
                    }
                })
                .setNegativeButton("No", null).show();
    }

    /**
     * Long-press menu for history rows. The choice index maps to arr: 0 view, 1 delete, 2
     * favourite, 3 book again.
     */
    private void ShowDialogHistory(final int pos) {
        final ArrayList<BookingDetailsModel> child = childtems.get(0);
        // The reference is read once, when the menu opens, and the delete confirmation below uses
        // that value.
        final String ref = child.get(pos).getRefrenceNo();
        String[] arr = {"View Booking", "Delete Booking", "Add To Favourites", "Book Again"};

        new AlertDialog.Builder(mContext).setTitle("Booking View").setItems(arr,
                new DialogInterface.OnClickListener() {
                    @RequiresApi(api = 11)
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Opens ReviewBooking in read-only mode through the "keyReviewOnly"
                            // flag.
                            case 0://View Booking
                                ReviewBooking fr = new ReviewBooking();
                                Bundle args = new Bundle();
                                args.putBoolean("keyReviewOnly", true);
                                args.putSerializable("keyReviewBundle", child.get(pos));
                                fr.setArguments(args);
                                if (mContext instanceof FragmentActivity) {
                                    ((FragmentActivity) mContext)
                                            .getSupportFragmentManager()
                                            .beginTransaction()
                                            .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                            .add(android.R.id.content, fr, null).addToBackStack(null).commit();
                                }
                                break;
                            case 1://delete Booking
                                // A second confirmation, the same as in DeleteBooking, so one tap
                                // in the menu cannot delete the booking.
                                new AlertDialog.Builder(mContext).setTitle("Confirm").setMessage("Are you sure you want to delete this booking??").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        new BookingStatusChangeTask().execute(new String[][]{{BookingStatusChangeTask.TASK_DELETE, ref}});
                                    }
                                }).setNegativeButton("No", null).show();

                                break;
                            case 2://Add TO fav
                                BookingDetailsModel fav = child.get(pos);
                                // insertFavourites takes a long list of positional string
                                // arguments, so each value must sit at the slot the method
                                // expects. A swap between two string slots still compiles and
                                // stores the wrong field. The empty strings and "Waiting" fill
                                // slots that this booking has no value for.
                                new DatabaseOperations(new DatabaseHelper(mContext)).insertFavourites(
                                        fav.getRefrenceNo(), "",
                                        "", "", "",
                                        "" + fav.getJournyType(),
                                        fav.getFromAddressDoorNO(),
                                        fav.gettoAddressDoorNO(),
                                        fav.getFromAddressFlightNo(),
                                        fav.getFromAddressCommingFrom(),
                                        fav.getFromAddress(),
                                        fav.gettoAddress(),
                                        fav.getCusomerName(),
                                        fav.getCusomerMobile(),
                                        fav.getCusomerPhone(),
                                        fav.getCar(),
                                        "", "Waiting",
                                        fav.getOneWayFare(),
                                        fav.getReturnFare(),
                                        fav.getFromAddressType(),
                                        fav.gettoAddressType(),
                                        fav.getDropLat(),
                                        fav.getDropLon(),
                                        fav.getPickupLat(),
                                        fav.getPickupLon(),
                                        fav.getViaPoints(),
                                        "");
                                Toast.makeText(mContext, "Booking added to favourites", Toast.LENGTH_SHORT).show();
                                break;
                            case 3://book Again
                                boolean isSpecialApp;
                                isSpecialApp = "mycar"
                                        .equals("hydeparkcars")
                                        || "mycar"
                                        .equals("churchillcars")
                                        || "mycar"
                                        .equals("manorcar")
                                        || "mycar"
                                        .equals("soniccars")
                                        || "mycar"
                                        .equals("atlascars");

                                if (isSpecialApp) {

                                    String[] arr = new String[2];
                                    arr[0] = "Same Booking";
                                    arr[1] = "Reverse Booking";

                                    new AlertDialog.Builder(mContext).setTitle("Booking View").setItems(arr,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Made from the row's booking each time a choice is
                                                    // picked, then given a fresh pickup time before it
                                                    // is handed to ReviewBooking.
                                                    final BookingDetailsModel again = new BookingDetailsModel(child.get(pos));

                                                    Fragment bookAgain = new ReviewBooking();
                                                    Bundle argsAgain = new Bundle();
                                                    switch (which) {
                                                        case 0://same location
                                                            // Return date and time are blanked so the new
                                                            // booking has no return leg.
                                                            again.setReturnTime("");
                                                            again.setReturnDate("");
                                                            // Pickup is set to fifteen minutes after now. At
                                                            // 14:50 it becomes 15:05, and at 23:50 Calendar.add
                                                            // rolls it to 00:05 on the next day, so the date
                                                            // string moves on as well.
                                                            Calendar timeNow = Calendar.getInstance();
                                                            timeNow.add(Calendar.MINUTE, 15);
                                                            again.setPickUpDate(CommonVariables.getFormattedDate(timeNow, 2));
                                                            again.setPickUpTime(CommonVariables.getFormattedDate(timeNow, 1));
                                                            again.setStatus("Waiting");
                                                            argsAgain.putSerializable("keyReviewBundle", again);
                                                            argsAgain.putBoolean("keyReviewOnly", false);
                                                            argsAgain.putBoolean("AgainBooking", true);

                                                            // The named back stack entry "homeStack" lets other
                                                            // code pop back to this point by name.
                                                            bookAgain.setArguments(argsAgain);
                                                            if (mContext instanceof FragmentActivity) {
                                                                ((FragmentActivity) mContext)
                                                                        .getSupportFragmentManager()
                                                                        .beginTransaction()
                                                                        .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                                                        .add(android.R.id.content, bookAgain, null).addToBackStack("homeStack").commit();
                                                            }
                                                            break;
                                                        case 1://Reverse Booking
                                                            // Same as the same-location case plus the
                                                            // "ReverseBooking" flag, which leaves it to
                                                            // ReviewBooking to swap the journey ends.
                                                            argsAgain.putBoolean("ReverseBooking", true);
                                                            argsAgain.putBoolean("AgainBooking", true);
                                                            again.setReturnTime("");
                                                            again.setReturnDate("");
                                                            Calendar timeNow1 = Calendar.getInstance();
                                                            timeNow1.add(Calendar.MINUTE, 15);
                                                            again.setPickUpDate(CommonVariables.getFormattedDate(timeNow1, 2));
                                                            again.setPickUpTime(CommonVariables.getFormattedDate(timeNow1, 1));
                                                            again.setStatus("Waiting");
                                                            argsAgain.putSerializable("keyReviewBundle", again);
                                                            argsAgain.putBoolean("keyReviewOnly", false);

                                                            bookAgain.setArguments(argsAgain);
                                                            if (mContext instanceof FragmentActivity) {
                                                                ((FragmentActivity) mContext)
                                                                        .getSupportFragmentManager()
                                                                        .beginTransaction()
                                                                        .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                                                        .add(android.R.id.content, bookAgain, null).addToBackStack("homeStack").commit();
                                                            }
                                                            break;
                                                    }
                                                }
                                            }).show();


                                } else {

                                    // Map-based path: pickup, drop and via points are rebuilt as
                                    // AddressModel objects and handed to HomeFragment.
                                    // Double.parseDouble throws NumberFormatException for a
                                    // non-numeric coordinate string and NullPointerException for
                                    // null, and nothing here catches either.
                                    final BookingDetailsModel again = new BookingDetailsModel(child.get(pos));
                                    TempBooking = again;
                                    // The drop point comes from the stored drop coordinates and
                                    // address text, with its stored address type.
                                    Address loc = new Address(Locale.UK);
                                    loc.setLatitude(Double.parseDouble(again.getDropLat()));
                                    loc.setLongitude(Double.parseDouble(again.getDropLon()));
                                    loc.setAddressLine(0, again.gettoAddress());
                                    AddressModel mTo = new AddressModel(loc, again.gettoAddressType());
                                    // A new Address is made for the pickup instead of changing the
                                    // drop one, so the two models are not built on one shared
                                    // object.
                                    loc = new Address(Locale.UK);
                                    loc.setLatitude(Double.parseDouble(again.getPickupLat()));
                                    loc.setLongitude(Double.parseDouble(again.getPickupLon()));
                                    loc.setAddressLine(0, again.getFromAddress());
                                    AddressModel mFrom = new AddressModel(loc, again.getFromAddressType());
                                    Address address = new Address(Locale.UK);
                                    ArrayList<AddressModel> addModelList = null;
                                    // Each via point text is geocoded in turn. A place that the
                                    // Geocoder cannot resolve gives null, which is still wrapped
                                    // in an AddressModel with type "Address".
                                    if (again.getViaPoints().size() > 0) {
                                        ArrayList<String> viaPlaces = again.getViaPoints();
                                        ArrayList<Address> viaAddresses = new ArrayList<Address>();
                                        addModelList = new ArrayList<AddressModel>();
                                        for (int i = 0; i < viaPlaces.size(); i++) {
                                            address = getLocationFromAddress(viaPlaces.get(i));
                                            addModelList.add(new AddressModel(address, "Address"));
                                        }
                                    }

                                    Bundle bun = new Bundle();
                                    Fragment fr2 = new HomeFragment();
                                    bun.putParcelable("frommodel", mFrom);
                                    bun.putParcelable("tomodel", mTo);
                                    // The key is always written, with null when there are no via
                                    // points, so HomeFragment finds "viamodellist" either way.
                                    if (addModelList != null) {
                                        bun.putParcelableArrayList("viamodellist", addModelList);
                                    } else {
                                        bun.putParcelableArrayList("viamodellist", null);
                                    }
                                    bun.putBoolean("again", true);
                                    // Unlike the other paths, this replaces the fragment in
                                    // content_frame under the tag "current" and adds no back stack
                                    // entry, so back does not return to the list. The context must
                                    // be a MainActivityNew or the cast throws.
                                    fr2.setArguments(bun);

                                    ((MainActivityNew) mContext).getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.content_frame, fr2, "current").commit();

                                    break;
                                }


                        }
                    }
                }).show();
    }

    /**
     * Row count is the size of the first inner list, matching the index getView uses.
     */
    @Override
    public int getCount() {
        return childtems.get(0).size();
    }

    @Override
    public Object getItem(int position) {
        return childtems.get(position);
    }

    /**
     * Every row reports id 0. With hasStableIds returning false, the list does not use ids to keep
     * track of rows.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses convertView when the list passes one in. Inflation and font setup run only for new
     * views, while every text, colour, visibility and listener is set again on each call because a
     * recycled view still holds its previous row's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArrayList<BookingDetailsModel> child = childtems.get(0);


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.main_booking_child, parent,
                    false);
            // One player is created, when the first row view is inflated, and kept in mplay.
            if (mplay == null)
                mplay = MediaPlayer.create(mContext, R.raw.messagetune);
            // Fonts are set only at inflation because a recycled view keeps them.
            CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_Address), CommonVariables.FontType.Bold);
            CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_drop), CommonVariables.FontType.Bold);
            CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_Time), CommonVariables.FontType.Bold);
            CommonVariables.setFont(mContext, convertView.findViewById(R.id.C_Status), CommonVariables.FontType.Bold);

        }


        // Indexes 0 and 1 of each returned array are read, for the main line and the sub line, so
        // getFilteredAddress must return at least two entries.
        String[] Pick_Address = HomeFragment2.getFilteredAddress(child.get(position).getFromAddress());
        String[] Drop_Address = HomeFragment2.getFilteredAddress(child.get(position).gettoAddress());
        ((TextView) convertView.findViewById(R.id.C_Address)).setText(Pick_Address[0]);
        ((TextView) convertView.findViewById(R.id.Sub_Address)).setText(Pick_Address[1]);

        TextView Car_Name = (TextView) convertView.findViewById(R.id.carName);
        ImageView CarImg = (ImageView) convertView.findViewById(R.id.car_img);

        // The check is case-sensitive. "SALOON CAR" becomes "SALOON", which then matches "Saloon"
        // below through equalsIgnoreCase, while "Saloon car" is shown unchanged and falls through
        // to the executive icon.
        if (child.get(position).getCar().contains("CAR")) {
            Car_Name.setText(child.get(position).getCar().replace(" CAR", ""));
        } else {
            Car_Name.setText(child.get(position).getCar());
        }

        // The icon comes from the shown name. Saloon, Estate and the MPV group have their own
        // icons, and any other name gets the executive icon.
        if (mContext.getResources() != null) {
            if (Car_Name.getText().toString().equalsIgnoreCase("Saloon")) {
                CarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bc_saloon_s));
            } else if (Car_Name.getText().toString().equalsIgnoreCase("Estate")) {
                CarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bc_estate_s));
            } else if (Car_Name.getText().toString().equalsIgnoreCase("MPV") || Car_Name.getText().toString().equalsIgnoreCase("6 Seater") || Car_Name.getText().toString().equalsIgnoreCase("7 Seater") || Car_Name.getText().toString().equalsIgnoreCase("8 Seater")) {
                CarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bc_mpv_s));
            } else {
                CarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bc_executive_s));
            }
        }

        // Both states are set on every bind so a recycled view from another mode never keeps the
        // wrong visibility.
        if (ShowWhat == HISTORY) {
            ((TextView) convertView.findViewById(R.id.C_rebook)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) convertView.findViewById(R.id.C_rebook)).setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(R.id.C_drop)).setText(Drop_Address[0]);
        ((TextView) convertView.findViewById(R.id.fare_txt)).setText("\u00a3 " + child.get(position).getOneWayFare());
        ((TextView) convertView.findViewById(R.id.Sub_Address_drop)).setText(Drop_Address[1]);
        ((TextView) convertView.findViewById(R.id.C_Time)).setText(child.get(position).getPickUpDate() + " "
                + child.get(position).getPickUpTime());
        ((TextView) convertView.findViewById(R.id.C_Status)).setText(child.get(position).getStatus());

        // The raw "Waiting" status is shown as "Confirming...". The colour choice below still
        // works on the stored status, not on the shown text.
        if (child.get(position).getStatus().equalsIgnoreCase("Waiting")) {
            ((TextView) convertView.findViewById(R.id.C_Status)).setText("Confirming...");
        }

        // Colour by lower-cased status: confirmed or completed is green, onroute yellow, cancelled
        // red and arrived pink.
        if (child.get(position).getStatus().toLowerCase().equals("confirmed") || child.get(position).getStatus().toLowerCase().equals("completed")) {
            ((TextView) convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext, R.color.Green_textcolor));
        } else if (child.get(position).getStatus().toLowerCase().equals("onroute")) {
            ((TextView) convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext, R.color.Yellow_textcolor));
        } else if (child.get(position).getStatus().toLowerCase().equals("cancelled")) {
            ((TextView) convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext, R.color.red_textcolor));
        } else if (child.get(position).getStatus().toLowerCase().equals("arrived")) {
            ((TextView) convertView.findViewById(R.id.C_Status)).setTextColor(ContextCompat.getColor(mContext, R.color.pink_textcolor));
        }

        // In active mode the current miles string is saved under the booking reference only while
        // the stored value for that reference is the empty string, so the first distance saved is
        // kept and later ones do not overwrite it.
        if (ShowWhat == ACTIVE) {
            if (DirectionsJSONParser.milesString != null && !DirectionsJSONParser.milesString.equals(""))
                if (sharedPrefrenceHelper.getVal(child.get(position).getRefrenceNo()).equals(""))
                    sharedPrefrenceHelper.putVal(child.get(position).getRefrenceNo(), DirectionsJSONParser.milesString);
        }

        ((TextView) convertView.findViewById(R.id.C_refNO)).setText("Ref : " + child.get(position).getRefrenceNo());


        // The listener is replaced on each bind, and it captures this call's position, so a
        // recycled view acts on its current row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShowWhat == ACTIVE) {
                    ShowJobTracking(position, ShowWhat);
                } else if (ShowWhat == HISTORY) {
                    DeleteBooking(child.get(position).getRefrenceNo());
                }
            }
        });

        ((TextView) convertView.findViewById(R.id.C_rebook)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rebook link is visible only in HISTORY mode, so this path starts from
                // history rows.
                ShowDialogRebook2(position, ShowWhat);
            }
        });

        // Returning true consumes the long press, so the tap listener does not also fire when the
        // finger lifts.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ShowWhat == ACTIVE) {
                    CancelBooking(child.get(position).getRefrenceNo());
                } else if (ShowWhat == HISTORY) {
                    ShowDialogHistory(position);
                }

                return true;
            }
        });


        return convertView;
    }


    /**
     * Returns the first of up to five matches for the text, or null when there is no match or when
     * the lookup throws IOException, because location is still null then. A null strAddress makes
     * getFromLocationName throw IllegalArgumentException, which is not caught.
     */
    public Address getLocationFromAddress(String strAddress) {

        Geocoder coder = new Geocoder(mContext);
        List<Address> address;
        Address location = null;

        try {
            // May throw an IOException
            address = coder.getFromLocationName(strAddress, 5);
            // Both null and an empty result list count as no match.
            if (address == null || address.isEmpty()) {
                return null;
            }


            location = address.get(0);
            location.getLatitude();
            location.getLongitude();

        } catch (IOException ex) {

            ex.printStackTrace();
        }

        return location;
    }

    /**
     * Called on the main thread after each status task, whether the action succeeded or not, so
     * the owner can reload its bookings.
     */
    public interface RefreshDelegate {
        void update();
    }

    /**
     * To update booking status
     */

    private class BookingStatusChangeTask extends AsyncTask<String[], Void, Void> {

        /**
         * Action tags passed as the first element of the task's parameter array. doInBackground
         * compares them with equals, so any other value does nothing.
         */
        public static final String TASK_CANCEL = "CANCEL";
        public static final String TASK_DELETE = "DELETE";

        /**
         * Appended after the client id and the reference to build the uniqueValue property. For
         * client id 12 and reference "A100", that property is "12A100" followed by this key.
         */
        private static final String HASH_KEY = "YOUR_HASH_KEY";
        private static final String RESPONSE_SUCCESS = "success";
        private String METHOD_NAME = "CancelBookingApp";

        /**
         * Stays null if building or showing the dialog threw, which onPostExecute checks before
         * dismissing.
         */
        private ProgressDialog mProgressDialog;

        /**
         * Runs on the main thread before doInBackground. The same "Cancelling" title is shown for
         * both cancel and delete.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setTitle("Cancelling");
                mProgressDialog.setMessage("Please Wait...");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the main thread after every run, whatever the outcome, so the dialog is always
         * closed and the owner always asked to refresh.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (mDelegate != null) {
                mDelegate.update();
            }
        }

        /**
         * Only params[0] is read: task[0] is the action tag and task[1] the booking reference.
         */
        @Override
        protected Void doInBackground(String[]... params) {
            String[] task = params[0];


            boolean isSpecialApp = "mycar"
                    .equals("hydeparkcars")
                    || "mycar"
                    .equals("churchillcars")
                    || "mycar"
                    .equals("manorcar")
                    || "mycar"
                    .equals("soniccars")
                    || "mycar"
                    .equals("atlascars")
                    || "mycar"
                    .equals("simplycabs");

            if (isSpecialApp) {

                METHOD_NAME = "CancelBookingApp";
            }


            // A null task array skips all work, and the result is still handled in onPostExecute.
            if (task != null) {
                DatabaseOperations dbOp = new DatabaseOperations(
                        new DatabaseHelper(mContext));
                // Delete touches only the local database, with no server call.
                if (task[0].equals(TASK_DELETE)) {

                    dbOp.DeleteBooking(task[1]);

                } else if (task[0].equals(TASK_CANCEL)) {

                    // Cancel sends the request to the server first and marks the local booking
                    // "Cancelled" only when the reply equals "success", case ignored.
                    try {
                        String response;

                        if (isSpecialApp) {

                            response = new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("refNo", task[1], PropertyInfo.STRING_CLASS)
                                    .addProperty("uniqueValue", CommonVariables.localid + task[1] + HASH_KEY, PropertyInfo.STRING_CLASS)
                                    .addProperty("postedFrom", "android", PropertyInfo.STRING_CLASS)
                                    .getResponse();
                        } else {
                            response = new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("refNo", task[1], PropertyInfo.STRING_CLASS)
                                    .addProperty("uniqueValue", CommonVariables.localid + task[1] + HASH_KEY, PropertyInfo.STRING_CLASS)
                                    .addProperty("postedFrom", "android", PropertyInfo.STRING_CLASS)
                                    .getResponse();
                        }


                        // A null reply or any other text is treated as a refusal and only shows
                        // the failure toast.
                        if (response != null && response.equalsIgnoreCase(RESPONSE_SUCCESS)) {
                            try {
                                // If the local update throws after the server accepted the cancel,
                                // the user still sees the failure toast.
                                dbOp.UpdateBookingStatus("Cancelled", task[1]);
                            } catch (Exception e) {
                                ((FragmentActivity) mContext).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                mContext,
                                                "Unable to cancel booking now, try again later.",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } else {
                            // Toasts are posted through runOnUiThread because this code runs on
                            // the background thread.
                            try {
                                ((FragmentActivity) mContext).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(
                                                mContext,
                                                "Unable to cancel booking now, try again later.",
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (IOException | XmlPullParserException | NullPointerException e) {
                        // Network, XML parse and null pointer failures during the call all end in
                        // the same toast.
                        e.printStackTrace();
                        ((FragmentActivity) mContext).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(
                                        mContext,
                                        "Unable to cancel booking now, try again later.",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }
            }
            // The task produces no value. Its only outputs are the database changes and toasts
            // above, and the refresh in onPostExecute.
            return null;
        }
    }


    /**
     * Inner, non-static class so it can use the adapter's context. The result model passes the
     * sent booking and the server reply from the background thread to onPostExecute.
     */
    public class SaveBooking extends AsyncTask<BookingDetailsModel, Void, BookingResultModel> {
        private static final String METHOD_NAME = "SaveBookingAndPaymentVerification";
        private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";

        /**
         * Stays null if creating or showing it threw, and each dismiss below checks for that.
         */
        private ProgressDialog mDialog;

        /**
         * Unlike the status task, this dialog is not made non-cancelable, so the user can close it
         * before the save finishes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = new ProgressDialog(mContext);
                mDialog.setTitle("Saving Booking");
                mDialog.setMessage("Please Wait");
                mDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A non-empty reply string counts as success and is stored as the reference number of the
         * new local booking, with status "Waiting". A null model, a null reply or an empty reply
         * all show the connection toast.
         */
        @Override
        protected void onPostExecute(BookingResultModel result) {
            super.onPostExecute(result);
            try {
                if (result != null && result.result != null && !result.result.isEmpty()) {


                    DatabaseOperations mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(mContext));
                    // Positional arguments must follow insertBooking's parameter order exactly.
                    // The local row keeps the model's return date, time and fare even though the
                    // request sent a fixed return fare.
                    mDatabaseOperations.insertBooking(
                            result.result,
                            result.model.getPickUpDate(),
                            result.model.getPickUpTime(),
                            result.model.getReturnDate(),
                            result.model.getReturnTime(), ""
                                    + result.model.getJournyType(),
                            result.model.getFromAddressDoorNO(),
                            result.model.gettoAddressDoorNO(),
                            result.model.getFromAddressFlightNo(),
                            result.model.getFromAddressCommingFrom(),
                            result.model.getFromAddress(),
                            result.model.gettoAddress(),
                            result.model.getCusomerName(),
                            result.model.getCusomerMobile(),
                            result.model.getCusomerPhone(),
                            result.model.getCar(),
                            result.model.getPaymentType(),
                            "Waiting",
                            result.model.getOneWayFare(),
                            result.model.getReturnFare(),
                            result.model.getFromAddressType(),
                            result.model.gettoAddressType(),
                            result.model.getDropLat(),
                            result.model.getDropLon(),
                            result.model.getPickupLat(),
                            result.model.getPickupLon(),
                            result.model.getViaPoints(),
                            result.model.getTransactionId(),
                            result.model.getPassengers(),
                            result.model.getluggages(),
                            result.model.getHandluggages()
                    );


                    if (mDialog != null) mDialog.dismiss();
                    // The selected position shared through HomeFragment is reset to 0 after a
                    // successful save.
                    HomeFragment.selectedPos = 0;
                } else {
                    if (mDialog != null) mDialog.dismiss();
                    Toast.makeText(mContext, "Unable to connect to server, Please check back again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception from the local insert lands here, so the dialog still closes, but
                // no toast is shown.
                if (mDialog != null) mDialog.dismiss();
                e.printStackTrace();
            }
        }

        /**
         * Returns null when no booking is passed. Otherwise it returns a model whose result stays
         * null if the call throws IOException or XmlPullParserException. Other exceptions, such as
         * a null payment type, are not caught here.
         */
        @Override
        protected BookingResultModel doInBackground(BookingDetailsModel... params) {
            BookingResultModel resultModel = null;

            if (params != null && params.length > 0) {

                // Settings are read only to supply the account id for account payments.
                SharedPrefrenceHelper Prefrence = new SharedPrefrenceHelper(mContext);
                SettingsModel userSettings = Prefrence.getSettingModel();


                BookingDetailsModel model = params[0];
                resultModel = new BookingResultModel();
                resultModel.model = model;
                try {

                    // Some properties are fixed whatever the model holds: journeyType "1",
                    // returnFareRate "0.0", empty door numbers and an empty transactionId.
                    // accountId uses the saved account web id only when the payment type equals
                    // "Account" exactly, case-sensitive. For example "Account" sends the stored
                    // id, while "Cash" or "account" sends 0.
                    String response = new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
                            .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                            .addProperty("pickupDate", model.getPickUpDate(), PropertyInfo.STRING_CLASS)
                            .addProperty("pickupTime", model.getPickUpTime(), PropertyInfo.STRING_CLASS)
                            .addProperty("returnDate", model.getReturnDate(), PropertyInfo.STRING_CLASS)
                            .addProperty("returnTime", model.getReturnTime(), PropertyInfo.STRING_CLASS)
                            .addProperty("fromAddress", model.getFromAddress(), PropertyInfo.STRING_CLASS)
                            .addProperty("toAddress", model.gettoAddress(), PropertyInfo.STRING_CLASS)
                            .addProperty("customerName", model.getCusomerName(), PropertyInfo.STRING_CLASS)
                            .addProperty("customerPhoneNo", model.getCusomerPhone(), PropertyInfo.STRING_CLASS)
                            .addProperty("customerMobileNo", model.getCusomerMobile(), PropertyInfo.STRING_CLASS)
                            .addProperty("customerEmail", model.getCusomerEmail(), PropertyInfo.STRING_CLASS)
                            .addProperty("vehicleName", model.getCar(), PropertyInfo.STRING_CLASS)
                            .addProperty("PaymentType", model.getPaymentType(), PropertyInfo.STRING_CLASS)
                            .addProperty("specialInstruction", model.getSpecialNotes(), PropertyInfo.STRING_CLASS)
                            .addProperty("journeyType", "1", PropertyInfo.INTEGER_CLASS)
                            .addProperty("fareRate", model.getOneWayFare(), PropertyInfo.STRING_CLASS)
                            .addProperty("returnFareRate", "0.0", PropertyInfo.STRING_CLASS)
                            .addProperty("fromDoorNo", "", PropertyInfo.STRING_CLASS)
                            .addProperty("fromComing", model.getFromAddressCommingFrom(), PropertyInfo.STRING_CLASS)
                            .addProperty("toDoorNo", "", PropertyInfo.STRING_CLASS)
                            .addProperty("viaAddress", model.getViaAddString(), PropertyInfo.STRING_CLASS)
                            .addProperty("accountType", model.getPaymentType(), PropertyInfo.STRING_CLASS)
                            .addProperty("accountId", model.getPaymentType().equals("Account") ? userSettings.getAccountWebID() : 0, PropertyInfo.INTEGER_CLASS)
                            .addProperty("fromLocType", model.getFromAddressType(), PropertyInfo.STRING_CLASS)
                            .addProperty("toLocType", model.gettoAddressType(), PropertyInfo.STRING_CLASS)
                            .addProperty("transactionId", "", PropertyInfo.STRING_CLASS)
                            .addProperty("hashKey", HASHKEY_VALUE, PropertyInfo.STRING_CLASS)
                            .getResponse();


                    // The raw reply text is kept as it is. onPostExecute decides success by
                    // whether this string is non-empty.
                    resultModel.result = response;
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }


            }


            return resultModel;
        }
    }






    /**
     * Pairs the booking that was sent with the server's reply. The private fields are still
     * reachable from the enclosing class, which is where SaveBooking reads and writes them.
     */
    public static class BookingResultModel {
        private BookingDetailsModel model;
        private String result;
    }

}
