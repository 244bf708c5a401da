/*
 * One selectable language: auto is true for the auto-detect choice, whose locale Translator leaves
 * null, and false for a real locale.
 */
package com.milefen.cameratranslator.utilities;

import java.util.Locale;

public class LanguageEntry {
    public boolean auto;

    public Locale locale;
}
