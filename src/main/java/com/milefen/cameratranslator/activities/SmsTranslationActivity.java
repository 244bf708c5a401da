/*
 * Reads the SMS inbox once at creation through the content resolver, sorted by date descending.
 * Each message is wrapped in a HistoryEntry and shown in a RecyclerView through SmsAdapter, which
 * also receives the empty-state view. Nothing reloads the list while this screen is open.
 */
package com.milefen.cameratranslator.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.adapters.SmsAdapter;
import com.milefen.cameratranslator.models.HistoryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the SMS inbox, newest first. Tapping a message hands its text to the translate screen.
 */
public class SmsTranslationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        // As SmsAdapter expects: sender as title, body as text, date as a decimal string
        List<HistoryEntry> messages = new ArrayList<>();
        // The columns are read by index in projection order: 0 is the sender, 1 the body and 2 the
        // date in milliseconds.
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"address", "body", "date"}, null, null, "date DESC");
        while (cursor.moveToNext()) {
            // The date is stored twice: as decimal text in the target-language slot and as the
            // time field. The id is always 0 and the target text is null.
            messages.add(new HistoryEntry(0, cursor.getString(0), cursor.getString(1), String.valueOf(cursor.getLong(2)), null, cursor.getLong(2)));
        }
        cursor.close();

        RecyclerView recyclerView = findViewById(R.id.rv_sms);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SmsAdapter(this, findViewById(R.id.ll_sms_empty), messages));
    }
}
