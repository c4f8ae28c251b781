package com.cyteno.neo.data;

/**
 * An action of the device-settings file, keyed by userPSKey; called marks that it has run.
 */
public class SenaNeoDeviceSettingAction {

    public int repeat = 0;
    public int userPSKey = -1;
    public boolean called = false;
}
