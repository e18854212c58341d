/*
 * Wraps one private SharedPreferences file as a lazily created process-wide singleton for reading
 * and writing string values.
 */
package com.midevia.barcodescanner;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {


    private SharedPreferences prefs;
    private static PreferenceStore instance;

    private PreferenceStore(Context context){
        this.prefs = context.getSharedPreferences("sp", Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context){
        // Only the first call's context opens the file; later calls return that same instance and
        // ignore their context.
        if(instance == null)
            instance = new PreferenceStore(context);
        return instance;
    }

    public String getString(String key){
        if(prefs!=null)
            return prefs.getString(key, "");
        return "";
    }

    public void putString(String key, String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the caller waits until the value is stored.
        editor.commit();

    }
}
