/*
 * Bundles the two half splits with feedback text, its title and unit strings.
 */
package com.pelsanix.consumer.core.models.session_details;

public class SessionHalfSplitsResponse {
    public SessionHalfSplits halves;
    public String feedback;
    public String feedbackTitle;
    public SessionUnits units;
}
