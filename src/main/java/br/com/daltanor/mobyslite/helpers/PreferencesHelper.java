/*
 * Stores and reads the user email, the session token with client id, and the last chosen display
 * id in one private SharedPreferences file. Saves use apply(), which updates memory at once and
 * writes the file in the background.
 */
package br.com.daltanor.mobyslite.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.daltanor.mobyslite.R;
import br.com.daltanor.mobyslite.pojos.DisplayData;

import java.util.HashMap;

public class PreferencesHelper {
    /**
     * All keys share this one file name, so every method reads and writes the same store.
     */
    static final String PREFS_FILE_NAME = "daltanor_user_preferences";
    static final String PREFS_EMAIL = "daltanor_user_email";
    static final String PREFS_TOKEN = "daltanor_session_token";
    static final String PREFS_CLIENT_ID = "daltanor_session_client_id";
    static final String PREFS_LAST_DISPLAY = "daltanor_last_display";

    public static void saveLastUsedEmail(Context context, String email) {

        // Writes go through the application context, and reads use the given context. Both refer
        // to the same private file by name.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(PREFS_EMAIL, email);
        editor.apply();

    }

    public static void saveSessionToken(Context context, String token, String clientId) {

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Token and client id go in one edit, so both appear together.
        editor.putString(PREFS_TOKEN, token);
        editor.putString(PREFS_CLIENT_ID, clientId);
        editor.apply();

    }

    public static String getLastUsedEmail(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when no email has been saved.
        return settings.getString(PREFS_EMAIL, "");
    }

    /**
     * The map is keyed by the token and client_id string resources rather than by the stored keys,
     * with empty strings for missing values. A caller must look values up with those same
     * resources.
     */
    public static HashMap<String, String> getSessionToken(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        HashMap<String, String> tokenPair = new HashMap<>();
        tokenPair.put(context.getString(R.string.token), settings.getString(PREFS_TOKEN, ""));
        tokenPair.put(context.getString(R.string.client_id), settings.getString(PREFS_CLIENT_ID, ""));
        return tokenPair;
    }

    /**
     * Overwrites the previous id; getLastDisplay reads it back.
     */
    public static void saveLastDisplay(Context context, int id) {

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_LAST_DISPLAY, id);
        editor.apply();

    }

    public static int getLastDisplay(Context context) {

        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to the WT3000-I-PRO when none has been saved.
        return settings.getInt(PREFS_LAST_DISPLAY, DisplayData.DISPLAY_WT3000_IPRO);
    }
}
