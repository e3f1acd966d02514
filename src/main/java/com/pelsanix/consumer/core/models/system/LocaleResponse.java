/*
 * Wraps the array of LocaleData entries available for selection.
 */
package com.pelsanix.consumer.core.models.system;

public class LocaleResponse {
    public LocaleData[] availableLocales;
}
