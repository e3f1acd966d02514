/*
 * Lists the supported languages, each with a numeric id, a display name read from app string
 * resources and a two-letter code.
 */
package com.pelsanix.consumer.core.enumeration;

import com.pelsanix.consumer.PelsaNixApplication;
import com.pelsanix.consumer.R;

public enum LanguageEnum {

    /**
     * Each name is fetched once, when the enum class is first initialized, so it keeps the
     * resource text in effect then. The ids are not in declaration order.
     */
    ENGLISH(10, PelsaNixApplication.getAppContext().getString(R.string.language_english_en), "en"),
    FRENCH(86, PelsaNixApplication.getAppContext().getString(R.string.language_french_fr), "fr"),
    GERMAN(3, PelsaNixApplication.getAppContext().getString(R.string.language_german_de), "de"),
    ITALIAN(118, PelsaNixApplication.getAppContext().getString(R.string.language_italian_it), "it"),
    SPANISH(4, PelsaNixApplication.getAppContext().getString(R.string.language_spanish_es), "es");

    public int id;
    public String language; // Literal name of language
    public String languageCode; // Two-letter language code

    LanguageEnum(int id, String language, String languageCode) {
        this.id = id;
        this.language = language;
        this.languageCode = languageCode;
    }
}
