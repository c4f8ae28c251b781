package com.cyteno.neo.data;

/**
 * An operation of the device-settings file: the AT command to send, the replies that mean
 * success or error, the messages to show and the repeat interval.
 */
public class SenaNeoDeviceSettingOperation {

    public String name = null;
    public SenaNeoDeviceSettingConstraint constraint = new SenaNeoDeviceSettingConstraint();
    public String command = null;
    public String commandMessage = null;
    public String responseOK = null;
    public String responseOKMessage = null;
    public String responseError = null;
    public String responseErrorMessage = null;
    public int interval = 0;
}
