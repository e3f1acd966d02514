/*
 * Keeps a token string and the header name it goes under as two independent, unsynchronized fields
 * that are set separately.
 */
package com.pelsanix.consumer.core.webinterface;

/**
 * Holds the auth token and the header it is sent under.
 */
public class TokenManager {
    private String tokenHeader;
    private String token;

    public void setTokenHeader(String tokenHeader) {
        this.tokenHeader = tokenHeader;
    }

    public String getTokenHeader() {
        return tokenHeader;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * An empty string counts as no token, the same as null.
     */
    public boolean hasToken() {
        return token != null && !token.isEmpty();
    }

    /**
     * Only the token is dropped; the header name stays for the next setToken.
     */
    public void clearToken() {
        token = null;
    }
}
