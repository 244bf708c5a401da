/*
 * Checks Translator's language table and its refusals, with no screen involved. getLanguages gives
 * entries sorted by display name, optionally led by an Auto Detect entry whose locale is null. The
 * name lookups map a language name to a code and to a locale. translate reads both sides from
 * Preferences and reports through TranslationCallback.
 */
package com.milefen.cameratranslator.utilities;

import com.milefen.cameratranslator.AppTestBase;
import com.milefen.cameratranslator.callbacks.TranslationCallback;
import com.google.gson.Gson;

import org.junit.Test;

import java.text.Collator;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TranslatorTest extends AppTestBase {

    private Translator translator() {
        return Translator.getInstance();
    }

    @Test
    public void languagesAreSortedByNameWithAutoDetectFirstOnlyWhenAsked() {
        List<LanguageEntry> plain = translator().getLanguages(false);
        for (LanguageEntry e : plain) assertFalse(e.auto);
        for (int i = 1; i < plain.size(); i++)
            assertTrue(Collator.getInstance().compare(plain.get(i - 1).locale.getDisplayLanguage(), plain.get(i).locale.getDisplayLanguage()) <= 0);

        List<LanguageEntry> withAuto = translator().getLanguages(true);
        assertTrue(withAuto.get(0).auto);
        assertNull(withAuto.get(0).locale);
        assertEquals(plain.size() + 1, withAuto.size());
        // The Auto Detect entry only shifts the list: the first real language moves from index 0
        // to index 1.
        assertEquals(plain.get(0).locale, withAuto.get(1).locale);
    }

    @Test
    public void lookupsByNameGiveCodeAndLocaleOrAutoAndNull() {
        assertEquals("fr", translator().getLanguageCode("French"));
        assertEquals("auto", translator().getLanguageCode("Auto Detect"));
        // An unknown name falls back to the auto code, while findLocale returns null for it;
        // findLocale also ignores case.
        assertEquals("auto", translator().getLanguageCode("Klingon"));
        assertEquals(new Locale("de"), translator().findLocale("german"));
        assertNull(translator().findLocale("klingon"));
    }

    @Test
    public void translateRefusesALanguageThatTheTokenServiceLacks() {
        final int[] failures = {0};
        TranslationCallback callback = new TranslationCallback() {
            @Override
            public void onSuccess(String response, Gson gson) {
            }

            @Override
            public void onFailure() {
                failures[0]++;
            }
        };
        Preferences.getInstance().setToLocale("Yoruba");
        translator().translate(activity, "Hello", callback);
        // The failure is counted right after translate returns, so an unsupported target is
        // refused before any request. An unsupported source, below, is refused the same way.
        assertEquals(1, failures[0]);

        Preferences.getInstance().setToLocale("French");
        Preferences.getInstance().setFromLocale("Yoruba");
        translator().translate(activity, "Hello", callback);
        assertEquals(2, failures[0]);
    }
}
