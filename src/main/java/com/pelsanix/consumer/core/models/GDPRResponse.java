package com.pelsanix.consumer.core.models;

/**
 * Response model for the GDPR check API response
 *
 */
public class GDPRResponse {

    /**
     * All fields are filled straight from the GDPR check response, so the names must match its
     * keys.
     */
    public boolean hasAgreedToLatestTC;
    public boolean isSubAccount;
    public boolean requiresParentalConsent;
    public boolean awaitingParentalAgreement;
    public String termsURL;
    public String privacyURL;
}
