/*
 * A position record with a name, an id, a team week size and its sport id.
 */
package com.pelsanix.consumer.core.models.system;

public class PositionData {
    public String name;
    public int teamWeekSize;
    public int positionID;
    public int sport_sportID;
}
