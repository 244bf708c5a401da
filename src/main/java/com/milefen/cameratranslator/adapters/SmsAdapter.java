/*
 * Displays message entries, held as HistoryEntry objects, and sends the text of a tapped message
 * to the image-translate screen's static listener before finishing the hosting activity. The
 * HistoryEntry fields are reused: the source language is shown as the title, the source text as
 * the message body, and the target language holds a time value in text form. getItemCount shows
 * the empty view when there are no messages.
 */
package com.milefen.cameratranslator.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.fragments.ImageTranslateFragment;
import com.milefen.cameratranslator.models.HistoryEntry;
import com.milefen.cameratranslator.utilities.AppUtils;

import java.util.List;

public class SmsAdapter extends RecyclerView.Adapter<SmsAdapter.SmsViewHolder> {

    private Activity activity;
    private LinearLayout emptyView;
    private List<HistoryEntry> messages;

    public SmsAdapter(Activity activity, LinearLayout emptyView, List<HistoryEntry> messages) {

        this.activity = activity;
        this.messages = messages;
        this.emptyView = emptyView;
    }

    class SmsViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, messageText, dateText;

        SmsViewHolder(View view) {

            super(view);

            titleText = view.findViewById(R.id.sms_title);
            messageText = view.findViewById(R.id.sms_message);
            dateText = view.findViewById(R.id.sms_date);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Hands the message text back to the translate screen and closes this one
                    ImageTranslateFragment.translationListener.onTextSelected(messages.get(getAdapterPosition()).getSourceText());
                    // ImageTranslateFragment.translationListener is a static field, so it must be
                    // set before a row is tapped; the activity is closed right after the call
                    // returns.
                    activity.finish();
                }
            });
        }
    }

    @Override
    public SmsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.smstranslation_row, parent, false);
        return new SmsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SmsViewHolder holder, int position) {

        HistoryEntry entry = messages.get(position);

        holder.titleText.setText(entry.getSourceLanguage());
        holder.messageText.setText(entry.getSourceText());
        // The target-language field is parsed as a long for the date; text that is not a whole
        // number makes Long.parseLong throw NumberFormatException while binding.
        holder.dateText.setText(AppUtils.formatRelativeDate(Long.parseLong(entry.getTargetLanguage())));
    }

    @Override
    public int getItemCount() {

        if (messages.size() != 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);

        return messages.size();
    }
}
