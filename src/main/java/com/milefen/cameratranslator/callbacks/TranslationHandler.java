/*
 * Callback run after a translation completes, carrying two flags: bookmarked and saved.
 */
package com.milefen.cameratranslator.callbacks;

public interface TranslationHandler {
    void onTranslated(boolean bookmarked, boolean saved);
}
