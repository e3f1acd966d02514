/*
 * Carries a single pitchID value as its only field.
 */
package com.pelsanix.consumer.core.models.session_admin;

public class SavePitchResponse {

    public int pitchID;
}
