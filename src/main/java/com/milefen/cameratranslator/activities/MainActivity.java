/*
 * Builds the three-page tab screen and wires the refreshes between pages. One translate page and
 * two HistoryFragment pages share a FragmentTabAdapter, and the TabLayout mirrors the ViewPager. A
 * static TranslationHandler reloads both record pages after a translation. Speech-recognizer
 * results that return to the activity go to ImageTranslateFragment's static translationListener,
 * so that listener must be set before a result arrives.
 */
package com.milefen.cameratranslator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.adapters.FragmentTabAdapter;
import com.milefen.cameratranslator.callbacks.TranslationHandler;
import com.milefen.cameratranslator.fragments.HistoryFragment;
import com.milefen.cameratranslator.fragments.ImageTranslateFragment;

/**
 * The launcher: Translate, History and Phrasebook tabs over a ViewPager.
 */
public class MainActivity extends AppCompatActivity {

    // Read after each successful translation: History and Phrasebook reload from the store.
    public static TranslationHandler translationHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both record pages are the same fragment class. HistoryFragment compares the mode string
        // passed here with the phrasebook string resource, and that comparison is what makes the
        // second page run the phrasebook query.
        final HistoryFragment history = HistoryFragment.newInstance("History");
        final HistoryFragment phrasebook = HistoryFragment.newInstance(getString(R.string.phrasebook));

        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new ImageTranslateFragment(), "Translate");
        adapter.addFragment(history, "History");
        adapter.addFragment(phrasebook, getString(R.string.phrasebook));

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);

        // The handler is static, so it can be reached without an activity reference, as StartApp's
        // record step does. It captures these two fragment instances, so a recreated activity
        // replaces it. Both flags are ignored: every call reloads both lists.
        translationHandler = new TranslationHandler() {
            @Override
            public void onTranslated(boolean bookmarked, boolean saved) {
                // Either page may not have a view yet; in that case loadRecords returns without
                // doing any work.
                history.loadRecords();
                phrasebook.loadRecords();
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 557 and RESULT_OK are forwarded. A cancelled result, or
        // one with null data, is dropped, and only the first recognized string is used.
        super.onActivityResult(requestCode, resultCode, data);

        // The speech recognizer's first result is translated like typed text
        if (requestCode == 557 && resultCode == Activity.RESULT_OK && data != null)
            ImageTranslateFragment.translationListener.onTextSelected(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
    }
}
