/*
 * Maps each notification kind to the integer code it carries; FRIEND_INVITE is code 1.
 */
package com.pelsanix.consumer.core.enumeration;

/**
 * Codes of UserNotification.notificationType.
 */
public enum NotificationType {

    FRIEND_INVITE(1);

    private int notificationType;

    NotificationType(int type) {
        notificationType = type;
    }

    public int getNotificationType() {
        return notificationType;
    }
}
