/*
 * Holds an unseen count and an array of UserNotification records.
 */
package com.pelsanix.consumer.core.models.league;

public class NotificationResponse {

    public int unseenNotificationsCount;
    public UserNotification[] notifications;

}
