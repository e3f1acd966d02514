/*
 * One locale entry: an id, a language and a code; UserResponse also embeds one.
 */
package com.pelsanix.consumer.core.models.system;

public class LocaleData {
    public int localeID;
    public String language;
    public String code;
}
