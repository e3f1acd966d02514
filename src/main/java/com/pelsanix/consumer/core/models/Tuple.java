package com.pelsanix.consumer.core.models;

/**
 * A pair of values, read through the public fields x and y.
 */
public class Tuple<X, Y> {
    /**
     * The fields are final, but the values may be null or mutable.
     */
    public final X x;
    public final Y y;

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }
}
