/*
 * Immutable value holding one translation record: an id, two language-and-text pairs, and a time
 * in milliseconds. The constructor sets every field once, and the getters only read them. The SMS
 * screen fills the same slots with a message's sender, body and date.
 */
package com.milefen.cameratranslator.models;

/**
 * One stored translation. SmsAdapter reuses it for a message: title, body and date.
 */
public class HistoryEntry {

    /**
     * Every construction shown passes 0.
     */
    private int id;
    private String sourceLanguage, sourceText, targetLanguage, targetText;
    private long time;

    public HistoryEntry(int id, String sourceLanguage, String sourceText, String targetLanguage, String targetText, long time) {

        this.id = id;
        this.sourceLanguage = sourceLanguage;
        this.sourceText = sourceText;
        this.targetLanguage = targetLanguage;
        this.targetText = targetText;
        this.time = time;
    }

    public int getId() {

        return id;
    }

    public String getSourceLanguage() {

        return sourceLanguage;
    }

    public String getSourceText() {

        return sourceText;
    }

    public String getTargetLanguage() {

        return targetLanguage;
    }

    public String getTargetText() {

        return targetText;
    }

    public long getTime() {

        return time;
    }
}
