/*
 * Lists translation records in rows with speak, copy, share, bookmark and delete actions, in
 * history or phrasebook mode depending on the mode string. Rows are read from a current list that
 * starts as the list passed in and that setRecords can replace with a search result. Deleting and
 * unbookmarking go to TranslationStore first, then to the lists, then to the RecyclerView
 * notifications. A shared TextToSpeech taken from HistoryFragment speaks text and, during binding,
 * tests whether each language can be spoken. The empty view is toggled to match whether the
 * current list has rows.
 */
package com.milefen.cameratranslator.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.fragments.HistoryFragment;
import com.milefen.cameratranslator.callbacks.CompletionCallback;
import com.milefen.cameratranslator.models.HistoryEntry;
import com.milefen.cameratranslator.utilities.AppUtils;
import com.milefen.cameratranslator.utilities.Translator;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

    private TextToSpeech tts;
    private Activity activity;
    private LinearLayout emptyView;
    /**
     * mode is compared with the phrasebook string resource; any other value gives history
     * behavior, where the delete button shows and the bookmark button toggles.
     */
    private String mode;
    /**
     * store comes from the TranslationStore singleton, so TranslationStore.init must have run
     * before this adapter is built, or store is null.
     */
    private TranslationStore store;
    /**
     * Both names point to the same list until setRecords swaps in another one. While they are the
     * same list, a removal through records also removes the entry from allRecords; otherwise a
     * removed row is taken out of both.
     */
    private List<HistoryEntry> allRecords, records;


    public ResultAdapter(Activity activity, LinearLayout emptyView, ArrayList<HistoryEntry> records, String mode) {

        this.activity = activity;
        this.emptyView = emptyView;
        this.allRecords = records;
        this.records = records;
        this.mode = mode;
        store = TranslationStore.getInstance();
        // tts is copied from HistoryFragment's static field when the adapter is built; it has to
        // be set by then, and a later replacement of that field is not seen here.
        tts = HistoryFragment.tts;
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {

        TextView sourceLangText, sourceText, targetLangText, targetText, timeText;
        ImageButton speakSourceButton, speakTargetButton, deleteButton, bookmarkButton, copyButton, shareButton;

        ResultViewHolder(View view) {

            super(view);

            speakSourceButton = view.findViewById(R.id.ib_fromVoice);
            speakTargetButton = view.findViewById(R.id.ib_toVoice);
            sourceLangText = view.findViewById(R.id.tv_resultFromLang);
            sourceText = view.findViewById(R.id.tv_result_FromText);
            targetLangText = view.findViewById(R.id.tv_resultToLang);
            targetText = view.findViewById(R.id.tv_resultToText);
            timeText = view.findViewById(R.id.tv_resultTime);
            deleteButton = view.findViewById(R.id.ib_resultDelete);
            bookmarkButton = view.findViewById(R.id.ib_resultPhrase);
            copyButton = view.findViewById(R.id.ib_resultCopy);
            shareButton = view.findViewById(R.id.ib_resultShare);

            speakSourceButton.setEnabled(true);

            speakSourceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HistoryEntry entry = records.get(getAdapterPosition());
                    // The locale is looked up from the lower-cased stored language name; when
                    // setLanguage reports LANG_MISSING_DATA or LANG_NOT_SUPPORTED, a snackbar is
                    // shown instead of speaking.
                    int result = tts.setLanguage(Translator.getInstance().findLocale(entry.getSourceLanguage().toLowerCase()));

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        AppUtils.showSnackbar(view, activity.getString(R.string.lang_not_supported));
                    } else {
                        // QUEUE_FLUSH drops any speech still playing so the new text starts at
                        // once.
                        tts.speak(entry.getSourceText(), TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            });

            speakTargetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HistoryEntry entry = records.get(getAdapterPosition());
                    // Same availability check as the source button, applied to the target language
                    // and target text.
                    int result = tts.setLanguage(Translator.getInstance().findLocale(entry.getTargetLanguage().toLowerCase()));

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        AppUtils.showSnackbar(view, activity.getString(R.string.lang_not_supported));
                    } else {
                        tts.speak(entry.getTargetText(), TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            });

            // Phrasebook entries are removed through the bookmark button instead
            if (mode.equals(activity.getString(R.string.phrasebook)))
                deleteButton.setVisibility(View.GONE);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View anchorView) {

                    // Removal runs inside the dialog's completion callback, so nothing changes
                    // until that callback fires.
                    AppUtils.showCustomDialog(activity, "Delete Record", "Do you want to remove it?", new CompletionCallback() {
                        @Override
                        public void onComplete() {

                            // The id is read, the list entry is removed and the removal is
                            // announced all at one index. Nothing notifies the adapter in between,
                            // so getAdapterPosition returns the same value for each call.
                            store.deleteById(records.get(getAdapterPosition()).getId());
                            // Search results are a list of their own: the full list drops the
                            // entry too, or a search with no match would show it again
                            if (records != allRecords)
                                allRecords.remove(records.get(getAdapterPosition()));
                            // records.remove(int) removes by index, while allRecords.remove above
                            // removes by equals on the entry; it has to come after that lookup,
                            // which reads the same index.
                            records.remove(getAdapterPosition());
                            notifyItemRemoved(getAdapterPosition());
                            updateEmptyView();
                            AppUtils.showSnackbar(anchorView, "Removed Successfully");
                        }
                    });
                }
            });

            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    HistoryEntry entry = records.get(getAdapterPosition());

                    if (mode.equals(activity.getString(R.string.phrasebook))) {

                        store.setPhrasebookFlag(entry.getId(), 0);
                        if (records != allRecords)
                            allRecords.remove(entry);
                        // The row is removed and announced at the same position; the empty view
                        // here is refreshed by the next getItemCount call, not directly.
                        records.remove(getAdapterPosition());
                        notifyItemRemoved(getAdapterPosition());
                        AppUtils.showSnackbar(view, "Removed Successfully");
                    } else {
                        // In history mode the button toggles: the current flag is read from the
                        // database rather than from the row, and the icon is switched at once, so
                        // the row needs no rebind.
                        if (store.isBookmarked(entry.getId())) {
                            bookmarkButton.setImageResource(R.drawable.ic_bookmark_white);
                            store.setPhrasebookFlag(entry.getId(), 0);
                            AppUtils.showSnackbar(view, "Removed Bookmark");
                        } else {
                            bookmarkButton.setImageResource(R.drawable.ic_bookmark_black);
                            store.setPhrasebookFlag(entry.getId(), 1);
                            AppUtils.showSnackbar(view, "Added to Bookmark");
                        }
                    }
                }
            });

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Copy and share both act on the translated text, not the source.
                    AppUtils.copyToClipboard(activity, records.get(getAdapterPosition()).getTargetText());
                    AppUtils.showSnackbar(view, activity.getString(R.string.copy_message));
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppUtils.shareText(activity, records.get(getAdapterPosition()).getTargetText());
                }
            });
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_row, parent, false);
        return new ResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {

        HistoryEntry entry = records.get(position);

        // A source equal to the auto-detect label gets a greyed, disabled speaker without asking
        // the engine, since that label names no language.
        if (!entry.getSourceLanguage().equals(activity.getString(R.string.auto_detect))) {

            // Binding calls setLanguage only to learn whether a language is available; the engine
            // stays set to the last language tested, and each click sets its own language again
            // before speaking.
            int result = tts.setLanguage(Translator.getInstance().findLocale(entry.getSourceLanguage().toLowerCase()));

            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                holder.speakSourceButton.setEnabled(false);
                // The colour filter greys the icon so a disabled button also looks disabled; the
                // enabled branch restores the normal tint, which a reused holder needs.
                holder.speakSourceButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN));
            } else {
                holder.speakSourceButton.setEnabled(true);
                holder.speakSourceButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#2196F3"), PorterDuff.Mode.SRC_IN));
            }

        } else {
            holder.speakSourceButton.setEnabled(false);
            holder.speakSourceButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN));
        }

        int result = tts.setLanguage(Translator.getInstance().findLocale(entry.getTargetLanguage().toLowerCase()));

        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            holder.speakTargetButton.setEnabled(false);
            holder.speakTargetButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN));
        } else {
            holder.speakTargetButton.setEnabled(true);
            holder.speakTargetButton.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#2196F3"), PorterDuff.Mode.SRC_IN));
        }

        holder.sourceLangText.setText(entry.getSourceLanguage());
        holder.sourceText.setText(entry.getSourceText());
        holder.targetLangText.setText(entry.getTargetLanguage());
        holder.targetText.setText(entry.getTargetText());
        holder.timeText.setText(AppUtils.formatRelativeDate(entry.getTime()));

        // The bookmark icon comes from a database query on each bind, so it reflects flag changes
        // made elsewhere once the row is rebound.
        if (store.isBookmarked(entry.getId()))
            holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_black);
        else
            holder.bookmarkButton.setImageResource(R.drawable.ic_bookmark_white);
    }

    @Override
    public int getItemCount() {

        // Each count query from the RecyclerView, including after notifyDataSetChanged, also
        // brings the empty view in step with the current list.
        updateEmptyView();
        return records.size();
    }

    private void updateEmptyView() {

        if (records.size() != 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    public void setRecords(List<HistoryEntry> records) {

        // The new list is kept by reference, so later removals through records act on it directly.
        this.records = records;

        // An empty result falls back to the full list
        if (records.size() == 0)
            this.records = allRecords;

        notifyDataSetChanged();
    }
}
