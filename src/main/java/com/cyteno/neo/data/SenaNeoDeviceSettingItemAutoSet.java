package com.cyteno.neo.data;

/**
 * One auto_set attribute of an item, kept as written in the device-settings file.
 */
public class SenaNeoDeviceSettingItemAutoSet {

    public String autoSet;

    public SenaNeoDeviceSettingItemAutoSet(String autoSet)
    {
        this.autoSet = autoSet;
    }
}
