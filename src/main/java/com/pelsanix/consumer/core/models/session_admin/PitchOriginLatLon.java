/*
 * Holds one latitude and longitude pair as floats; no logic.
 */
package com.pelsanix.consumer.core.models.session_admin;

@SuppressWarnings("unused")
public class PitchOriginLatLon {

    public float latitude;
    public float longitude;
}
