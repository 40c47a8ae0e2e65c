package base.databaseoperations;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import base.CommonVariables;

import com.support.parser.SoapHelper;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Asks the dispatch office for the map key (GetMapKey) off the UI thread and stores a non-empty
 * reply in the default SharedPreferences under "googlemapkey".
 */
public class GetMapKeyFromServer extends AsyncTask<Void, Void, String> {

    /**
     * The SOAP method asked for; the reply text itself is stored as the key.
     */
    private static final String METHOD_NAME = "GetMapKey";

    private Activity mContext;
    /**
     * Only decides whether a missing key is reported; a key that does come is stored either way.
     */
    private boolean mReportFailure;

    /**
     * @param reportFailure true in the start-up sync, which tells the user when no key came;
     *                      false for the home map's quiet retry while no key is stored.
     */
    public GetMapKeyFromServer(Activity context, boolean reportFailure) {
        mContext = context;
        mReportFailure = reportFailure;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Any SOAP or XML failure becomes null, which onPostExecute treats the same as an
            // empty reply.
            return new SoapHelper.Builder(2).setMethodName(METHOD_NAME, true)
                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("hashKey", "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS)
                    .getResponse();
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty reply leaves any key already stored in place; nothing is ever removed
        // here.
        if (result != null && !result.isEmpty()) {
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putString("googlemapkey", result).apply();
        } else if (mReportFailure) {
            Toast.makeText(mContext, "Unable to get the map key, please sync later", Toast.LENGTH_SHORT).show();
        }
    }
}
