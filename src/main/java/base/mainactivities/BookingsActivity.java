/*
 * Shows the user's bookings from the local database in two tabs, active and history, and keeps the
 * active ones in step with a remote SOAP service. When the fragment's view is created it posts
 * itself as a Runnable on the main thread; each run reloads the list and starts a background pass
 * that asks the service for each active booking's status and fare, writes any change back to the
 * database, and then posts a list reload to the main thread. A status change plays a tune, and if
 * the app is not in the foreground, a notification is shown through ForegroundCheckTask and
 * NotificationBuilder. The worker threads and the main thread share the status, refNo,
 * IsStatusChanged and fare-tracking fields. The refresh button runs the same pass behind a
 * progress dialog.
 */
package base.mainactivities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.CommonVariables;
import base.adapters.MainBookingsAdapter;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.mycar.R;
import com.support.parser.SoapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Implements Runnable so the fragment itself can be posted to a Handler as the 15-second polling
 * step, and OnClickListener so one onClick handles the menu button, both tabs and the refresh
 * button.
 */
public class BookingsActivity extends Fragment implements View.OnClickListener,Runnable {

    /**
     * Static, so it is shared by every instance. It is assigned in onCreateView, and all three
     * update passes send it as the SOAP method name.
     */
    private static String METHOD_NAME = null;
    private ListView expandableList;
    private MainBookingsAdapter mAdapter;
    private DatabaseOperations mDatabaseOperations;
    /**
     * Selects the tab: 0 loads active bookings and 1 loads history. The tab clicks set it. It is
     * read by refresh, onPause and the adapter it is handed to.
     */
    public int showWhat=0;
    TextView hisTab,curr;
    LinearLayout rootView;
	/**
	 * Set true before the first post in onCreateView and cleared in onDestroy. run only
	 * reschedules itself while this is true.
	 */
	private boolean isRunning;
    TextView notfound;
    /**
     * The status of the last booking whose status changed in a pass. NotificationBuilder reads it
     * together with refNo, so only the last change found in a pass is named in the notification.
     */
    String status;
    /**
     * Reset to false at the start of each pass and set when any booking's remote status differs
     * from its stored status.
     */
    boolean IsStatusChanged = false;
    String refNo;
    Context mContext;
    String Appname;

    /**
     * fares_updated is non-null only while a pass has written a new fare. Each pass ends by
     * clearing it and the two fields beside it, together with fares_changed.
     */
    private String fares_updated,refNo_updated,fares_old;

    /**
     * Once one booking's fare has been written in a pass, this stays true and later fare
     * differences in the same pass are not written. They are picked up on a following pass after
     * the reset.
     */
    private boolean fares_changed;
    SettingsModel Mmodel;
    /**
     * Created once per view creation and started whenever a pass finds a status change.
     */
    MediaPlayer mplay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.bookings_activity, container, false);
        rootView = (LinearLayout)ret.findViewById(R.id.rootLyt);
        // The settings are read from shared preferences once per view creation. Only their name is
        // used, as an argument to the active-bookings query.
        Mmodel = new SharedPrefrenceHelper(getActivity()).getSettingModel();
        // The application context is kept so that the notification, the media player and the
        // foreground check never need the hosting activity to still be attached.
        this.mContext=getActivity().getApplicationContext();
        mplay = MediaPlayer.create(getActivity(),R.raw.messagetune);
        hisTab=(TextView)ret.findViewById(R.id.HistoryTab);
        notfound = (TextView)ret.findViewById(R.id.notfound);
        // The method name is set here, so update passes depend on onCreateView having run first.
        METHOD_NAME = "GetStatusWithPrice";

        try {

            Appname=getString(R.string.app_name);
            ret.findViewById(R.id.menu_btn).setOnClickListener(this);
            ret.findViewById(R.id.btnRefresh).setOnClickListener(this);
            ret.findViewById(R.id.currTab).setOnClickListener(this);
            ret.findViewById(R.id.HistoryTab).setOnClickListener(this);
            // The database wrapper is created here, and every refresh and update pass reads or
            // writes through it.
            mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));

            // isRunning must be true before the first post, or run would refresh once and never
            // reschedule itself.
            isRunning=true;
            // The call is posted instead of made directly, so run executes after onCreateView has
            // returned and getView() gives the inflated layout.
            new Handler().post(this);
        } catch (Exception e) {
           e.printStackTrace();
        }

        return ret;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This shows on every activity creation, anchored to the root layout found in
        // onCreateView, to hint that a long press cancels a booking.
        Snackbar snackbar = Snackbar
                .make(rootView, "Long press on any booking to cancel", Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.app_border));
        snackbar.show();
    }

    /**
     * Rebuilds the list for the tab chosen by showWhat from the database only; no network call is
     * made. It is called from the tabs, from the adapter's delegate and from the posted end of
     * each update pass, always on the main thread.
     */
    private void refresh(View ret) {
        try {
            expandableList = (ListView)ret.findViewById(R.id.expandableListView1);
            // curr is first assigned here, so onPause and the tab handlers that colour it rely on
            // refresh having run at least once.
            curr=(TextView)ret.findViewById(R.id.currTab);

            // The adapter takes a list of groups. Here there is always exactly one group, holding
            // all the bookings of the chosen tab.
            ArrayList<ArrayList<BookingDetailsModel>> children = new ArrayList<ArrayList<BookingDetailsModel>>();
            ArrayList<BookingDetailsModel> bookings;
            if(showWhat==0)
            {
                bookings = mDatabaseOperations.getActiveBookings();
            }
            else
            {
                bookings = mDatabaseOperations.getHistoryBookings();
            }
            children.add(bookings);
            // When the group is empty, the list is hidden and the "not found" text is shown
            // instead. Both views are only toggled when they are not already in the target state.
            if(children.get(0).size()>0){
                if(expandableList.getVisibility() == View.GONE){
                    expandableList.setVisibility(View.VISIBLE);
                }
                if(notfound.getVisibility() == View.VISIBLE){
                    notfound.setVisibility(View.GONE);
                }

                // A new adapter is built on every refresh. Its delegate lets the adapter reload
                // the same tab by calling refresh(getView()) after it changes data.
                mAdapter = new MainBookingsAdapter(children, getActivity(), new MainBookingsAdapter.RefreshDelegate() {
                    @Override
                    public void update() {
                        refresh(getView());
                    }
                }, showWhat);
                expandableList.setAdapter(mAdapter);

            }else{
                if(expandableList.getVisibility() == View.VISIBLE){
                    expandableList.setVisibility(View.GONE);
                }

                if(notfound.getVisibility() == View.GONE){
                    notfound.setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns 1 when the booking time is later than exactly one day from now, and 0 otherwise,
     * including when parsing fails. For example, if it is now 09:00, a booking at 10:00 tomorrow
     * is after 09:00 tomorrow, so the result is 1, while 08:00 tomorrow gives 0.
     */
    private int DaysBetween(String BookingTime)
    {
        try {
            // The pattern comes from CommonVariables for key 2, with a US locale, so BookingTime
            // must match that pattern or parse throws and the method returns 0.
            SimpleDateFormat dateFormat = new SimpleDateFormat(CommonVariables.getDateFormat(2), Locale.US);
            Calendar bookdate = dateFormat.getCalendar();
            Date date = dateFormat.parse(BookingTime);
            bookdate.setTime(date);
            Calendar tom = Calendar.getInstance();
            // This is a moving 24-hour point from the current moment, not the start of the next
            // calendar day.
            tom.add(Calendar.DATE, 1);
            if(bookdate.after(tom)){
                return  1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * This pass handles plain-text replies: the text before the first comma, or the whole reply if
     * there is no comma, is taken as the status. It shows a progress dialog on the calling thread
     * and does the network work on a new thread.
     */
    private synchronized void updateStatus(final ArrayList<BookingDetailsModel> models)
    {
        try {
            // The Handler is bound to the calling thread's looper, which lets the worker post the
            // list reload back to that thread.
            final android.os.Handler mHandler=new android.os.Handler();
            final ProgressDialog mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage("Please Wait..");
            mDialog.setTitle("Updating Status");
            mDialog.show();
            new Thread(new Runnable() {
                @SuppressWarnings("unused")
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void run() {
                    try
                    {
                        // The flag is cleared at the start of every pass, so only changes found in
                        // this pass trigger the tune.
                        IsStatusChanged = false;
                        for(BookingDetailsModel model: models){
                            String response=new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("refNo", model.getRefrenceNo(), PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                                    .getResponse();
                            // Null or empty replies are skipped, and that booking keeps its stored
                            // status.
                            if (response != null && !response.isEmpty()) {
                                if(response.contains(",")){
                                    String[] ParseResponse=response.split(",");
                                    // Statuses are compared case-insensitively, but the reply's
                                    // own casing is what gets stored.
                                    if(!model.getStatus().toLowerCase().equals(ParseResponse[0].toLowerCase())){
                                        IsStatusChanged = true;
                                        status= ParseResponse[0].toLowerCase().toString();
                                        refNo=model.getRefrenceNo();
                                    }
                                    // The status is written even when it is unchanged, so the
                                    // stored casing follows the server's.
                                    mDatabaseOperations.UpdateBookingStatus(ParseResponse[0], model.getRefrenceNo());
                                }else {
                                    if(!model.getStatus().toLowerCase().equals(response.toLowerCase())){
                                        IsStatusChanged = true;
                                        status= response.toLowerCase().toString();
                                        refNo=model.getRefrenceNo();
                                    }
                                    mDatabaseOperations.UpdateBookingStatus(response, model.getRefrenceNo());
                                }
                            }
                        }
                        if(IsStatusChanged){
                            mplay.start();
                            // get() blocks this worker until the foreground check finishes. The
                            // notification is then shown from onPostExecute on the main thread
                            // when the app is in the background.
                            new ForegroundCheckTask().execute(mContext).get();
                        }

                        if(mHandler!=null){
                            mHandler.post(new Runnable() {
                                public void run() {
                                    try
                                    {
                                        refresh(getView());
                                        mDialog.dismiss();
                                    }catch(Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally{
                        // The finally block also dismisses the dialog, so it closes even when the
                        // loop throws before the reload is posted.
                        if(mDialog!=null)mDialog.dismiss();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the booking notification from refNo and status as last set by an update pass. For
     * example, refNo "A12" and status "arrived" give the text "Your booking A12 is arrived".
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void NotificationBuilder(){
        // Tapping the notification opens MainActivityNew in a new task with the extra
        // "bookingfrag" set to true.
        Intent mIntent=new Intent(mContext, MainActivityNew.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("bookingfrag",true);
        // With request code 0 and no flags, every call gets the same PendingIntent for this
        // target.
        PendingIntent pIntent=PendingIntent.getActivity(mContext, 0, mIntent, 0);
        Notification mNotification=new Notification.Builder(mContext)
                .setContentTitle(Appname).setContentText("Your booking "+refNo+" is "+status)
                .setSmallIcon(R.drawable.appicon)
                .setContentIntent(pIntent).setAutoCancel(true)
                .build();
        NotificationManager notificationManager=(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking. After it is posted, the notification with id 1 is cancelled.
        notificationManager.notify(0, mNotification);
        notificationManager.cancel(1);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The tab colours are repainted to match showWhat, but only while the fragment still has
        // an activity and resources.
        if(getActivity() != null && getResources() != null){
            if(showWhat==0){
                hisTab.setBackgroundColor(getResources().getColor(R.color.deactive));
                curr.setBackgroundColor(getResources().getColor(R.color.active));
            }else{
                hisTab.setBackgroundColor(getResources().getColor(R.color.active));
                curr.setBackgroundColor(getResources().getColor(R.color.deactive));
            }
        }
    }

    /**
     * This pass runs when the refresh button is pressed. It expects JSON replies holding
     * BookingStatus, Fares, DriverStatus and Listener. It updates each booking's status and
     * possibly one fare, then reloads the list behind a progress dialog. Replies that do not start
     * with "{" are ignored.
     */
    private synchronized void updateStatusWithPrice(final ArrayList<BookingDetailsModel> models)
    {
        try {
                final android.os.Handler mHandler=new android.os.Handler();
                final ProgressDialog mDialog = new ProgressDialog(getActivity());
                mDialog.setMessage("Please Wait..");
                mDialog.setTitle("Updating Status");
                mDialog.show();
                new Thread(new Runnable() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    public void run() {
                        try
                        {
                            IsStatusChanged = false;
                            for(BookingDetailsModel model: models){
                                // The journey type decides which fare column is written when the
                                // fare has changed.
                                int journyType = model.getJournyType();
                                String refNo_current=model.getRefrenceNo();
                                String response=new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
                                        .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                        .addProperty("refNo", model.getRefrenceNo(), PropertyInfo.STRING_CLASS)
                                        .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                                        .getResponse();
                                if (response != null && !response.isEmpty()) {

                                    if(response.startsWith("{")){
                                        JSONObject obj=new JSONObject(response);
                                        String BOOKING_STATUS="BookingStatus";
                                        String FARES="Fares";
                                        String DRIVER_STATUS="DriverStatus";
                                        String LISTENER="Listener";

                                        obj.length();
                                        // getString throws if any of the four keys is missing.
                                        // That exception leaves the loop, so the remaining
                                        // bookings are skipped for this pass.
                                        String mStatus = obj.getString(BOOKING_STATUS);
                                        List<String> listmessang=new ArrayList<String>();
                                        listmessang.add(obj.getString(BOOKING_STATUS));
                                        listmessang.add(obj.getString(FARES));
                                        listmessang.add(obj.getString(DRIVER_STATUS));
                                        listmessang.add(obj.getString(LISTENER));

                                        // A non-empty DriverStatus takes priority over
                                        // BookingStatus. Its first comma field is mapped:
                                        // "declined" becomes "Cancelled", and onroute, arrived and
                                        // completed become upper case. For example, "onroute,3"
                                        // gives "ONROUTE", and any other value is kept as sent.
                                        if(!listmessang.get(2).equals("")){
                                            String[] ParseResponse=listmessang.get(2).split(",");
                                            if(ParseResponse[0].toLowerCase().equals("declined")){
                                                ParseResponse[0] = "Cancelled";
                                            }else if(ParseResponse[0].toLowerCase().equals("onroute")){
                                                ParseResponse[0] = "ONROUTE";
                                            }else if(ParseResponse[0].toLowerCase().equals("arrived")){
                                                ParseResponse[0] = "ARRIVED";
                                            }else if(ParseResponse[0].toLowerCase().equals("completed")){
                                                ParseResponse[0] = "COMPLETED";
                                            }
                                            // The comparison with the stored status is
                                            // case-insensitive, so "ONROUTE" against a stored
                                            // "OnRoute" counts as no change.
                                            if(!model.getStatus().toLowerCase().equals(ParseResponse[0].toLowerCase())){
                                                IsStatusChanged = true;
                                                status= ParseResponse[0].toLowerCase().toString();
                                                refNo=model.getRefrenceNo();
                                            }
                                            mDatabaseOperations.UpdateBookingStatus(ParseResponse[0], refNo_current);
                                        }
                                        else {
                                            if(!model.getStatus().toLowerCase().equals(mStatus.toLowerCase())){
                                                IsStatusChanged = true;
                                                status= mStatus.toLowerCase().toString();
                                                refNo=model.getRefrenceNo();
                                            }
                                            mDatabaseOperations.UpdateBookingStatus(listmessang.get(0), refNo_current);
                                        }

                                        String fares_current = model.getOneWayFare();
                                        String fares_compare;
                                        // a trailing zero decimal digit on the fare is dropped before comparing
                                        int lastDigit = Integer.parseInt(listmessang.get(1).substring(listmessang.get(1).length()-1));

                                        // Only a trailing zero after a decimal point is removed,
                                        // and only one. For example, "12.50" becomes "12.5",
                                        // "12.00" becomes "12.0", "120" stays "120", and "12.55"
                                        // stays "12.55".
                                        if(lastDigit==0 && listmessang.get(1).contains(".")){
                                            fares_compare = listmessang.get(1).substring(0,listmessang.get(1).length()-1);
                                        }else{
                                            fares_compare = listmessang.get(1);
                                        }

                                        // The fares are compared as floats, so "12.5" and "12.50"
                                        // match. A stored fare that cannot be parsed as a float
                                        // throws and ends the pass.
                                        if(Float.parseFloat(fares_current) != Float.parseFloat(fares_compare)){
                                            if(!fares_changed) {
                                                fares_old = fares_current;
                                                fares_updated = fares_compare;
                                                refNo_updated = refNo_current;
                                                try {
                                                    // Journey type 1 writes the main fare column; any
                                                    // other type writes the return fare column.
                                                    if(journyType == 1){
                                                        mDatabaseOperations.UpdateBookingFares(fares_compare, refNo_current);
                                                    }else{
                                                        mDatabaseOperations.UpdateBookingReturnFares(fares_compare, refNo_current);
                                                    }
                                                    // The flag is set only after a successful write. If
                                                    // the write fails, it stays false, so a later
                                                    // booking in the same pass may still have its fare
                                                    // written.
                                                    fares_changed = true;
                                                }catch (Exception e){

                                                }

                                            }
                                        }
                                    }


                                }
                            }


                            // Checked once after the loop, so several changes in one pass still
                            // give one tune and at most one notification.
                            if(IsStatusChanged){
                                mplay.start();
                                new ForegroundCheckTask().execute(mContext).get();
                            }

                            // The posted runnable runs on the thread that called this method. From
                            // onClick that is the main thread, where refresh must run.
                            if(mHandler!=null){
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        try
                                        {
                                            refresh(getView());
                                            mDialog.dismiss();
                                            // The fare tracking is cleared only when a fare was
                                            // written, which lets the next pass write a fare
                                            // again.
                                            if(fares_updated!=null){
                                                fares_old = null;
                                                fares_updated = null;
                                                refNo_updated = null;
                                                fares_changed = false;
                                            }
                                        } catch(Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally{
                            if(mDialog!=null)mDialog.dismiss();
                            // The finally block also resets the fare tracking on the worker
                            // thread, so a pass that throws does not block fare writes on later
                            // passes.
                            if(fares_updated!=null){
                                fares_old = null;
                                fares_updated = null;
                                refNo_updated = null;
                                fares_changed = false;
                            }
                        }
                    }
                }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the silent pass started by run every 15 seconds. It parses replies like
     * updateStatusWithPrice, but it shows no dialog and has no after-loop check. Only a change
     * found through BookingStatus plays the tune and runs the foreground check, once for each
     * changed booking. A change found through DriverStatus updates the fields and the database
     * without a sound or notification.
     */
    private synchronized void updateStatusNoDialog(final ArrayList<BookingDetailsModel> models)
    {
        try {
            Log.e("ACTIVITY","Called");
            // Created on the thread calling this method, which is the main thread when called from
            // run, so the final reload is posted back there.
            final android.os.Handler mHandler=new android.os.Handler();
            new Thread(new Runnable() {
                public void run() {
                    try
                    {
                        IsStatusChanged = false;
                        for(BookingDetailsModel model: models){
                            int journyType = model.getJournyType();
                            String refNo_current=model.getRefrenceNo();
                            String response=new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                                    .addProperty("refNo", model.getRefrenceNo(), PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", "", PropertyInfo.STRING_CLASS)
                                    .getResponse();
                            if (response != null && !response.isEmpty()) {

                                if(response.startsWith("{")){
                                    JSONObject obj=new JSONObject(response);
                                    String BOOKING_STATUS="BookingStatus";
                                    String FARES="Fares";
                                    String DRIVER_STATUS="DriverStatus";
                                    String LISTENER="Listener";

                                    obj.length();
                                    String mStatus = obj.getString(BOOKING_STATUS);
                                    List<String> listmessang=new ArrayList<String>();
                                    listmessang.add(obj.getString(BOOKING_STATUS));
                                    listmessang.add(obj.getString(FARES));
                                    listmessang.add(obj.getString(DRIVER_STATUS));
                                    listmessang.add(obj.getString(LISTENER));
                                    Log.e("ACTIVITY","Status is "+mStatus);

                                    // The same DriverStatus mapping as the dialog pass applies:
                                    // "declined" becomes "Cancelled", and onroute, arrived and
                                    // completed become upper case.
                                    if(!listmessang.get(2).equals("")){
                                        String[] ParseResponse=listmessang.get(2).split(",");
                                        if(ParseResponse[0].toLowerCase().equals("declined")){
                                            ParseResponse[0] = "Cancelled";
                                        }else if(ParseResponse[0].toLowerCase().equals("onroute")){
                                            ParseResponse[0] = "ONROUTE";
                                        }else if(ParseResponse[0].toLowerCase().equals("arrived")){
                                            ParseResponse[0] = "ARRIVED";
                                        }else if(ParseResponse[0].toLowerCase().equals("completed")){
                                            ParseResponse[0] = "COMPLETED";
                                        }
                                        Log.e("ACTIVITY","MODEL"+model.getStatus().toLowerCase());
                                        Log.e("ACTIVITY","Response"+ParseResponse[0].toLowerCase());
                                        if(!model.getStatus().toLowerCase().equals(ParseResponse[0].toLowerCase())){
                                            IsStatusChanged = true;
                                            status= ParseResponse[0].toLowerCase().toString();
                                            refNo=model.getRefrenceNo();
                                        }
                                        mDatabaseOperations.UpdateBookingStatus(ParseResponse[0], refNo_current);
                                    }
                                    else {
                                        if(!model.getStatus().toLowerCase().equals(mStatus.toLowerCase())){
                                            IsStatusChanged = true;
                                            status= mStatus.toLowerCase().toString();
                                            refNo=model.getRefrenceNo();
                                            mplay.start();
                                                // get() holds this worker until the foreground check
                                                // returns, before the next booking is queried.
                                                new ForegroundCheckTask().execute(mContext).get();
                                        }
                                            mDatabaseOperations.UpdateBookingStatus(listmessang.get(0), refNo_current);

                                    }

                                    String fares_current = model.getOneWayFare();
                                    String fares_compare;
                                    // a trailing zero decimal digit on the fare is dropped before comparing
                                    int lastDigit = Integer.parseInt(listmessang.get(1).substring(listmessang.get(1).length()-1));

                                    if(lastDigit==0 && listmessang.get(1).contains(".")){
                                        fares_compare = listmessang.get(1).substring(0,listmessang.get(1).length()-1);
                                    }else{
                                        fares_compare = listmessang.get(1);
                                    }

                                    // Unlike the dialog pass, the fares are compared as strings. A
                                    // stored "8.50" against a trimmed "8.5" therefore counts as a
                                    // change and is written.
                                    if(!fares_current.equals(fares_compare)){
                                        if(!fares_changed) {
                                            fares_old = fares_current;
                                            fares_updated = fares_compare;
                                            refNo_updated = refNo_current;
                                            try {
                                                if(journyType == 1){
                                                    mDatabaseOperations.UpdateBookingFares(fares_compare, refNo_current);
                                                }else{
                                                    mDatabaseOperations.UpdateBookingReturnFares(fares_compare, refNo_current);
                                                }
                                                fares_changed = true;
                                            }catch (Exception e){

                                            }

                                        }
                                    }
                                }


                            }
                        }

                            if(mHandler!=null){
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        try
                                        {
                                            refresh(getView());
                                                // This already runs on the main thread via mHandler,
                                                // so runOnUiThread executes the reset immediately.
                                                // If the fragment is detached, getActivity() is null
                                                // and the resulting exception is caught below.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if(fares_updated!=null){
                                                            fares_old = null;
                                                            fares_updated = null;
                                                            refNo_updated = null;
                                                            fares_changed = false;
                                                        }
                                                    }
                                                });

                                        }catch(Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The menu button opens or closes the drawer of the hosting MainActivityNew and marks
            // the current tab as active.
            if (v.getId() == R.id.menu_btn) {
                ((MainActivityNew) getActivity()).toggleDrawer();
                curr.setBackgroundColor(getResources().getColor(R.color.active));
            }
            // Switching tabs sets showWhat before refresh, so the list reloads from the matching
            // table. The same value is also restored by onPause.
            if(v.getId() == R.id.currTab){

                hisTab.setBackgroundColor(getResources().getColor(R.color.deactive));
                curr.setBackgroundColor(getResources().getColor(R.color.active));
                showWhat=0;
                refresh(getView());
            }
            if (v.getId() == R.id.HistoryTab) {
                curr.setBackgroundColor(getResources().getColor(R.color.deactive));
                hisTab.setBackgroundColor(getResources().getColor(R.color.active));

                showWhat=1;
                refresh(getView());
            } else if (v.getId() == R.id.btnRefresh) {
                ArrayList<BookingDetailsModel> models;
                if("mycar".equals("examplecars") || "mycar".equals("samplecar")){
                    models = mDatabaseOperations.getActiveBookings(Mmodel.getName());
                }else {
                    models = mDatabaseOperations.getActiveBookings();
                }
                updateStatusWithPrice(models);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Clearing the flag stops rescheduling, but a run that is already posted still executes
    	// once more.
    	isRunning=false;
    }

    @Override
	public void run() {
		try {
            refresh(getView());
            ArrayList<BookingDetailsModel> models;
            if("mycar".equals("examplecars") || "mycar".equals("samplecar")){
                models = mDatabaseOperations.getActiveBookings(Mmodel.getName());
            }else {
                models = mDatabaseOperations.getActiveBookings();
            }
			Log.e("ACTIVITY","Calling");
            updateStatusNoDialog(models);
            if(isRunning){
                // 15000 ms is 15 seconds between ticks. A new Handler on the main thread is
                // created for each delay.
                new Handler().postDelayed(this, 15000);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    //Foreground check
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            // The application context is used so the check does not depend on the context that was
            // passed in.
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        /**
         * Returns true only when a running process named exactly as this package has foreground
         * importance. A null process list counts as background.
         */
        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }

            return false;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        protected void onPostExecute(Boolean isForeground) {
            super.onPostExecute(isForeground);
            if (!isForeground) {
                NotificationBuilder();
            }
        }

    }
}
