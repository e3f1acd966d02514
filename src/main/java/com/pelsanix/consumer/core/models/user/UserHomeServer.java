/*
 * Holds a domain string and an API folder string; UserServer wraps one of these.
 */
package com.pelsanix.consumer.core.models.user;

public class UserHomeServer {
    public String domain;
    public String apiFolder;
}
