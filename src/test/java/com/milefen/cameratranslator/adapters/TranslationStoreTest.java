/*
 * Checks the shared TranslationStore directly, with no screen involved: the bookmark flag,
 * deleting one record or all of them, and clearing the phrasebook. Each test adds records through
 * the base class's record helper and then calls the store. The tests read getAll() as newest
 * first, so index 0 is the record added last.
 */
package com.milefen.cameratranslator.adapters;

import com.milefen.cameratranslator.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TranslationStoreTest extends AppTestBase {

    private TranslationStore store() {
        return TranslationStore.getInstance();
    }

    private int newest() {
        return store().getAll().get(0).getId();
    }

    @Test
    public void bookmarkFlagIsFalseForAnUnknownIdAndFollowsSetPhrasebookFlag() {
        assertFalse(store().isBookmarked(999));
        record("English", "Hello", "French", "Bonjour");
        store().setPhrasebookFlag(newest(), 1);
        assertTrue(store().isBookmarked(newest()));
        // An unknown id adds no bookmark, so the phrasebook still holds just the one record.
        store().setPhrasebookFlag(999, 1);
        assertEquals(1, store().getPhrasebookRecords(false).size());
        store().setPhrasebookFlag(newest(), 0);
        assertFalse(store().isBookmarked(newest()));
    }

    @Test
    public void deleteByIdRemovesThatRecordOnlyAndClearAllRemovesEvery() {
        record("English", "Hello", "French", "Bonjour");
        record("English", "Thank you", "French", "Merci");
        // Deletes Thank you, the newest record, so Hello is the only record left.
        store().deleteById(newest());
        assertEquals(1, store().getAll().size());
        assertEquals("Hello", store().getAll().get(0).getSourceText());
        record("English", "Yes", "French", "Oui");
        store().clearAll();
        assertEquals(0, store().getAll().size());
    }

    @Test
    public void clearingThePhrasebookReturnsNothingAndKeepsTheRecords() {
        record("English", "Hello", "French", "Bonjour");
        record("English", "Thank you", "French", "Merci");
        // Bookmarks both records. Passing true to getPhrasebookRecords is then expected to return
        // an empty list and leave no bookmark behind, while both records remain in the store.
        for (int i = 0; i < 2; i++) store().setPhrasebookFlag(store().getAll().get(i).getId(), 1);
        assertEquals(0, store().getPhrasebookRecords(true).size());
        assertEquals(0, store().getPhrasebookRecords(false).size());
        assertEquals(2, store().getAll().size());
    }
}
