/*
 * Plain holder of one notification: click and social flags, creation time as a long, title,
 * description with its parameter strings, button texts, ids, type and a redirect path.
 */
package com.pelsanix.consumer.core.models.league;

public class UserNotification {
    public boolean hasBeenClicked;
    public boolean social;
    public long dateCreated;
    public String title;
    public String desc;
    public String[] descParameters;
    public String cancel;
    public String confirm;
    public String nationality;
    public String position;
    public int notificationID;
    public int notificationType;
    public int sourcePlayerID;
    public String redirectPath;

}
