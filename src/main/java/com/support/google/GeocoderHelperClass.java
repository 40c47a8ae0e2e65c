package com.support.google;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

/**
 * Reverse geocodes a point with the device geocoder off the UI thread. execute(latitude,
 * longitude); the addresses found are handed to the SetResult on the UI thread, and only when
 * there is at least one.
 */
public class GeocoderHelperClass extends AsyncTask<Double, Void, List<Address>> {

    private static final int MAX_RESULTS = 1;

    private Context mContext;
    private SetResult mSetResult;

    public interface SetResult {
        void onGetResult(List<Address> result);
    }

    public GeocoderHelperClass(Context context) {
        mContext = context;
    }

    public GeocoderHelperClass setResultInterface(SetResult setResult) {
        mSetResult = setResult;
        return this;
    }

    @Override
    protected List<Address> doInBackground(Double... params) {
        try {
            // params[0] is the latitude and params[1] the longitude. A MAX_RESULTS of 1 asks for
            // at most one address.
            return new Geocoder(mContext).getFromLocation(params[0], params[1], MAX_RESULTS);
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure, such as no network or no geocoder service, returns null.
            // onPostExecute then drops it, so the callback never runs.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Address> result) {
        if (result != null && !result.isEmpty()) {
            // mSetResult must be set before execute() whenever an address is found, or this throws
            // NullPointerException.
            mSetResult.onGetResult(result);
        }
    }
}
