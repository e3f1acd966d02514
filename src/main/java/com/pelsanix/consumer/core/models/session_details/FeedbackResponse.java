/*
 * Holds two boolean flags, isPristine and liked, together as one value object.
 */
package com.pelsanix.consumer.core.models.session_details;

public class FeedbackResponse {
    public boolean isPristine;
    public boolean liked;
}
