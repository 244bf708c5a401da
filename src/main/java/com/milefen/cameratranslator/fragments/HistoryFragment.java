/*
 * Shows stored translations from TranslationStore in a RecyclerView: either every record or the
 * phrasebook list, chosen by the mode argument. loadRecords rebuilds the adapter from the store
 * and reapplies the current search text. It runs when the view is created, when the page becomes
 * visible, after a clear, and from MainActivity's handler. Typing in the search box filters the
 * loaded list in memory without querying the store again. All instances share one static
 * TextToSpeech engine, created the first time a view is built.
 */
package com.milefen.cameratranslator.fragments;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.adapters.ResultAdapter;
import com.milefen.cameratranslator.adapters.TranslationStore;
import com.milefen.cameratranslator.callbacks.CompletionCallback;
import com.milefen.cameratranslator.models.HistoryEntry;
import com.milefen.cameratranslator.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored translations, searchable: all of them, or in phrasebook mode only the bookmarked ones.
 */
public class HistoryFragment extends Fragment implements TextToSpeech.OnInitListener {

    // One engine for the result rows of both pages; set before their ResultAdapter is built.
    public static TextToSpeech tts;
    /**
     * The page title. It also forms the clear dialog's title and is passed to ResultAdapter.
     */
    private String mode;
    /**
     * True when mode equals the phrasebook string resource. It decides which store query
     * loadRecords runs and what clear-all does.
     */
    private boolean phrasebook;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private SearchView searchView;
    /**
     * The unfiltered list last loaded from the store; filterRecords searches this list, not the
     * adapter's rows.
     */
    private ArrayList<HistoryEntry> records;
    private ResultAdapter adapter;

    /**
     * Mode travels in the arguments Bundle, which the framework restores when it recreates the
     * fragment, so it survives recreation.
     */
    public static HistoryFragment newInstance(String mode) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);

        mode = getArguments().getString("mode");
        phrasebook = mode.equals(getString(R.string.phrasebook));
        // The engine is created once, with the application context, and shared by every instance.
        // onInit ignores the status, so nothing here tracks whether the engine is ready.
        if (tts == null)
            tts = new TextToSpeech(getContext().getApplicationContext(), this);

        recyclerView = v.findViewById(R.id.rv_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        emptyView = v.findViewById(R.id.ll_history_empty);

        searchView = v.findViewById(R.id.sv_history);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // has already happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterRecords(newText);
                return true;
            }
        });

        v.findViewById(R.id.ib_clearAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showCustomDialog(getActivity(), "Clear " + mode, "Do you want to remove all records?", new CompletionCallback() {
                    @Override
                    public void onComplete() {
                        // The phrasebook only drops its flags: the records stay in history
                        if (phrasebook)
                            TranslationStore.getInstance().getPhrasebookRecords(true);
                        else
                            TranslationStore.getInstance().clearAll();
                        // Reload so the cleared state shows at once.
                        loadRecords();
                    }
                });
            }
        });

        loadRecords();
        return v;
    }

    /**
     * Shows the store's current records, filtered by the search query. Does nothing before the
     * view exists.
     */
    public void loadRecords() {
        // setUserVisibleHint and MainActivity's handler can call this before onCreateView has run.
        // Without this check, the view fields below would still be null.
        if (recyclerView == null)
            return;

        // The adapter is rebuilt on every load rather than updated, so each call replaces the
        // previous adapter and its list.
        records = phrasebook ? TranslationStore.getInstance().getPhrasebookRecords(false) : TranslationStore.getInstance().getAll();
        adapter = new ResultAdapter(getActivity(), emptyView, records, mode);
        recyclerView.setAdapter(adapter);
        // Reapplies whatever the user has typed, so a reload triggered from another page keeps the
        // same search.
        filterRecords(searchView.getQuery().toString());
    }

    // Rows whose source or translated text holds the query, ignoring case. An empty query keeps
    // filtered empty, so setRecords falls back to the whole list.
    void filterRecords(String query) {
        List<HistoryEntry> filtered = new ArrayList<>();
        // Matching ignores case. For example, the query "Hel" becomes "hel" and matches a record
        // whose source is "Hello". Both texts of every record must be non-null here.
        String q = query.toLowerCase();
        if (!q.isEmpty()) {
            for (HistoryEntry entry : records) {
                if (entry.getSourceText().toLowerCase().contains(q) || entry.getTargetText().toLowerCase().contains(q))
                    filtered.add(entry);
            }
        }

        adapter.setRecords(filtered);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // ViewPager calls this on page changes, possibly before the view exists, a case
        // loadRecords tolerates.
        super.setUserVisibleHint(isVisibleToUser);

        // A page shows the store's current records whenever it is shown
        if (isVisibleToUser)
            loadRecords();
    }

    /**
     * The init status is ignored.
     */
    @Override
    public void onInit(int status) {
    }
}
