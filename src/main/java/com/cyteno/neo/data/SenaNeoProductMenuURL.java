package com.cyteno.neo.data;

/**
 * A menu URL that applies to devices whose firmware is at most deviceMenuVersion.
 */
public class SenaNeoProductMenuURL {

    public String deviceMenuURL = null;
    public SenaNeoSenaDeviceVersion deviceMenuVersion = new SenaNeoSenaDeviceVersion();
}
