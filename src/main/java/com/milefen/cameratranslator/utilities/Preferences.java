/*
 * Singleton wrapper around the default SharedPreferences. It stores the source and target
 * languages, their recent-language sets, notification, vibration and font settings, and two
 * integer counters. init must run before getInstance, and each call replaces the instance. Setters
 * share one Editor and apply asynchronously, and getters fall back to defaults when a key is
 * absent.
 */
package com.milefen.cameratranslator.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.milefen.cameratranslator.R;

import java.util.HashSet;
import java.util.Set;

public class Preferences {
    private static Preferences instance;

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static void init(Context context) {
        instance = new Preferences(context);
    }

    public static Preferences getInstance() {
        return instance;
    }

    private Preferences(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        // Applying with nothing pending writes nothing; the editor is kept and reused by every
        // setter.
        editor.apply();
    }

    public void setFromLocale(String language) {
        editor.putString("fromLocale", language).apply();
    }

    public String getFromLocale() {
        // Languages are stored as display names, not codes, and the default is the localized
        // auto-detect label; Translator.getLanguageCode later turns the name into a code or
        // "auto".
        return prefs.getString("fromLocale", context.getString(R.string.auto_detect));
    }

    public void setToLocale(String language) {
        editor.putString("toLocale", language).apply();
    }

    public String getToLocale() {
        // The default is the device language's display name, so Translator must be initialised
        // before this is read with no stored value.
        return prefs.getString("toLocale", Translator.getInstance().getDeviceLocale().getDisplayLanguage());
    }

    public void setFromRecentLanguages(Set<String> languages) {
        editor.putStringSet("fromRecentLanguage", languages).apply();
    }

    /**
     * SharedPreferences requires that the returned set not be modified in place; build a new set
     * and pass it to the setter.
     */
    public Set<String> getFromRecentLanguages() {
        return prefs.getStringSet("fromRecentLanguage", new HashSet<String>());
    }

    public void setToRecentLanguages(Set<String> languages) {
        editor.putStringSet("toRecentLanguage", languages).apply();
    }

    public Set<String> getToRecentLanguages() {
        return prefs.getStringSet("toRecentLanguage", new HashSet<String>());
    }

    public boolean getNotify() {
        return prefs.getBoolean("notify", true);
    }

    public void setNotify(boolean notify) {
        editor.putBoolean("notify", notify).apply();
    }

    public boolean getVibrate() {
        return prefs.getBoolean("vibrate", true);
    }

    public void setVibrate(boolean vibrate) {
        editor.putBoolean("vibrate", vibrate).apply();
    }

    public int getFontIndex() {
        return prefs.getInt("fontIndex", 1);
    }

    public void setFontIndex(int index) {
        editor.putInt("fontIndex", index).apply();
    }

    public int getKeyIndex() {
        // Stored under the key "request"; renaming the key would make every saved value read back
        // as 0.
        return prefs.getInt("request", 0);
    }

    public void setKeyIndex(int index) {
        editor.putInt("request", index).apply();
    }

    public int getAuthRequest() {
        return prefs.getInt("auth_request", 0);
    }

    public void setAuthRequest(int request) {
        editor.putInt("auth_request", request).apply();
    }
}
