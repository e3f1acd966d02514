/*
 * One metric reading: a double value plus integer order and percentage fields.
 */
package com.pelsanix.consumer.core.models.session_details;

public class SessionMetric {
    public int order;
    public double value;
    public int percentage;
}
