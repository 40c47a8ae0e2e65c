/*
 * Downloads the vehicle list from a SOAP service on a background thread. Back on the UI thread, it
 * replaces the locally stored vehicles with the rows parsed from the JSON array response. The
 * isFinish flag picks between two uses. A foreground sync shows a progress dialog and only reports
 * the outcome. A silent run instead goes on to GetMapKeyFromServer, or, with no vehicles stored,
 * shows a blocking dialog that finishes the activity. Any caught failure yields a null result,
 * reported as a connection problem.
 */
package base.databaseoperations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import base.CommonVariables;

import com.support.parser.SoapHelper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public class InitializeAppDb extends AsyncTask<Void, Void, String> {

    private ProgressDialog mProgress;
    private Activity mContext;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    /**
     * When true, no progress dialog is shown, and onPostExecute continues to the next step instead
     * of only reporting the result.
     */
    private boolean isFinish = false;
    private static String METHOD_NAME = "GetVehiclesFromDispatch";

    public InitializeAppDb(Activity context, boolean isFinish) {
        mContext = context;
        this.isFinish = isFinish;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (!isFinish) {
                mProgress = new ProgressDialog(mContext);
                mProgress.setTitle("Fetching Vehicle List");
                mProgress.setMessage("Please Wait..");
                mProgress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        DatabaseOperations operations = new DatabaseOperations(new DatabaseHelper(mContext
        ));
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A null result comes from a caught failure in doInBackground; null and an empty string
        // both take the connection-problem branch and leave the stored vehicles untouched.
        if (result != null && !result.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                // Stored vehicles are cleared only after the response has parsed as a JSON array,
                // so a response that is not an array leaves the old list in place.
                operations.deleteVehicle();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject vehicle = jsonArray.getJSONObject(i);
                    String Name = vehicle.getString("Name");
                    String TotalPassengers = vehicle.getString("TotalPassengers");
                    String TotalHandLuggages = vehicle.getString("TotalHandLuggages");
                    String TotalLuggages = vehicle.getString("TotalLuggages");
                    String SortOrderNo = vehicle.getString("SortOrderNo");
                    // getString returns a JSON null as the text "null", so a vehicle whose
                    // SortOrderNo is null is stored with order 0.
                    if (SortOrderNo.equals("null"))
                        SortOrderNo = "0";
                    operations.insertVehicle(Name, TotalPassengers, TotalHandLuggages, TotalLuggages, SortOrderNo);
                }
                Toast.makeText(mContext, "Application Synced Successfully", Toast.LENGTH_SHORT).show();

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                Toast.makeText(mContext, "Error fetching vehicles", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "Please check internet connection and sync later", Toast.LENGTH_SHORT).show();
        }
        if (isFinish) {
            // The table is read again here, so the check passes whether this sync inserted rows or
            // an earlier one left some; only an empty table stops the flow.
            if (new DatabaseOperations(new DatabaseHelper(mContext)).getAllVehiclesNames().length > 0) {
                new GetMapKeyFromServer(mContext, true).execute();
            } else
                new AlertDialog.Builder(mContext)
                        .setTitle("Please check your internet connection and try later")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mContext.finish();
                            }
                        })
                        .show();
        }
        // mProgress stays null when isFinish was set, so it is checked before being dismissed.
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays null when the SOAP call throws one of the caught exceptions, which onPostExecute
        // treats like no response.
        String response = null;

        try {
            response = new SoapHelper.Builder(2)
                    .addProperty("defaultclientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("hashKey", "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS)
                    .setMethodName(METHOD_NAME, true)
                    .getResponse();
        } catch (IOException | XmlPullParserException | NullPointerException e) {
            e.printStackTrace();
        }
        return response;
    }
}
