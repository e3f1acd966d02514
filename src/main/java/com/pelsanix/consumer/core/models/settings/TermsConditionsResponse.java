/*
 * Holds two URL strings, one for privacy and one for terms.
 */
package com.pelsanix.consumer.core.models.settings;

public class TermsConditionsResponse {
    public String privacyURL;
    public String termsURL;
}
