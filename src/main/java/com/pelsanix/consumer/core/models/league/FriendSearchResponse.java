/*
 * Plain holder of a search result's display name, ids, pending flag and nationality details; has
 * no methods.
 */
package com.pelsanix.consumer.core.models.league;

@SuppressWarnings("unused")
public class FriendSearchResponse {

    public String displayName;
    public int playerID;
    public int userID;
    public boolean isPending;
    public String nationalityName;
    public String nationalityURL;
    public String nationalityCode;
    public int nationalityID;
}
