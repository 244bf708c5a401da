package com.milefen.cameratranslator.models;

import com.google.c.a.c;

import java.util.List;

public class TranslateResponse {
    @com.google.c.a.a_2
    @c(a = "data")
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        @com.google.c.a.a_2
        @c(a = "translations")
        private List<Translation> translations;

        public List<Translation> getTranslations() {
            return translations;
        }
    }

    public class Translation {
        @com.google.c.a.a_2
        @c(a = "translatedText")
        private String translatedText;

        public String getTranslatedText() {
            return translatedText;
        }
    }
}
