/*
 * Delivers a raw response string and a Gson instance on success, or a bare failure; Translator
 * passes null for the Gson argument to its callers.
 */
package com.milefen.cameratranslator.callbacks;

import com.google.gson.Gson;

public interface TranslationCallback {
    void onSuccess(String response, Gson gson) throws Exception;
    void onFailure();
}
