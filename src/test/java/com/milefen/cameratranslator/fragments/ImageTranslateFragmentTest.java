/*
 * Exercises the translate page, fragment 0 of MainActivity: the language pickers, the swap button,
 * sending text, the interstitial count, and the speak, copy, share and voice buttons. Language
 * choices are stored in the shared Preferences, so a test can set a side before tapping and then
 * check both the preference and the labels. Sending shows a ProgressDialog, and translate() waits
 * for that dialog to close so that assertions made afterwards see the finished request. The tests
 * expect every request here to fail and end with the Failed to get Data. snackbar.
 */
package com.milefen.cameratranslator.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.milefen.cameratranslator.AppTestBase;
import com.milefen.cameratranslator.utilities.Controllers;
import com.milefen.cameratranslator.utilities.Preferences;
import com.milefen.cameratranslator.utilities.Translator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageTranslateFragmentTest extends AppTestBase {

    private Preferences prefs() {
        return Preferences.getInstance();
    }

    private ImageTranslateFragment page() {
        return (ImageTranslateFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Collects the label of every row, treating each row view as a TextView.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) row(list, i)).getText().toString());
        return names;
    }

    /**
     * Sets the input, taps send and blocks until the latest dialog is no longer showing. The
     * InterruptedException comes from waitFor.
     */
    private void translate(String text) throws InterruptedException {
        ((TextView) on("et_fromText")).setText(text);
        tap("sendRequest");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sourcePickerOffersAutoDetectAndRecentPicksSortedThenSearchesAndPicks() {
        // Recent source picks are stored as a set. The picker is expected to list them sorted
        // after Auto Detect, so German and French give Auto Detect, French, German.
        prefs().setFromRecentLanguages(new HashSet<>(Arrays.asList("German", "French")));
        tap("tv_fromLanguage");
        RecyclerView all = on("rv_all_language");
        assertEquals(Arrays.asList("Auto Detect", "French", "German"), rows(on("rv_recent_language")));
        // The full list matches getLanguages(true), so it includes the Auto Detect entry.
        assertEquals(Translator.getInstance().getLanguages(true).size(), all.getAdapter().getItemCount());

        SearchView search = on("sv_language");
        // With no match, the recent card hides and the full list stays complete rather than empty.
        search.setQuery("zzz", false);
        assertEquals(View.GONE, on("recentCard").getVisibility());
        assertEquals(Translator.getInstance().getLanguages(true).size(), all.getAdapter().getItemCount());
        // Matching ignores case, so SPAN leaves only Spanish.
        search.setQuery("SPAN", false);
        idle();
        assertEquals(Arrays.asList("Spanish"), rows(all));

        // Picking a row sets both labels and the preference, adds the pick to the recent set, and
        // closes the dialog.
        row(all, 0).performClick();
        assertEquals("Spanish", text("tv_fromLanguage"));
        assertEquals("Spanish", text("tv_fromSelectedLanguage"));
        assertEquals("Spanish", prefs().getFromLocale());
        assertTrue(prefs().getFromRecentLanguages().contains("Spanish"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void targetPickerHasNoAutoDetectAndSetsTheTarget() {
        tap("tv_toLanguage");
        RecyclerView all = on("rv_all_language");
        // The target picker's recent list holds only English and, unlike the source picker, no
        // Auto Detect. Its full list matches getLanguages(false).
        assertEquals(Arrays.asList("English"), rows(on("rv_recent_language")));
        assertEquals(Translator.getInstance().getLanguages(false).size(), all.getAdapter().getItemCount());

        ((SearchView) on("sv_language")).setQuery("engl", false);
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the selected language,
        // English, shows its check mark.
        assertNotNull(((TextView) row(all, 0)).getCompoundDrawables()[2]);
        ((SearchView) on("sv_language")).setQuery("germ", false);
        // the selected row's holder, reused for German, carries no check mark
        assertNull(((TextView) row(all, 0)).getCompoundDrawables()[2]);
        row(all, 0).performClick();
        assertEquals("German", text("tv_toLanguage"));
        assertEquals("German", text("tv_toSelectedLanguage"));
        assertEquals("German", prefs().getToLocale());
        // German joins English in the target recent set.
        assertEquals(new HashSet<>(Arrays.asList("English", "German")), prefs().getToRecentLanguages());
    }

    @Test
    public void swapIsRefusedForAutoDetectOrEqualSidesAndOtherwiseExchangesBoth() {
        // Both sources are refused: Auto Detect as a source, and English because it equals the
        // target side.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        for (String from : new String[]{"Auto Detect", "English"}) {
            // Resets the recorded vibration so each case checks its own 100 ms buzz.
            ShadowVibrator.reset();
            prefs().setFromLocale(from);
            tap("iv_lang_swipe");
            assertEquals("Language not supported", snackbar());
            List<Animation> played = shadowOf((View) on("iv_lang_swipe")).getAnimations();
            // The last animation played on the swap icon must be a TranslateAnimation, which marks
            // the refusal.
            assertTrue(played.get(played.size() - 1) instanceof TranslateAnimation);
            assertEquals(100, shadowOf(vibrator).getMilliseconds());
            assertEquals(from, prefs().getFromLocale());
            // Advances the main looper three seconds so delayed work from this refusal runs out
            // before the next case starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }

        prefs().setFromLocale("French");
        tap("iv_lang_swipe");
        // The swap is checked only after a one-second advance of the main looper, so its effect
        // may come from delayed work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("English", prefs().getFromLocale());
        assertEquals("French", prefs().getToLocale());
        assertEquals("English", text("tv_fromLanguage"));
        assertEquals("English", text("tv_fromSelectedLanguage"));
        assertEquals("French", text("tv_toLanguage"));
        assertEquals("French", text("tv_toSelectedLanguage"));
    }

    @Test
    public void translateAsksForTextThenTriesEveryServiceAndReportsTheFailure() throws InterruptedException {
        // Sending with an empty input only shows the prompt snackbar.
        tap("sendRequest");
        assertEquals("Please Enter text first!", snackbar());

        // Starts at the last apiKeys index, so the single advance that follows a failure has to
        // wrap around.
        prefs().setKeyIndex(ImageTranslateFragment.apiKeys.length - 1);
        ShadowLog.clear();
        translate("Good morning");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("Failed to get Data.", snackbar());
        // The log line is CustomEvent's toString: the name Translate Failed, a space, then its
        // attribute map {Event=All}.
        assertEquals("Translate Failed {Event=All}", ShadowLog.getLogsForTag("Answers").get(0).msg);
        // the key index advanced once, wrapping at the end of apiKeys
        assertEquals(0, prefs().getKeyIndex());
    }

    @Test
    public void theFifthTranslationShowsTheInterstitialAndGoesOn() throws InterruptedException {
        // Controllers holds one InterstitialAd, whose listener is kept in the private adListener
        // field, read here by reflection.
        Object ad = ReflectionHelpers.getStaticField(Controllers.class, "interstitialAd");
        for (int i = 1; i <= 4; i++) translate("text " + i);
        // No listener is set after four translations, because the ad path is taken only on the
        // fifth.
        assertNull(ReflectionHelpers.getField(ad, "adListener"));
        translate("text 5");
        // The fifth translation sets a listener. Since isLoaded always returns false here, no ad
        // shows, and the translation goes on to the usual failure snackbar.
        assertNotNull(ReflectionHelpers.getField(ad, "adListener"));
        assertEquals("Failed to get Data.", snackbar());
    }

    @Test
    public void clearEmptiesTheInputAndHidesTheResult() {
        ((TextView) on("et_fromText")).setText("Hello");
        on("resultCard").setVisibility(View.VISIBLE);
        // Clearing also hides the clear button itself.
        tap("clearText");
        assertEquals("", text("et_fromText"));
        assertEquals(View.GONE, on("resultCard").getVisibility());
        assertEquals(View.GONE, on("clearText").getVisibility());
    }

    @Test
    public void speakSaysTheResultInTheTargetLanguageOrSaysItIsNotSupported() {
        // resultText and textToSpeech are read from the fragment directly. The spoken locale
        // follows the target preference, fr for French.
        page().resultText.setText("Bonjour");
        prefs().setToLocale("French");
        tap("ib_mainSound");
        assertEquals("Bonjour", shadowOf(page().textToSpeech).getLastSpokenText());
        assertEquals(new Locale("fr"), shadowOf(page().textToSpeech).getCurrentLanguage());

        shadowOf(page().textToSpeech).clearLastSpokenText();
        // Yoruba has no voice, so nothing is spoken and a snackbar says so.
        prefs().setToLocale("Yoruba");
        tap("ib_mainSound");
        assertNull(shadowOf(page().textToSpeech).getLastSpokenText());
        assertEquals("Language not supported", snackbar());
    }

    @Test
    public void speakWorksAgainAfterTheHistoryTabWasShown() {
        // Visiting the history tab first checks that the page's own speech engine still speaks
        // afterwards, in the target locale.
        showTab(1);
        showTab(0);
        page().resultText.setText("Guten Abend");
        prefs().setToLocale("German");
        tap("ib_mainSound");
        assertEquals("Guten Abend", shadowOf(page().textToSpeech).getLastSpokenText());
        assertEquals(new Locale("de"), shadowOf(page().textToSpeech).getCurrentLanguage());
    }

    @Test
    public void copyPutsTheResultOnTheClipboard() {
        page().resultText.setText("Bonjour");
        tap("ib_mainCopy");
        assertEquals("Bonjour", clipboard());
        assertEquals("Copied to clipboard", snackbar());
    }

    @Test
    public void shareSendsTheResultThroughAChooser() {
        page().resultText.setText("Bonjour");
        tap("ib_mainShare");
        assertEquals("Bonjour", shared());
    }

    @Test
    public void voiceAsksTheRecognizerAndTranslatesWhatItHeard() throws InterruptedException {
        tap("ib_mainVoice");
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(557, asked.requestCode);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // The recognizer is asked to listen in the device's default locale.
        assertEquals(Locale.getDefault(), asked.intent.getSerializableExtra(RecognizerIntent.EXTRA_LANGUAGE));

        // Feeds back two candidates. The page takes the first, puts it in the input and starts a
        // translation at once, which the ProgressDialog shows.
        shadowOf(activity).receiveResult(asked.intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("bonjour à tous", "bonjour"))));
        idle();
        assertEquals("bonjour à tous", page().inputText.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Waits for the started request to finish before the test ends.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
