package base.miscutilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Keeps the user's settings and single values in the app's default SharedPreferences.
 */
public class SharedPrefrenceHelper {
    /**
     * These strings are the keys on disk; renaming one makes the stored value read back as its
     * default.
     */
    private static final String KEY_NAME = "keySettingsName";
    private static final String KEY_EMAIL = "keySettingsEmail";
    private static final String KEY_MOBILE = "keySettingsMobile";
    private static final String KEY_PHONE = "keySettingsPhone";
    private static final String KEY_VEHICLE_TYPE = "keySettingsVehicleType";
    private static final String KEY_PAYMENT_TYPE = "keySettingsPaymentType";
    private static final String KEY_ACCOUNT_WEB_ID = "keySettingsAccountWebID";

    private SharedPreferences mPreferences;

    public SharedPrefrenceHelper(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The stored settings. Never null: details not stored yet are "", the vehicle type "" (any
     * vehicle), the payment type "cash" (as the booking screen starts) and the account id 0.
     */
    public SettingsModel getSettingModel() {
        return new SettingsModel(mPreferences.getString(KEY_NAME, ""),
                mPreferences.getString(KEY_EMAIL, ""),
                mPreferences.getString(KEY_MOBILE, ""),
                mPreferences.getString(KEY_PHONE, ""),
                mPreferences.getString(KEY_VEHICLE_TYPE, ""),
                mPreferences.getString(KEY_PAYMENT_TYPE, "cash"),
                mPreferences.getInt(KEY_ACCOUNT_WEB_ID, 0));
    }

    /**
     * A null field is removed from the preferences, so it reads back as its default ("" or
     * "cash").
     */
    public void putSettingModel(SettingsModel model) {
        // commit writes to disk before returning and blocks the calling thread meanwhile; its
        // success result is ignored.
        mPreferences.edit()
                .putString(KEY_NAME, model.getName())
                .putString(KEY_EMAIL, model.getEmail())
                .putString(KEY_MOBILE, model.getMobile())
                .putString(KEY_PHONE, model.getPhone())
                .putString(KEY_VEHICLE_TYPE, model.getVehicleType())
                .putString(KEY_PAYMENT_TYPE, model.getPaymentType())
                .putInt(KEY_ACCOUNT_WEB_ID, model.getAccountWebID())
                .commit();
    }

    /** The value stored under key, or "" when there is none. */
    public String getVal(String key) {
        // Only for values stored as strings; a key stored with another type makes getString throw.
        return mPreferences.getString(key, "");
    }

    /**
     * Shares the same preferences as the settings, so a key equal to one of the keySettings keys
     * overwrites that setting.
     */
    public void putVal(String key, String val) {
        mPreferences.edit().putString(key, val).commit();
    }
}
