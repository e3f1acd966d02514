/*
 * Plain holder of a uuid, names, player id and address; no logic.
 */
package com.pelsanix.consumer.core.models.device;

public class DeviceResponse {

    public String uuid;
    public String friendlyName;
    public int players_playerID;
    public String bleAddress;
}
