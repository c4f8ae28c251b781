package com.cyteno.neo.data;

/**
 * A menu type that applies to devices whose firmware is at most deviceMenuVersion.
 */
public class SenaNeoProductMenuType {

    public int deviceMenuType = 0;
    public SenaNeoSenaDeviceVersion deviceMenuVersion = new SenaNeoSenaDeviceVersion();
}
