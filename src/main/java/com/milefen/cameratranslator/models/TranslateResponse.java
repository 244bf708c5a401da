/*
 * Gson model for a JSON reply whose data object holds a list of translations, each carrying
 * translatedText. Fields are matched to the keys named in SerializedName. Data and Translation are
 * inner, non-static classes, so each of their instances belongs to an enclosing instance.
 */
package com.milefen.cameratranslator.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TranslateResponse {
    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        @Expose
        @SerializedName("translations")
        private List<Translation> translations;

        public List<Translation> getTranslations() {
            return translations;
        }
    }

    public class Translation {
        @Expose
        @SerializedName("translatedText")
        private String translatedText;

        public String getTranslatedText() {
            return translatedText;
        }
    }
}
