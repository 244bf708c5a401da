/*
 * Robolectric tests of the main screen flows on the device seeded by AppTestBase. They cover the
 * tab titles and default languages, the SMS button's permission gate, importing from both the
 * seeded and an empty inbox, and a cancelled voice input. openSms grants READ_SMS, taps the button
 * and builds the started SmsTranslationActivity by hand.
 */
package com.milefen.cameratranslator.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.providers.telephony.SmsProvider;
import com.milefen.cameratranslator.AppTestBase;
import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.utilities.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsThreeTitledTabsAndTheTranslatePage() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Translate", tabs.getTabAt(0).getText());
        assertEquals("History", tabs.getTabAt(1).getText());
        assertEquals("Phrasebook", tabs.getTabAt(2).getText());
        assertEquals("Auto Detect", text("tv_fromLanguage"));
        assertEquals("English", text("tv_toLanguage"));
    }

    @Test
    public void smsButtonAsksForThePermissionAndOpensNothing() {
        tap("ib_sms");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // 535 is the request code the SMS button passes. The permission is requested but not
        // granted, so no screen opens.
        assertEquals(535, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS}, asked.requestedPermissions);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // An implicit intent has no component, so only a launch of an explicit screen fails this
        // check.
        assertTrue(started == null || started.getComponent() == null);
    }

    private SmsTranslationActivity openSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        tap("ib_sms");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmsTranslationActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent; the activity is built here from that
        // intent.
        SmsTranslationActivity sms = Robolectric.buildActivity(SmsTranslationActivity.class, started).setup().get();
        idle();
        return sms;
    }

    @Test
    public void smsImportListsTheInboxNewestFirstAndTranslatesTheTappedMessage() throws InterruptedException {
        SmsTranslationActivity sms = openSms();
        RecyclerView list = sms.findViewById(R.id.rv_sms);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, sms.findViewById(R.id.ll_sms_empty).getVisibility());
        // Row 0 is the message dated one hour later, because the query sorts by date descending.
        View newest = row(list, 0);
        assertEquals("+15550102", ((TextView) newest.findViewById(R.id.sms_title)).getText().toString());
        assertEquals("Happy birthday!", ((TextView) newest.findViewById(R.id.sms_message)).getText().toString());
        // The date is compared through the same formatter, so the check does not depend on the
        // current time.
        assertEquals(AppUtils.formatRelativeDate(1700003600000L), ((TextView) newest.findViewById(R.id.sms_date)).getText().toString());

        // Tapping the older message finishes the SMS screen and starts a translation behind a
        // progress dialog. waitFor lets the request finish before the source text is checked.
        row(list, 1).performClick();
        idle();
        assertTrue(sms.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("See you at the station at noon", text("et_fromText"));
    }

    @Test
    public void smsImportShowsTheEmptyViewForAnEmptyInbox() {
        // Registering the provider again replaces the seeded one, leaving the inbox empty.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        SmsTranslationActivity sms = openSms();
        assertEquals(0, ((RecyclerView) sms.findViewById(R.id.rv_sms)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, sms.findViewById(R.id.ll_sms_empty).getVisibility());
    }

    @Test
    public void aCancelledVoiceInputSendsNothing() {
        tap("ib_mainVoice");
        // RESULT_CANCELED with null data fails onActivityResult's checks, so the source field
        // stays empty and no progress dialog appears.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("", text("et_fromText"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
