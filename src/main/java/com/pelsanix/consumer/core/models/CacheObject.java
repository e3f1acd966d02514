/*
 * Pairs a response string with a long dateCached value; both fields are public and mutable.
 */
package com.pelsanix.consumer.core.models;

/**
 * A cacheable object model
 *
 */
public class CacheObject {

    public String response;
    public long dateCached;

    public CacheObject(String response, long dateCached) {
        this.response = response;
        this.dateCached = dateCached;
    }
}
