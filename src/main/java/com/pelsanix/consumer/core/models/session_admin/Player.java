/*
 * Holds a player id and a name; no behavior.
 */
package com.pelsanix.consumer.core.models.session_admin;

public class Player {

    public int playerID;
    public String name;

}
