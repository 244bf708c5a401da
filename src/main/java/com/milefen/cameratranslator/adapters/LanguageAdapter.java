/*
 * Lists language entries in a RecyclerView, highlights the row whose shown name matches the
 * selected language and hands a tapped entry to a LanguageSelectionListener. Both lists start as
 * the one passed in. setLanguages replaces the current list with a filtered one, and binding,
 * counting and clicks all read that current list.
 */
package com.milefen.cameratranslator.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.callbacks.LanguageSelectionListener;
import com.milefen.cameratranslator.utilities.LanguageEntry;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private Context context;
    private String selectedLanguage;
    /**
     * allLanguages stays as the fallback for setLanguages; languages is the list on screen.
     */
    private List<LanguageEntry> allLanguages, languages;
    private LanguageSelectionListener listener;

    public LanguageAdapter(Context context, List<LanguageEntry> allLanguages, String selectedLanguage, LanguageSelectionListener listener) {

        this.context = context;
        this.allLanguages = allLanguages;
        this.languages = allLanguages;
        this.selectedLanguage = selectedLanguage;
        this.listener = listener;
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        LanguageViewHolder(View view) {

            super(view);

            nameText = view.findViewById(R.id.tv_language_row);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition indexes the current list, so after filtering a tap
                    // returns the filtered entry, not the entry at that index in the full list.
                    listener.onLocaleSelected(languages.get(getAdapterPosition()));
                }
            });
        }
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.languagedisplay_row, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {

        LanguageEntry entry = languages.get(position);
        String lang;

        // A missing locale stands for automatic detection
        if (entry.locale == null)
            lang = context.getString(R.string.auto_detect);
        else
            lang = entry.locale.getDisplayLanguage();

        // Matching is on the shown name, ignoring case, so selectedLanguage must be a display
        // language name or the auto-detect text; for example "english" selects the "English" row.
        if (lang.equalsIgnoreCase(selectedLanguage)) {
            holder.nameText.setTextColor(Color.parseColor("#2196F3"));
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_black_24dp, 0);
        } else {
            // A reused holder may still carry another row's highlight
            holder.nameText.setTextColor(Color.parseColor("#212121"));
            holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        holder.nameText.setText(lang);
    }

    @Override
    public int getItemCount() {

        return languages.size();
    }

    public void setLanguages(List<LanguageEntry> languages) {

        this.languages = languages;

        // An empty filter result puts the whole list back instead of showing no rows.
        if (languages.size() == 0)
            this.languages = allLanguages;

        notifyDataSetChanged();
    }
}
