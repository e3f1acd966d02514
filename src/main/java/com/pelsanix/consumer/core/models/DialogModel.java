/*
 * Holds one selectable spinner entry: an id, a display name, an optional value and a selection
 * flag. The shorter constructors chain to the longer ones and set isSelected to false.
 */
package com.pelsanix.consumer.core.models;

/**
 * Model containing the data required to populate the Dialog Spinner
 *
 */
public class DialogModel {

    private int id;
    private String itemName;
    private String itemValue;
    private boolean isSelected;

    /**
     * This constructor and the three-argument boolean one never set itemValue, so getItemValue
     * returns null for entries built with them.
     */
    public DialogModel(int id, String itemName) {
        this(id, itemName, false);
    }

    public DialogModel(int id, String itemName, boolean isSelected) {
        this.id = id;
        this.itemName = itemName;
        this.isSelected = isSelected;
    }

    public DialogModel(int id, String itemName, String itemValue) {
        this(id, itemName, itemValue, false);
    }

    public DialogModel(int id, String itemName, String itemValue, boolean isSelected) {
        this.id = id;
        this.itemName = itemName;
        this.itemValue = itemValue;
        this.isSelected = isSelected;
    }

    public int getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    /**
     * The selection flag is the only state that can change after construction.
     */
    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }
}
