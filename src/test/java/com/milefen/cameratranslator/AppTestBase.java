/*
 * Base class for Robolectric UI tests. Before each test it seeds the simulated device through
 * StartApp, starts MainActivity through its whole lifecycle and drains the main looper. After each
 * test it clears the static singletons that would otherwise carry state into the next one. Its
 * helpers look views up by resource-id name, tap them, then idle the looper so posted work has run
 * before anything is asserted. waitFor covers work that completes on Volley's background threads.
 */
package com.milefen.cameratranslator;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.milefen.cameratranslator.activities.MainActivity;
import com.milefen.cameratranslator.adapters.TranslationStore;
import com.milefen.cameratranslator.fragments.HistoryFragment;
import com.milefen.cameratranslator.models.HistoryEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the app as the start command does: the device set up, then MainActivity
 * through the manifest's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;

    @Before
    public void startApp() {
        StartApp.setUpDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work posted during startup runs before a test inspects the screen.
        idle();
    }

    // The app's singletons outlive a test: the next one starts from a fresh store
    @After
    public void resetSingletons() {
        // The static field is nulled by its name, which must remain "instance" for this reset to
        // take effect.
        ReflectionHelpers.setStaticField(TranslationStore.class, "instance", null);
        // Without this, the next test's HistoryFragment would reuse an engine built for the
        // previous test's application.
        HistoryFragment.tts = null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view with that id name, in the open dialog or on the current page. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T on(String idName) {
        // Throws if no view has that id name; get(0) takes the first match, and visible views come
        // first.
        return (T) StartApp.find(activity, idName).get(0);
    }

    protected void tap(String idName) {
        on(idName).performClick();
        idle();
    }

    protected String text(String idName) {
        return ((TextView) on(idName)).getText().toString();
    }

    protected String snackbar() {
        return text("snackbar_text");
    }

    protected String clipboard() {
        // Throws when nothing has been copied, because there is then no primary clip.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The text of the ACTION_SEND that went out through a chooser. */
    protected String shared() {
        // This consumes the next started activity, so a second call sees the one started after it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Jumps without the smooth scroll, which would need drawn frames.
     */
    protected void showTab(int position) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position, false);
        idle();
    }

    protected static View row(RecyclerView list, int position) {
        // RecyclerView binds only rows near the visible area. Scrolling and idling first makes the
        // holder exist; otherwise findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void record(String source, String sourceText, String target, String targetText) {
        // Writes straight to the store without refreshing any page. A test then reloads by showing
        // a tab, whose setUserVisibleHint calls loadRecords.
        TranslationStore.getInstance().insert(new HistoryEntry(0, source, sourceText, target, targetText, System.currentTimeMillis()));
    }

    /** Runs the main looper until cond holds, while Volley's threads answer; fails after 10 s. */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // 400 rounds of 25 ms make the 10 s limit. The condition is checked once more after the
        // loop, so the assert reports its final state.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(cond.getAsBoolean());
    }
}
