/*
 * Runs the app as a scripted session. A single Robolectric test builds MainActivity on a seeded
 * device, prints the visible screen as text, then plays each step from the steps property and
 * prints the screen again. act turns each step into a UI or device action. find and walk locate
 * views by id name in the open dialog or on the current page, and print renders them. reportDevice
 * prints what the device saw since the previous step. The static fields remember the last
 * clipboard text, permission request and started intent from one step to the next.
 */
package com.milefen.cameratranslator;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.telephony.SmsProvider;
import com.milefen.cameratranslator.activities.MainActivity;
import com.milefen.cameratranslator.activities.SmsTranslationActivity;
import com.milefen.cameratranslator.adapters.TranslationStore;
import com.milefen.cameratranslator.fragments.HistoryFragment;
import com.milefen.cameratranslator.fragments.ImageTranslateFragment;
import com.milefen.cameratranslator.models.HistoryEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): MainActivity, created through the manifest's Application under
 * Robolectric, its screen printed as text. -Dsteps="step;step..." acts on it first, as a user
 * would: tap:ID[#n], text:ID=value, tab:Title, yes, grant, voice:words, record:text=translation.
 * The run plays the device: an SMS inbox, speech voices, permission grants and recognizer results.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * The clipboard text last reported, so only changes are printed.
     */
    static CharSequence clip;
    /**
     * Compared by identity with the latest request, so each request is printed once.
     */
    static ShadowActivity.PermissionsRequest asked;
    /**
     * The last started intent other than the SMS screen; a voice step answers it as the recognizer
     * would.
     */
    static Intent started;

    @Test
    public void start() throws Exception {
        setUpDevice();
        // main is kept so the run can return to it when a pushed screen finishes.
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(), screen = main;
        settle();
        System.out.println(printScreen(screen));
        // For example, -Dsteps="tab:History;text:sv_history=hello" yields two steps. The empty
        // pieces left by a missing property or a trailing ";" are skipped.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("\n>>> " + step.trim());
            act(screen, step.trim());
            settle();
            // Only one started activity is taken per step. The SMS screen becomes the screen being
            // driven; any other intent is printed and kept for a voice step.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(SmsTranslationActivity.class.getName()))
                screen = Robolectric.buildActivity(SmsTranslationActivity.class, next).setup().get();
            else if (next != null)
                System.out.println("started: " + describe(started = next));
            // When the SMS screen finishes after a message tap, driving returns to MainActivity.
            if (screen.isFinishing()) screen = main;
            shadowOf(Looper.getMainLooper()).idle();
            reportDevice(screen);
            System.out.println(printScreen(screen));
            // Advancing the clock 3 s lets delayed work from this step, such as a short snackbar's
            // timeout, run before the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
    }

    /** The phone: an SMS inbox (the stand-in provider) with two messages, and four voices. */
    public static void setUpDevice() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        String[][] messages = {{"+15550101", "See you at the station at noon", "1700000000000"},
                {"+15550102", "Happy birthday!", "1700003600000"}};
        for (String[] m : messages) {
            ContentValues values = new ContentValues();
            values.put("address", m[0]);
            values.put("body", m[1]);
            // The dates are in milliseconds. The second is 3600000 ms (one hour) after the first,
            // so it is listed first under "date DESC".
            values.put("date", Long.parseLong(m[2]));
            RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        }
        // Makes these four locales report as available to text-to-speech.
        for (String v : new String[]{"en", "fr", "de", "es"}) ShadowTextToSpeech.addLanguageAvailability(new Locale(v));
    }

    /** Lets Volley's threads answer and the main looper run what they and animations post. */
    static void settle() throws InterruptedException {
        // Each round is a real 50 ms sleep followed by 50 ms of looper time. Volley's worker
        // threads need real time to answer, and the looper must then be idled to run the callbacks
        // they post.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void act(AppCompatActivity screen, String step) {
        // For example, "tap:ib_sms#2" gives verb "tap", arg "ib_sms#2" and idn ["ib_sms", "2"].
        // "yes" has no colon, so its arg is empty.
        String verb = step.split(":", 2)[0], arg = step.contains(":") ? step.split(":", 2)[1] : "";
        String[] kv = arg.split("=", 2), idn = arg.split("#");
        if (verb.equals("tap")) {
            // #n counts from 1, so "#2" picks index 1 among the matches, with visible views first.
            View v = find(screen, idn[0]).get(idn.length > 1 ? Integer.parseInt(idn[1]) - 1 : 0);
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            // The loop above climbs to the nearest ancestor with a click listener, as a touch on a
            // label inside a row reaches the row. If none has a listener, it stops at the top
            // view.
            v.performClick();
        } else if (verb.equals("text")) {
            View v = find(screen, kv[0]).get(0);
            // Passing false sets the query without submitting it. This still fires
            // onQueryTextChange, so HistoryFragment filters.
            if (v instanceof SearchView) ((SearchView) v).setQuery(kv[1], false);
            else ((TextView) v).setText(kv[1]);
        } else if (verb.equals("tab")) {
            // as a tap on the tab, but without the scroll that needs drawn frames
            ViewPager pager = screen.findViewById(R.id.viewPager);
            // Titles match ignoring case, so "tab:history" works; an unknown title changes
            // nothing.
            for (int i = 0; i < pager.getAdapter().getCount(); i++)
                if (arg.equalsIgnoreCase(String.valueOf(pager.getAdapter().getPageTitle(i)))) pager.setCurrentItem(i, false);
        } else if (verb.equals("yes")) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else if (verb.equals("grant")) {
            // This only grants the permission; the app sees it at its next check, for instance
            // when the SMS button is tapped again.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        } else if (verb.equals("voice")) {
            // Answers the last started intent the way the recognizer would, with RESULT_OK and one
            // result: the words after the colon.
            shadowOf(screen).receiveResult(started, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(arg))));
        } else if (verb.equals("record")) {
            // Stores the pair as English to French, then calls the handler with saved set to true,
            // so both record pages reload.
            TranslationStore.getInstance().insert(new HistoryEntry(0, "English", kv[0], "French", kv[1], System.currentTimeMillis()));
            MainActivity.translationHandler.onTranslated(false, true);
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    static Dialog openDialog() {
        // A dismissed dialog remains the latest one, so isShowing decides whether a dialog is
        // actually open.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Views with that id name in the open dialog, else on the current page: shown ones first. */
    public static List<View> find(Activity screen, String idName) {
        // An unknown name yields 0, which matches no view, so the error below is thrown.
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        View root = (openDialog() != null ? openDialog().getWindow() : screen.getWindow()).getDecorView();
        List<View> found = new ArrayList<>();
        // The first pass skips hidden branches. Only when nothing visible matches does the second
        // pass accept hidden views too.
        walk(root, id, found, true);
        if (found.isEmpty()) walk(root, id, found, false);
        if (found.isEmpty()) throw new IllegalArgumentException("no view " + idName + " on screen");
        return found;
    }

    // A ViewPager holds its neighbour pages too: only the current one is on screen
    static boolean offPage(ViewGroup g, int i) {
        // A child is off page when its left edge is not at the pager's scroll position. For
        // example, with 1080-wide pages and scrollX 1080, only the child whose left is 1080 is
        // walked.
        return g instanceof ViewPager && g.getChildAt(i).getLeft() != g.getScrollX();
    }

    static void walk(View v, int id, List<View> found, boolean shown) {
        // In the visible-only pass, a hidden view hides its whole subtree.
        if (shown && v.getVisibility() != View.VISIBLE) return;
        if (v.getId() == id) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (!offPage((ViewGroup) v, i)) walk(((ViewGroup) v).getChildAt(i), id, found, shown);
    }

    static String printScreen(Activity screen) {
        StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==\n");
        print(screen.getWindow().getDecorView(), out);
        if (openDialog() != null) print(openDialog().getWindow().getDecorView(), out.append("-- dialog --\n"));
        return out.toString();
    }

    static void print(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // App resource ids have 0x7f as their top byte. Framework and generated ids get no name
        // prefix.
        String id = v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
        // Inputs are printed even when empty, in quotes; other text views only when they hold
        // text. Compound drawable index 2 is the right-side drawable, which is printed as
        // "checked".
        if (v instanceof EditText)
            out.append("input ").append(id).append('"').append(((EditText) v).getText()).append("\"\n");
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append(id).append(((TextView) v).getText()).append(v.isSelected() ? "  (selected)" : "")
                    .append(((TextView) v).getCompoundDrawables()[2] != null ? "  (checked)" : "").append('\n');
        else if (v instanceof ImageView && v.getContentDescription() != null)
            out.append("[").append(v.getContentDescription()).append(v.isEnabled() ? "]\n" : "] (disabled)\n");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (!offPage((ViewGroup) v, i)) print(((ViewGroup) v).getChildAt(i), out);
    }

    /** What the device parts did: speech, clipboard, permission requests, analytics events. */
    static void reportDevice(AppCompatActivity screen) {
        // Arrays.asList of a static that may be null gives a list that can hold null, hence the
        // null checks below.
        List<TextToSpeech> engines = new ArrayList<>(Arrays.asList(HistoryFragment.tts));
        // The translate page's engine is read by its field name, textToSpeech.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof ImageTranslateFragment) engines.add(ReflectionHelpers.getField(f, "textToSpeech"));
        for (TextToSpeech t : engines) {
            if (t != null && shadowOf(t).getLastSpokenText() != null)
                System.out.println("spoke (" + shadowOf(t).getCurrentLanguage() + "): " + shadowOf(t).getLastSpokenText());
            // Cleared after printing, so the same speech is not reported again at the next step.
            if (t != null) shadowOf(t).clearLastSpokenText();
        }
        ClipboardManager cm = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Printed only when the clip text differs from the last one reported.
        if (cm.hasPrimaryClip() && !cm.getPrimaryClip().getItemAt(0).getText().equals(clip))
            System.out.println("clipboard: " + (clip = cm.getPrimaryClip().getItemAt(0).getText()));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request != null && request != asked)
            System.out.println("asked for " + Arrays.toString((asked = request).requestedPermissions) + " with request " + request.requestCode);
        // Log lines under the tag "Answers" are printed, then all logs are cleared, so each step
        // reports only its own.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Answers")) System.out.println("analytics: " + item.msg);
        ShadowLog.clear();
    }

    static String describe(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // A chooser is printed as the intent it wraps, followed by a note.
        if (inner != null) return describe(inner) + " (through a chooser)";
        return intent.getAction() + (intent.getExtras() != null ? " " + intent.getExtras() : "");
    }
}
