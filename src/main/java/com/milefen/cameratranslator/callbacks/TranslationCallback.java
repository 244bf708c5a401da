package com.milefen.cameratranslator.callbacks;

import com.google.c.f;

public interface TranslationCallback {
    void onSuccess(String response, f gson) throws Exception;
    void onFailure();
}
