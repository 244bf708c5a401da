/*
 * Builds the supported language list from two resource arrays, maps display names to codes, and
 * sends translation requests through AppUtils. translate checks the stored languages against
 * microsoftLanguages. translateWithLanguages then fetches a bearer token when none is cached or it
 * is ten minutes old, and detects the source when it is "auto". Only then does it request the
 * translation and read the XML reply. translateText uses a separate GET request whose JSON
 * segments are joined. Preferences must be initialised before init, and every request URL and key
 * comes from AesDecryptor.
 */
package com.milefen.cameratranslator.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.view.View;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.callbacks.TranslationCallback;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Translator {
    private static Translator instance;

    private Locale deviceLocale;

    /**
     * languageCodes holds googleLanguages followed by the codes found only in microsoftLanguages,
     * with no duplicates.
     */
    private List<String> languageCodes, googleLanguages, microsoftLanguages;
    /**
     * Index 0 always holds the auto-detect entry added first in populateLanguages, and
     * getLanguages relies on this by removing index 0.
     */
    private List<LanguageEntry> languageEntries;

    private String accessToken;
    /**
     * tokenTime is the millisecond clock reading taken when the current token arrived; together
     * with tokenValid it forms a cache shared by all requests.
     */
    private long tokenTime = 0;
    private boolean tokenValid = false;

    private Preferences prefs;

    private Translator(Context context) {
        languageCodes = new ArrayList<>();
        languageEntries = new ArrayList<>();

        googleLanguages = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.lang_code_google)));
        microsoftLanguages = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.lang_code_microsoft)));
        prefs = Preferences.getInstance();
        populateLanguages(context);
    }

    public static Translator getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new Translator(context);
    }

    private void populateLanguages(Context context) {
        // The merge keeps first-seen order: google [en, fr] and microsoft [fr, de] give [en, fr,
        // de].
        languageCodes.addAll(googleLanguages);

        for (String code : microsoftLanguages) {
            if (!languageCodes.contains(code)) {
                languageCodes.add(code);
            }
        }

        LanguageEntry autoDetect = new LanguageEntry();

        autoDetect.auto = true;
        languageEntries.add(autoDetect);

        for (int i = 0; i < languageCodes.size(); i++) {
            LanguageEntry entry = new LanguageEntry();

            entry.auto = false;
            entry.locale = new Locale(languageCodes.get(i));
            languageEntries.add(entry);
        }
        // From API level N the configuration holds a locale list whose first entry is the primary
        // one; older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deviceLocale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            deviceLocale = context.getResources().getConfiguration().locale;
        }
    }

    Locale getDeviceLocale() {
        return deviceLocale;
    }

    public Locale findLocale(String display) {
        for (LanguageEntry e : getLanguages(false)) {
            // The match is a substring of the lowercased display language, so display must be
            // lowercase: "ger" matches "German". The first match in sorted order wins, and null
            // means no match.
            if ((e.locale.getDisplayLanguage().toLowerCase().contains(display))) {
                return e.locale;
            }
        }

        return null;
    }

    public List<LanguageEntry> getLanguages(boolean includeAutoDetect) {
        // The list is copied so sorting never reorders languageEntries, and the stored auto-detect
        // entry is dropped because its null locale would break the comparator.
        List<LanguageEntry> lang = new ArrayList<>(languageEntries);

        lang.remove(0);
        Collections.sort(lang, new Comparator<LanguageEntry>() {
            @Override
            public int compare(LanguageEntry o1, LanguageEntry o2) {
                return compareEntries(o1, o2);
            }

            public int compareEntries(LanguageEntry language1, LanguageEntry language2) {
                // Collator follows the default locale's alphabetic rules rather than raw character
                // codes; a new Collator is obtained for each comparison.
                return Collator.getInstance().compare(language1.locale.getDisplayLanguage(), language2.locale.getDisplayLanguage());
            }
        });

        if (includeAutoDetect) {
            LanguageEntry autoDetect = new LanguageEntry();

            autoDetect.auto = true;

            // A fresh auto-detect entry is put back at position 0 after sorting, so callers always
            // see it first.
            lang.add(0, autoDetect);
        }

        return lang;
    }

    public void translate(final Context context, final String original, final TranslationCallback callback) {

        // Stored display names are converted to codes here, and a name that matches nothing
        // becomes "auto".
        final String from = getLanguageCode(prefs.getFromLocale());
        final String to = getLanguageCode(prefs.getToLocale());

        // Only languages in the Microsoft list (or auto-detect as source) can be translated here
        if (!(from.equals("auto") || microsoftLanguages.contains(from)) || !microsoftLanguages.contains(to))
            callback.onFailure();
        else {
            translateWithLanguages(context, original, from, to, callback);
        }
    }

    public void translateWithLanguages(final Context context, final String original, final String from, final String to, final TranslationCallback callback) {
        // fetchAccessToken calls this method again with the same arguments once the token arrives,
        // so the flow resumes here.
        if (!isTokenValid()) {
            fetchAccessToken(context, original, from, to, callback);
        } else {
            if (from.equals("auto")) {
                // Detection calls back into this method with the detected code, so the second pass
                // takes the translate branch below.
                detectAndTranslate(context, original, to, callback);
            } else {
                String url;
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);

                try {
                    // The decrypted text is a URL template with TEXT, SOURCE and TARGET
                    // placeholders; only the user's text is URL-encoded as UTF-8, and the codes
                    // are inserted unchanged.
                    url = AesDecryptor.getInstance().decryptText("DB4EBA63169AFD1C8EF4F4D480818E4258937705DD6886B4C526DAD9BC67047FCC764CEF3489216E609801200DBDCDA11ED7479B41304644553D5F285BDEAC9BB7456DC1D5E3F70EAD94D686929EF0DA1F44C9760A175445D21D143334E6EB7D")
                            .replace("TEXT", URLEncoder.encode(original, "utf-8"))
                            .replace("SOURCE", from)
                            .replace("TARGET", to);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    url = null;
                }

                AppUtils.sendTranslateRequest(Request.Method.GET, url, headers, null, new TranslationCallback() {

                    @Override
                    public void onSuccess(String response, Gson gson) throws Exception {
                        // The reply is XML, and the text of its first string element is passed on
                        // as the translation.
                        Document doc = parseXml(response);
                        callback.onSuccess(doc.getElementsByTagName("string").item(0).getTextContent(), null);
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }
                });
            }
        }
    }

    public String getLanguageCode(String language) {

        // The stored name only has to appear inside a display language, and the first match in
        // alphabetical order wins. Its toString is the code as the Locale stored it, lowercased,
        // for example "en".
        for (LanguageEntry le : getLanguages(false))
            if (le.locale.getDisplayLanguage().contains(language))
                return le.locale.toString();

        return "auto";
    }

    public void startSpeechRecognition(View view, Activity activity, int VOICE_REQUEST) {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // When the source is auto-detect, the default locale is used; otherwise a Locale is built
        // directly from the stored string.
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, prefs.getFromLocale().equals(activity.getString(R.string.auto_detect)) ? Locale.getDefault() : new Locale(prefs.getFromLocale()));
        i.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
        try {
            activity.startActivityForResult(i, VOICE_REQUEST);
        } catch (ActivityNotFoundException e) {
            AppUtils.showSnackbar(view, activity.getString(R.string.lang_not_supported));
        }
    }

    /**
     * Sets the longer side to maxDimension and keeps the aspect ratio: 400x200 with 100 gives
     * 100x50, and a square gives 100x100. Fractions are truncated, and small images are enlarged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmapToScale, int maxDimension) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();

        if (height > width) {
            width = (int) ((float) maxDimension * (float) width / (float) height);
            height = maxDimension;
        } else {
            if (width > height) {
                height = (int) ((float) maxDimension * (float) height / (float) width);

            } else {
                height = maxDimension;
            }
            width = maxDimension;
        }

        return Bitmap.createScaledBitmap(bitmapToScale, width, height, false);
    }

    // The access token is reused for 10 minutes
    private boolean isTokenValid() {
        if (!tokenValid) {
            return false;
        }
        long mills = System.currentTimeMillis() - tokenTime;
        // toMinutes truncates, so a token 9 minutes 59 seconds old counts as 9 and is still
        // reused.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(mills);

        return minutes < 10;
    }

    private void fetchAccessToken(final Context context, final String original, final String source, final String target, final TranslationCallback callback) {
        String url;
        Map<String, String> headers = new HashMap<>();

        // The header value and the token URL are both decrypted at call time, on every token
        // request.
        headers.put("Ocp-Apim-Subscription-Key", AesDecryptor.getInstance().decryptText("FFF9D8FF3B9A4CAEE7CB23F04DFFA7CDE6F950268F19B743804C4265E7C4CEA05B12703DC800E1B53873E8ED341EC7A7"));
        url = AesDecryptor.getInstance().decryptText("FB3D271CAE65C924BEA7D624FBAF2F87BB26F76C7218AE6A6B4A9C4DEF3B3D119FCF42624D6E56A618D8A172981C790324C620753569B0000094B7863FBFCE02");

        AppUtils.sendTranslateRequest(Request.Method.POST, url, headers, null, new TranslationCallback() {
            @Override
            public void onSuccess(String response, Gson gson) {
                // The whole response body is taken as the token and stamped with the current time
                // before the translation is retried.
                accessToken = response;
                tokenTime = System.currentTimeMillis();
                tokenValid = true;

                translateWithLanguages(context, original, source, target, callback);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    // Detects the source language first, then translates with it
    private void detectAndTranslate(final Context context, final String original, final String target, final TranslationCallback callback) {
        String url;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);

        try {
            // Only TEXT is replaced here, because the reply's first string element supplies the
            // source code.
            url = AesDecryptor.getInstance().decryptText("DB4EBA63169AFD1C8EF4F4D480818E4258937705DD6886B4C526DAD9BC67047FCC764CEF3489216E609801200DBDCDA1F120899BD7B86AE863256332D37E14FD5B12703DC800E1B53873E8ED341EC7A7")
                    .replace("TEXT", URLEncoder.encode(original, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        AppUtils.sendTranslateRequest(Request.Method.GET, url, headers, null, new TranslationCallback() {
            @Override
            public void onSuccess(String response, Gson gson) throws Exception {
                Document doc = parseXml(response);
                String source = doc.getElementsByTagName("string").item(0).getTextContent();

                // With a concrete source, the token check runs again and the request then goes
                // through the direct translate branch.
                translateWithLanguages(context, original, source, target, callback);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Uses a default DocumentBuilderFactory; parse errors propagate to the calling onSuccess,
     * which declares throws Exception.
     */
    private static Document parseXml(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xml));
        return db.parse(is);
    }

    public void translateText(String original, final TranslationCallback callback) {
        String url;
        Map<String, String> headers = new HashMap<>();
        headers.put("User-agent", "Mozilla/5.0 (X11; Linux i686) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/27.0.1453.93 Safari/537.36");

        try {
            // The codes come from getLanguageCode with no check against either list. TEXT is
            // replaced last, so the words SOURCE or TARGET inside the user's text are left
            // untouched.
            url = AesDecryptor.getInstance().decryptText("7FB0BA24B4672C788CDC873589FEB5581B74D8B4E317D173C0AA9FF45C9CF6D2ABDBAA0CE63F55EA470B6D76A42C42CA860A78A3E4CBAFE2E1497ED03DD0C4E6E96F2DE95E2FE028742D049CE7B498E7BCD43A3B92303BBB7E2207907DE8A70A")
                    .replace("SOURCE", getLanguageCode(prefs.getFromLocale()))
                    .replace("TARGET", getLanguageCode(prefs.getToLocale()))
                    .replace("TEXT", URLEncoder.encode(original, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = null;
        }

        AppUtils.sendTranslateRequest(Request.Method.GET, url, headers, null, new TranslationCallback() {
            @Override
            public void onSuccess(String rawJson, Gson gson) throws Exception {
                JSONArray segment;
                // Element 0 of the reply holds the segments; for example [[["Hola
                // ",…],["mundo",…]]] yields "Hola mundo".
                JSONArray segments = (JSONArray) new JSONArray(rawJson).get(0);
                StringBuilder translation = new StringBuilder();

                // Join the first element of every translated segment
                for (int i = 0, count = segments.length(); i < count; i++) {
                    segment = (JSONArray) segments.get(i);
                    translation.append(segment.getString(0));
                }
                callback.onSuccess(translation.toString(), null);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }
}
