/*
 * Receives either a chosen language entry, which may be the auto-detect one, or a chosen piece of
 * text.
 */
package com.milefen.cameratranslator.callbacks;

import com.milefen.cameratranslator.utilities.LanguageEntry;

public interface LanguageSelectionListener {
    void onLocaleSelected(LanguageEntry languageEntry);

    void onTextSelected(String text);
}
