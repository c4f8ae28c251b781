package com.cyteno.neo.data;

/**
 * One choice of a setting: the value stored in the headset and its display name.
 */
public class SenaNeoDeviceSettingReferenceValue {

    public int intValue = 0;
    public String stringValue = null;
    public String name = null;
    public String description = null;
}
