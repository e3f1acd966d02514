/*
 * Wraps a single UserHomeServer, the pair of a domain and an API folder.
 */
package com.pelsanix.consumer.core.models.user;

public class UserServer {
    public UserHomeServer userHomeServer;
}
