package com.milefen.cameratranslator.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.activities.MainActivity;
import com.milefen.cameratranslator.activities.SmsTranslationActivity;
import com.milefen.cameratranslator.adapters.LanguageAdapter;
import com.milefen.cameratranslator.adapters.TranslationStore;
import com.milefen.cameratranslator.callbacks.CompletionCallback;
import com.milefen.cameratranslator.callbacks.LanguageSelectionListener;
import com.milefen.cameratranslator.callbacks.TranslationCallback;
import com.milefen.cameratranslator.models.HistoryEntry;
import com.milefen.cameratranslator.models.TranslateResponse;
import com.milefen.cameratranslator.utilities.AesDecryptor;
import com.milefen.cameratranslator.utilities.AppUtils;
import com.milefen.cameratranslator.utilities.Controllers;
import com.milefen.cameratranslator.utilities.LanguageEntry;
import com.milefen.cameratranslator.utilities.Preferences;
import com.milefen.cameratranslator.utilities.Translator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Translation screen: the user types text, picks the source and target languages, and gets the
 * result with speech, copy, share and SMS actions. Each result is also saved to history.
 */
public class ImageTranslateFragment extends Fragment implements TextToSpeech.OnInitListener, View.OnClickListener {
    public static final String[] apiKeys = {
            "99A49429B10D6E977A97D5D4C9D6D7B86B073DE844F1C921AF2D628590E7D772C6F7A69D4CB99E1F49F1746CF5003FD1",
            "E18C6F5494050D950D5EB09B566441217FE9B2E5ED5956FB5AB541F76E7A875E8C4057591662AB164DBE9A0C552714A1",
            "C62ABA372E694C400B4A577D90F87AD1B366BCAB9589C83B7D58C3DB74D2DD74A39C2DE07A0A3FB78D28890F177CDE24",
            "8CD5B29AA6F155E81B00590FAB5B7E56F89A2CCAE56BDA39A3BF7B54C1C34C63CAD10069B2D30B0A4261639CB649AE2C",
            "6CDE843D16937F00714973A9F4ED45AF9F9A56D4CCBC8B6BE22F277B70A89E01CC8669AFBC30AC47B3C77A9A2AB87FFA",
            "40639F7C28D0BD76A1F8AB3ED949075A5FDD1BE1631CD9CD3713171CA7124AF49EB378BD3C07CE521873BF1630B4425F"};
    public static LanguageSelectionListener translationListener;
    ImageButton smsButton, soundButton, copyButton, shareButton, clearButton, voiceButton, sendButton;
    TextView fromLanguageView, toLanguageView, fromSelectedLabel, toSelectedLabel;
    AppCompatTextView resultText;
    AppCompatEditText inputText;
    ImageView swapImage;
    NestedScrollView scrollView;
    CardView resultCard;
    TextToSpeech textToSpeech;
    Translator translator;
    Dialog languageDialog;
    Preferences languagePrefs;
    TranslationStore historyStore;
    LanguageAdapter allLanguagesAdapter;
    private AesDecryptor decryptor;
    private boolean swapInProgress = false;
    private int requestCount = 0;
    private List<LanguageEntry> allLanguages;

    private void bindViews(View v) {
        fromLanguageView = v.findViewById(R.id.tv_fromLanguage);
        toLanguageView = v.findViewById(R.id.tv_toLanguage);
        swapImage = v.findViewById(R.id.iv_lang_swipe);
        fromSelectedLabel = v.findViewById(R.id.tv_fromSelectedLanguage);
        toSelectedLabel = v.findViewById(R.id.tv_toSelectedLanguage);
        clearButton = v.findViewById(R.id.clearText);
        voiceButton = v.findViewById(R.id.ib_mainVoice);
        sendButton = v.findViewById(R.id.sendRequest);
        inputText = v.findViewById(R.id.et_fromText);
        resultText = v.findViewById(R.id.tv_toText);
        smsButton = v.findViewById(R.id.ib_sms);
        soundButton = v.findViewById(R.id.ib_mainSound);
        copyButton = v.findViewById(R.id.ib_mainCopy);
        shareButton = v.findViewById(R.id.ib_mainShare);
        scrollView = v.findViewById(R.id.nestedView);
        resultCard = v.findViewById(R.id.resultCard);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image, container, false);
        bindViews(v);

        historyStore = TranslationStore.getInstance();
        translator = Translator.getInstance();
        languagePrefs = Preferences.getInstance();
        // This fragment is the init listener. onInit does nothing, so the sound button checks
        // language support on each use.
        textToSpeech = new TextToSpeech(getContext(), this);

        decryptor = AesDecryptor.getInstance();

        //Show both side languages on initialization of this View / Fragment
        fromLanguageView.setText(languagePrefs.getFromLocale());
        toLanguageView.setText(languagePrefs.getToLocale());
        fromSelectedLabel.setText(languagePrefs.getFromLocale());
        toSelectedLabel.setText(languagePrefs.getToLocale());

        fromLanguageView.setOnClickListener(this);
        toLanguageView.setOnClickListener(this);

        swapImage.setOnClickListener(this);
        fromSelectedLabel.setOnClickListener(this);
        toSelectedLabel.setOnClickListener(this);

        clearButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        //Text to Speech for Target Language
        soundButton.setOnClickListener(this);

        //Copy Translation to Clipboard
        copyButton.setOnClickListener(this);

        //Share Translated Text
        shareButton.setOnClickListener(this);

        // This static listener always points at the views of the most recently created view
        // hierarchy. A received text replaces the input and triggers the same path as tapping
        // send.
        translationListener = new LanguageSelectionListener() {
            @Override
            public void onLocaleSelected(LanguageEntry languageEntry) {
            }

            @Override
            public void onTextSelected(String text) {
                inputText.setText(text);
                sendButton.performClick();
            }
        };

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the input has text.
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return v;
    }

    /**
     * Plays the fade-out on both language labels and runs r when the toLanguageView animation
     * ends. Only that animation carries the listener.
     */
    void animateOut(final Runnable r) {
        Animation leftOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_move_left);
        leftOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                r.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fromLanguageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_move_right));
        toLanguageView.startAnimation(leftOut);
    }

    /**
     * Plays the fade-in on both labels and runs r when the toLanguageView animation ends. In a
     * swap, that clears swapInProgress.
     */
    void animateIn(final Runnable r) {
        Animation leftIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_move_left);
        leftIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                r.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The swap left both views INVISIBLE. Making them VISIBLE again lets these attached
        // animations play as the views are redrawn.
        fromLanguageView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_move_right));
        toLanguageView.setAnimation(leftIn);
        fromLanguageView.setVisibility(View.VISIBLE);
        toLanguageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fromLanguage:
            case R.id.tv_fromSelectedLanguage:
                showLanguageDialog(true);
                break;

            case R.id.tv_toLanguage:
            case R.id.tv_toSelectedLanguage:
                showLanguageDialog(false);
                break;

            case R.id.clearText:
                // Clearing also hides the result card, so a stale translation is never shown with
                // empty input.
                inputText.setText(null);
                inputText.requestFocus();
                resultCard.setVisibility(View.GONE);
                break;

            case R.id.ib_sms:
                // The SMS screen opens only when requestSmsPermission returns true. 535 is the
                // request code passed along.
                if (AppUtils.requestSmsPermission(getActivity(), 535))
                    startActivity(new Intent(getActivity(), SmsTranslationActivity.class));
                break;

            case R.id.ib_mainVoice:
                Translator.getInstance().startSpeechRecognition(scrollView, getActivity(), 557);
                break;

            case R.id.ib_mainShare:
                AppUtils.shareText(getActivity(), resultText.getText().toString());
                break;

            case R.id.iv_lang_swipe:
                // Both locales are captured at tap time, so the preference swap below uses these
                // values and not whatever is stored once the animation ends.
                final String oldFrom = languagePrefs.getFromLocale();
                final String oldTo = languagePrefs.getToLocale();

                // This guard blocks a second tap while a swap is still animating. The flag is
                // cleared only when animateIn's animation ends.
                if (swapInProgress) return;

                // Swapping is refused when both sides match, or when the source is auto-detect,
                // because auto-detect is never offered on the target side.
                if (oldFrom.equals(oldTo) || oldFrom.equals(getString(R.string.auto_detect))) {
                    swapImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shake));
                    AppUtils.vibrate(getActivity());
                    AppUtils.showSnackbar(v, getString(R.string.lang_not_supported));
                    return;
                }

                swapImage.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_image));
                swapInProgress = true;

                final Runnable endSwap = new Runnable() {
                    @Override
                    public void run() {
                        swapInProgress = false;
                    }
                };

                Runnable swapLabels = new Runnable() {
                    @Override
                    public void run() {
                        fromLanguageView.setVisibility(View.INVISIBLE);
                        toLanguageView.setVisibility(View.INVISIBLE);

                        // The labels are set from preferences before preferences are swapped,
                        // which gives each label the other side's old value. Moving the
                        // setFromLocale and setToLocale calls above these lines would show the
                        // unswapped names.
                        fromLanguageView.setText(languagePrefs.getToLocale());
                        fromSelectedLabel.setText(languagePrefs.getToLocale());
                        toLanguageView.setText(languagePrefs.getFromLocale());
                        toSelectedLabel.setText(languagePrefs.getFromLocale());

                        languagePrefs.setFromLocale(oldTo);
                        languagePrefs.setToLocale(oldFrom);

                        AppUtils.vibrate(getActivity());
                        animateIn(endSwap);
                    }
                };

                animateOut(swapLabels);

                break;

            case R.id.ib_mainSound:
                // The target display name is lowercased and mapped to a Locale. A missing or
                // unsupported voice shows a snackbar instead of speaking.
                int result = textToSpeech.setLanguage(translator.findLocale(languagePrefs.getToLocale().toLowerCase()));
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    AppUtils.showSnackbar(scrollView, getString(R.string.lang_not_supported));
                } else {
                    textToSpeech.speak(resultText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                }
                break;

            case R.id.sendRequest:
                AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
                final String text = inputText.getText().toString();

                if (TextUtils.isEmpty(text)) {
                    AppUtils.showSnackbar(scrollView, "Please Enter text first!");
                } else {

                    // The counter is reset right after the interstitial, so the ad appears once
                    // each time the count reaches 5.
                    requestCount++;
                    if (requestCount == 5) {
                        Controllers.showInterstitial(false, new CompletionCallback() {
                            @Override
                            public void onComplete() {
                            }
                        });
                        requestCount = 0;
                    }

                    final ProgressDialog progress = new ProgressDialog(getActivity());
                    progress.setMessage("Please wait...");
                    progress.setCancelable(false);
                    progress.show();

                    // The key index comes from preferences and must stay within 0..apiKeys.length
                    // - 1. Only rotateKeyIndex advances it, and it wraps, so the array lookup
                    // stays in bounds as long as the stored value started in range.
                    final String key = decryptor.decryptText(apiKeys[languagePrefs.getKeyIndex()]);
                    final String sourceCode = translator.getLanguageCode(languagePrefs.getFromLocale());
                    final String targetCode = translator.getLanguageCode(languagePrefs.getToLocale());
                    String url = null;

                    try {
                        String baseUrl = "7FB0BA24B4672C788CDC873589FEB558F6F0DF668D0848964B107B7145C1B37557E9785E3ADA121C440513ABA9007CCF2D0B6104B0763688218CC62406BE08FDBE0FDF30F5354B5BBA4D5343D2757ABB71EBDFDF18674015B6A5D23DFE4360E2";
                        // The decrypted template holds the placeholders TEXT, SOURCE, TARGET and
                        // KEY. The input is URL-encoded first so spaces, '&' or non-ASCII
                        // characters cannot break the query string.
                        url = decryptor.decryptText(baseUrl)
                                .replace("TEXT", URLEncoder.encode(text, "utf-8"))
                                .replace("SOURCE", sourceCode)
                                .replace("TARGET", targetCode)
                                .replace("KEY", key);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Map<String, String> headers = new HashMap<>();
                    // Both header values are decrypted on every request, just like the key and the
                    // URL template.
                    headers.put("X-Android-Package", decryptor.decryptText("D549148D0DE028B71E3DFB747A8B5285F898FA1EBC4537B96D075A2A21DE4701"));
                    headers.put("X-Android-Cert", decryptor.decryptText("BE7970A67432F9FB12047F7D226163D6A60BC60987F03C69506E04BDC839692D52D03EE2C5C87FB5F84D6368EB2E200C"));
                    AppUtils.sendTranslateRequest(Request.Method.GET, url, headers, null, new TranslationCallback() {
                        @Override
                        public void onSuccess(String response, Gson gson) {
                            // The event value records which path produced the result, so the three
                            // success branches can be told apart.
                            Answers.getInstance().logCustom(new CustomEvent("Translate Success").putCustomAttribute("Event", "Secure"));

                            progress.dismiss();

                            if (languagePrefs.getVibrate())
                                AppUtils.vibrate(getActivity());

                            resultCard.setVisibility(View.VISIBLE);
                            MainActivity.translationHandler.onTranslated(false, true);

                            AppUtils.hideKeyboard(getActivity(), v);

                            // The sound button turns grey when speech lacks the target language
                            // and blue otherwise. Tapping it still re-checks support.
                            int result = textToSpeech.setLanguage(translator.findLocale(languagePrefs.getToLocale().toLowerCase()));
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                soundButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN));
                            } else {
                                soundButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#2196F3"), PorterDuff.Mode.SRC_IN));
                            }

                            // Only the first translation in the response is shown and stored.
                            TranslateResponse.Translation data = gson.fromJson(response, TranslateResponse.class).getData().getTranslations().get(0);
                            String fullTranslatedText = data.getTranslatedText();
                            resultText.setText(fullTranslatedText);

                            long currentTime = System.currentTimeMillis();
                            // The locales are read from preferences when the response arrives, not
                            // when the request was sent. The non-cancelable progress dialog keeps
                            // the user from changing them in between.
                            HistoryEntry entry = new HistoryEntry(0, languagePrefs.getFromLocale(), text, languagePrefs.getToLocale(), fullTranslatedText, currentTime);

                            historyStore.insert(entry);

                            // The key rotates after a success as well as after a failure, so
                            // consecutive requests spread across all keys rather than reusing one
                            // until it fails.
                            rotateKeyIndex();
                        }

                        // Fallback order: first the keyed request, then translateText, then
                        // translate, and only then the failure snackbar. The progress dialog is
                        // never dismissed along the failure path, so it stays up across every
                        // attempt. It is dismissed only by a success or by the last failure.
                        @Override
                        public void onFailure() {
                            // Move on to the next key and fall back to the other translators
                            rotateKeyIndex();

                            // The dialog is already showing at this point, so this keeps it
                            // visible while the next translator runs.
                            progress.show();

                            translator.translateText(text, new TranslationCallback() {
                                @Override
                                public void onSuccess(String response, Gson gson) throws Exception {
                                    progress.dismiss();

                                    Answers.getInstance().logCustom(new CustomEvent("Translate Success").putCustomAttribute("Event", "Free"));

                                    if (languagePrefs.getVibrate())
                                        AppUtils.vibrate(getActivity());

                                    resultCard.setVisibility(View.VISIBLE);
                                    MainActivity.translationHandler.onTranslated(false, true);

                                    AppUtils.hideKeyboard(getActivity(), v);

                                    int result = textToSpeech.setLanguage(translator.findLocale(languagePrefs.getToLocale().toLowerCase()));
                                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                        soundButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN));
                                    } else {
                                        soundButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#2196F3"), PorterDuff.Mode.SRC_IN));
                                    }

                                    resultText.setText(response);

                                    long currentTime = System.currentTimeMillis();
                                    HistoryEntry entry = new HistoryEntry(0, languagePrefs.getFromLocale(), text, languagePrefs.getToLocale(), response, currentTime);

                                    historyStore.insert(entry);
                                }

                                @Override
                                public void onFailure() {
                                    progress.show();

                                    translator.translate(getActivity(), text, new TranslationCallback() {
                                        @Override
                                        public void onSuccess(String response, Gson gson) {
                                            Answers.getInstance().logCustom(new CustomEvent("Translate Success").putCustomAttribute("Event", "Microsoft"));

                                            progress.dismiss();

                                            if (languagePrefs.getVibrate())
                                                AppUtils.vibrate(getActivity());

                                            resultCard.setVisibility(View.VISIBLE);
                                            MainActivity.translationHandler.onTranslated(false, true);

                                            AppUtils.hideKeyboard(getActivity(), v);

                                            int result = textToSpeech.setLanguage(translator.findLocale(languagePrefs.getToLocale().toLowerCase()));
                                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                                soundButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN));
                                            } else {
                                                soundButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#2196F3"), PorterDuff.Mode.SRC_IN));
                                            }

                                            resultText.setText(response);

                                            long currentTime = System.currentTimeMillis();
                                            HistoryEntry entry = new HistoryEntry(0, languagePrefs.getFromLocale(), text, languagePrefs.getToLocale(), response, currentTime);

                                            historyStore.insert(entry);
                                        }

                                        @Override
                                        public void onFailure() {
                                            Answers.getInstance().logCustom(new CustomEvent("Translate Failed").putCustomAttribute("Event", "All"));

                                            progress.dismiss();

                                            if (languagePrefs.getVibrate())
                                                AppUtils.vibrate(getActivity());

                                            AppUtils.showSnackbar(scrollView, "Failed to get Data.");
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
                break;

            case R.id.ib_mainCopy:
                AppUtils.copyToClipboard(getActivity(), resultText.getText().toString());
                AppUtils.showSnackbar(v, getString(R.string.copy_message));
                break;

            default:
                break;
        }
    }

    //Advance to the next API key index, wrapping around at the end
    public void rotateKeyIndex() {
        int index = languagePrefs.getKeyIndex();
        // Example with six keys: index 2 becomes 3, and index 5 wraps to 0. The stored index
        // persists, so the next request starts from the rotated key.
        languagePrefs.setKeyIndex(index < apiKeys.length - 1 ? index + 1 : 0);
    }

    /**
     * Builds a language picker for the source side (from true) or the target side (from false). It
     * shows a recent list on top and a searchable list of all languages below.
     */
    private void showLanguageDialog(final boolean from) {
        allLanguages = translator.getLanguages(from);
        AlertDialog.Builder languageBuilder = new AlertDialog.Builder(getActivity());

        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.languagechooser, null, false);

        //Initialize Variables
        String currentLocale;
        final Set<String> chosen;

        //Set Current Languange Locale
        if (from) {
            currentLocale = languagePrefs.getFromLocale();
            chosen = languagePrefs.getFromRecentLanguages();

            // The current locale is always added to the recent set and saved before the list is
            // built, so the recent list includes it.
            if (!chosen.contains(languagePrefs.getFromLocale()))
                chosen.add(languagePrefs.getFromLocale());

            languagePrefs.setFromRecentLanguages(chosen);
        } else {
            currentLocale = languagePrefs.getToLocale();
            chosen = languagePrefs.getToRecentLanguages();

            if (!chosen.contains(languagePrefs.getToLocale()))
                chosen.add(languagePrefs.getToLocale());

            languagePrefs.setToRecentLanguages(chosen);
        }

        List<LanguageEntry> recentLanguages = new ArrayList<>();
        for (String s : chosen) {
            LanguageEntry le = new LanguageEntry();

            // Auto-detect names are skipped here. The source side gets a single auto entry added
            // at the top after sorting.
            if (!s.contains(getString(R.string.auto_detect))) {
                le.auto = false;
                le.locale = translator.findLocale(s.toLowerCase());
                recentLanguages.add(le);
            }
        }

        Collections.sort(recentLanguages, new Comparator<LanguageEntry>() {
            @Override
            public int compare(LanguageEntry lhs, LanguageEntry rhs) {
                return compareEntries(lhs, rhs);
            }


            public int compareEntries(LanguageEntry lhs, LanguageEntry rhs) {
                if (lhs.locale.getDisplayLanguage() == null) {
                    lhs.locale = Locale.ENGLISH;
                }

                if (rhs.locale.getDisplayLanguage() == null) {
                    rhs.locale = Locale.ENGLISH;
                }

                // Recent languages are ordered by display name using a Collator for the default
                // locale, so accented names sort as users expect.
                return Collator.getInstance().compare(lhs.locale.getDisplayLanguage(), rhs.locale.getDisplayLanguage());
            }
        });

        if (from) {
            LanguageEntry autoDetect = new LanguageEntry();
            autoDetect.auto = true;
            // Only the source picker offers auto-detect, and it is always first in the recent
            // list.
            recentLanguages.add(0, autoDetect);
        }

        final CardView recentCard = layout.findViewById(R.id.recentCard);
        RecyclerView recyclerView = layout.findViewById(R.id.rv_recent_language);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        LanguageAdapter adapter = new LanguageAdapter(getActivity(), recentLanguages, currentLocale, new LanguageSelectionListener() {
            @Override
            public void onLocaleSelected(LanguageEntry languageEntry) {
                if (from) {
                    // The source side can receive the auto entry. The target side reads the locale
                    // directly because its recent list never contains an auto entry.
                    String currentLocale = languageEntry.auto ? getString(R.string.auto_detect) : languageEntry.locale.getDisplayLanguage();
                    fromLanguageView.setText(currentLocale);
                    fromSelectedLabel.setText(currentLocale);
                    languagePrefs.setFromLocale(currentLocale);
                } else {
                    String current = languageEntry.locale.getDisplayLanguage();
                    toLanguageView.setText(current);
                    toSelectedLabel.setText(current);
                    languagePrefs.setToLocale(current);
                }
                languageDialog.dismiss();
            }

            @Override
            public void onTextSelected(String text) {

            }
        });
        recyclerView.setAdapter(adapter);

        allLanguagesAdapter = new LanguageAdapter(getActivity(), allLanguages, currentLocale, new LanguageSelectionListener() {
            @Override
            public void onLocaleSelected(LanguageEntry languageEntry) {
                String current = languageEntry.auto ? getString(R.string.auto_detect) : languageEntry.locale.getDisplayLanguage();
                if (from) {
                    // Picks from the full list join the recent set and are saved only when new.
                    // The set is the same one loaded when the dialog opened.
                    if (!chosen.contains(current)) {
                        chosen.add(current);
                        languagePrefs.setFromRecentLanguages(chosen);
                    }

                    fromLanguageView.setText(current);
                    fromSelectedLabel.setText(current);
                    languagePrefs.setFromLocale(current);
                } else {
                    if (!chosen.contains(current)) {
                        chosen.add(current);
                        languagePrefs.setToRecentLanguages(chosen);
                    }

                    toLanguageView.setText(current);
                    toSelectedLabel.setText(current);
                    languagePrefs.setToLocale(current);
                }

                languageDialog.dismiss();
            }

            @Override
            public void onTextSelected(String text) {

            }
        });

        RecyclerView allLanguagesView = layout.findViewById(R.id.rv_all_language);
        allLanguagesView.setNestedScrollingEnabled(false);
        allLanguagesView.setHasFixedSize(true);
        LinearLayoutManager allLanguagesLayout = new LinearLayoutManager(getActivity());
        allLanguagesView.setLayoutManager(allLanguagesLayout);
        allLanguagesView.setAdapter(allLanguagesAdapter);

        SearchView search = layout.findViewById(R.id.sv_language);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false on submit leaves the SearchView's default handling in place.
                // Filtering happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The recent card is hidden while a search query is present and shown again when
                // the query is empty.
                if (TextUtils.isEmpty(newText)) {
                    recentCard.setVisibility(View.VISIBLE);
                } else {
                    recentCard.setVisibility(View.GONE);
                }

                // Matching is case-insensitive: the query is lowercased here and each name is
                // lowercased in filterLanguages.
                filterLanguages(newText.toLowerCase());

                return true;
            }
        });

        languageBuilder.setView(layout);
        languageDialog = languageBuilder.create();

        languageDialog.show();
    }

    @Override
    public void onInit(int status) {

    }

    @Override
    public void onPause() {
        // Stops any speech in progress before handing over to the superclass.
        if (textToSpeech != null) {
            textToSpeech.stop();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // onCreateView makes an engine for each new view, so it is released with its view
        textToSpeech.shutdown();
        super.onDestroyView();
    }

    void filterLanguages(String filter) {
        List<LanguageEntry> filteredLanguages = new ArrayList<>();
        for (LanguageEntry le : allLanguages) {
            // Entries without a locale are matched by the auto-detect label.
            String name = le.locale == null
                    ? getString(R.string.auto_detect)
                    : le.locale.getDisplayLanguage();

            if (name.toLowerCase().contains(filter))
                filteredLanguages.add(le);
        }

        // Only the full-language adapter is filtered. The recent list is hidden instead.
        allLanguagesAdapter.setLanguages(filteredLanguages);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the screen stops being visible, speech is stopped and released, and the input and
        // result are cleared. When it shows again with its view kept, speech is made anew.
        if (!isVisibleToUser) {
            if (textToSpeech != null) {
                textToSpeech.stop();
                textToSpeech.shutdown();
            }

            // inputText is null until the view is created. resultCard is bound in the same
            // bindViews call, so checking inputText covers both.
            if (inputText != null) {
                inputText.setText(null);
                resultCard.setVisibility(View.GONE);
            }
        } else if (getView() != null) {
            textToSpeech = new TextToSpeech(getContext(), this);
        }
    }
}
