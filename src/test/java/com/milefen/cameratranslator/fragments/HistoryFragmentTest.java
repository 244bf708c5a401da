/*
 * Drives the history and phrasebook pages of MainActivity through their list rows, checking what
 * the store holds and what the rows show after each click. Tab 1 is the history page and tab 2 the
 * phrasebook. Both pages use the list id rv_history, so list() reads whichever page is shown. Row
 * buttons are clicked through press, which calls idle() afterwards so each assertion sees the
 * refreshed list. Rows come newest first, so after showHistory row 0 is Thank you to Danke
 * (German) and row 1 is Hello to Bonjour (French).
 */
package com.milefen.cameratranslator.fragments;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milefen.cameratranslator.AppTestBase;
import com.milefen.cameratranslator.R;
import com.milefen.cameratranslator.activities.MainActivity;
import com.milefen.cameratranslator.adapters.TranslationStore;
import com.milefen.cameratranslator.utilities.AppUtils;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryFragmentTest extends AppTestBase {

    private TranslationStore store() {
        return TranslationStore.getInstance();
    }

    private RecyclerView list() {
        return on("rv_history");
    }

    private void press(int row, int id) {
        row(list(), row).findViewById(id).performClick();
        idle();
    }

    private String rowText(RecyclerView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    /**
     * Reads, through Robolectric's shadow, the resource id the bookmark button's drawable was
     * created from, so tests can compare it with R.drawable.ic_bookmark_white or
     * ic_bookmark_black.
     */
    private int bookmarkIcon(int row) {
        return shadowOf(((ImageButton) row(list(), row).findViewById(R.id.ib_resultPhrase)).getDrawable()).getCreatedFromResId();
    }

    private void showHistory() {
        record("English", "Hello", "French", "Bonjour");
        record("English", "Thank you", "German", "Danke");
        showTab(1);
    }

    @Test
    public void historyListsRecordsNewestFirstAndBothPagesReloadAfterATranslation() {
        showHistory();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Thank you", rowText(list(), 0, R.id.tv_result_FromText));
        assertEquals("Danke", rowText(list(), 0, R.id.tv_resultToText));
        assertEquals("German", rowText(list(), 0, R.id.tv_resultToLang));
        assertEquals(AppUtils.formatRelativeDate(store().getAll().get(0).getTime()), rowText(list(), 0, R.id.tv_resultTime));

        press(1, R.id.ib_resultPhrase);
        // Fragment 2 is the phrasebook page. Its list is held here so its count can be checked
        // again after the history page changes.
        RecyclerView phrasebook = activity.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.rv_history);
        // Bookmarking Hello on the history page does not by itself refresh the phrasebook list,
        // which stays at 0 until the translation callback below.
        assertEquals(0, phrasebook.getAdapter().getItemCount());
        record("English", "Good night", "French", "Bonne nuit");
        // Reports a finished translation, which the test expects to reload both pages. History
        // then shows 3 rows with Good night first, and the phrasebook now shows the bookmarked
        // Hello.
        MainActivity.translationHandler.onTranslated(false, true);
        idle();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Good night", rowText(list(), 0, R.id.tv_result_FromText));
        assertEquals(1, phrasebook.getAdapter().getItemCount());
    }

    @Test
    public void speakButtonsSayEachSideInItsLanguageAndAreOffWithoutAVoice() {
        // These two records are added before showHistory, so the rows end up as 0 Thank you, 1
        // Hello, 2 Hola (Auto Detect source) and 3 E kaaro (Yoruba to English).
        record("Yoruba", "E kaaro", "English", "Good morning");
        record("Auto Detect", "Hola", "French", "Salut");
        showHistory();
        press(0, R.id.ib_fromVoice);
        assertEquals("Thank you", shadowOf(HistoryFragment.tts).getLastSpokenText());
        // The source side of Thank you is English, so the voice is set to the en locale. The
        // target side below switches it to de for German.
        assertEquals(new Locale("en"), shadowOf(HistoryFragment.tts).getCurrentLanguage());
        press(0, R.id.ib_toVoice);
        assertEquals("Danke", shadowOf(HistoryFragment.tts).getLastSpokenText());
        assertEquals(new Locale("de"), shadowOf(HistoryFragment.tts).getCurrentLanguage());

        // Sources of Auto Detect (row 2) and Yoruba (row 3) have no voice, so those buttons are
        // disabled, while row 3's English target can still be spoken.
        assertFalse(row(list(), 2).findViewById(R.id.ib_fromVoice).isEnabled());
        assertFalse(row(list(), 3).findViewById(R.id.ib_fromVoice).isEnabled());
        assertTrue(row(list(), 3).findViewById(R.id.ib_toVoice).isEnabled());
    }

    @Test
    public void deleteAsksThenRemovesTheRecordAndShowsTheEmptyViewAfterTheLast() {
        record("English", "Hello", "French", "Bonjour");
        showTab(1);
        press(0, R.id.ib_resultDelete);
        // Clicking delete only asks; the record stays until confirm() accepts the dialog.
        assertEquals(1, store().getAll().size());
        confirm();
        assertEquals(0, store().getAll().size());
        assertEquals(0, list().getAdapter().getItemCount());
        // Removing the last record switches the page to its empty view.
        assertEquals(View.VISIBLE, on("ll_history_empty").getVisibility());
        assertEquals("Removed Successfully", snackbar());
    }

    @Test
    public void bookmarkTogglesThePhrasebookFlagAndItsIcon() {
        showHistory();
        assertEquals(R.drawable.ic_bookmark_white, bookmarkIcon(0));
        // Row 0 is Thank you, which becomes the only phrasebook record and shows the black icon. A
        // second click reverses both the flag and the icon.
        press(0, R.id.ib_resultPhrase);
        assertEquals("Thank you", store().getPhrasebookRecords(false).get(0).getSourceText());
        assertEquals(R.drawable.ic_bookmark_black, bookmarkIcon(0));
        press(0, R.id.ib_resultPhrase);
        assertEquals(0, store().getPhrasebookRecords(false).size());
        assertEquals(R.drawable.ic_bookmark_white, bookmarkIcon(0));
    }

    @Test
    public void copyPutsTheTranslationOnTheClipboard() {
        showHistory();
        // Row 1 is Hello, so its translation, Bonjour, is what gets copied.
        press(1, R.id.ib_resultCopy);
        assertEquals("Bonjour", clipboard());
        assertEquals("Copied to clipboard", snackbar());
    }

    @Test
    public void shareSendsTheTranslationThroughAChooser() {
        showHistory();
        press(1, R.id.ib_resultShare);
        assertEquals("Bonjour", shared());
    }

    @Test
    public void searchFiltersRowsByEitherTextAndShowsAllWithoutAMatch() {
        showHistory();
        SearchView search = on("sv_history");
        // Matching ignores case and also checks the translated text, so DANKE finds Thank you to
        // Danke.
        search.setQuery("DANKE", false);
        idle();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Thank you", rowText(list(), 0, R.id.tv_result_FromText));
        search.setQuery("hello", false);
        idle();
        assertEquals("Hello", rowText(list(), 0, R.id.tv_result_FromText));
        // A query that matches nothing shows every row rather than an empty list.
        search.setQuery("zzz", false);
        assertEquals(2, list().getAdapter().getItemCount());

        // a row deleted from the search results stays gone when no row matches
        search.setQuery("hello", false);
        // Deletes Hello, the only row matching hello. Afterwards the unmatched query shows the one
        // remaining record, not both.
        press(0, R.id.ib_resultDelete);
        confirm();
        search.setQuery("zzz", false);
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void clearAllAsksThenEmptiesTheStoreAndTheList() {
        showHistory();
        // The clear button asks first; after confirm() both the store and the list are empty.
        tap("ib_clearAll");
        confirm();
        assertEquals(0, store().getAll().size());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, on("ll_history_empty").getVisibility());
    }

    @Test
    public void phrasebookListsBookmarksOnlyAndUnbookmarkingDropsTheRowButKeepsTheRecord() {
        showHistory();
        // Bookmarks row 1, Hello, so the phrasebook page shows just that row.
        press(1, R.id.ib_resultPhrase);
        showTab(2);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Hello", rowText(list(), 0, R.id.tv_result_FromText));
        // Phrasebook rows hide the delete button, so a record leaves this page only by being
        // unbookmarked or by the page being cleared.
        assertEquals(View.GONE, row(list(), 0).findViewById(R.id.ib_resultDelete).getVisibility());

        // Unbookmarking on the phrasebook page removes the row at once and shows the empty view,
        // but the record stays in history.
        press(0, R.id.ib_resultPhrase);
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, on("ll_history_empty").getVisibility());
        assertEquals(0, store().getPhrasebookRecords(false).size());
        assertEquals(2, store().getAll().size());
    }

    @Test
    public void clearPhrasebookDropsEveryBookmarkButKeepsTheRecords() {
        showHistory();
        press(0, R.id.ib_resultPhrase);
        press(1, R.id.ib_resultPhrase);
        showTab(2);
        assertEquals(2, list().getAdapter().getItemCount());
        // On the phrasebook page the same clear button drops every bookmark but deletes no record.
        tap("ib_clearAll");
        confirm();
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(0, store().getPhrasebookRecords(false).size());
        assertEquals(2, store().getAll().size());
    }
}
