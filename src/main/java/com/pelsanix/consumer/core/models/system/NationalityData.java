/*
 * A nationality record with a name, code, id, continent and flag string.
 */
package com.pelsanix.consumer.core.models.system;

public class NationalityData {
    public String name;
    public String code;
    public int nationalityID;
    public String continent;
    public String flag;
}
