/*
 * Groups SettingsListItem positions under one sportID for ProfileDataResponse.positionList.
 */
package com.pelsanix.consumer.core.models.settings;

public class SettingPositionItem {
    public int sportID;
    public SettingsListItem[] positions;
}
