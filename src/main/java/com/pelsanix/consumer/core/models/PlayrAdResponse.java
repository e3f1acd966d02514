/*
 * Plain holder for a canShow flag and display text fields, with no logic.
 */
package com.pelsanix.consumer.core.models;

public class PlayrAdResponse {

    public boolean canShow;
    public String text;
    public String title;
    public String ctaTitle;
    public String androidLink;
}
