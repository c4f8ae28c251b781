package com.cyteno.neo.data;

/**
 * A Wi-Fi access point the accessory found in its scan.
 */
public class SenaNeoAP {

    public String bdAddress = null;
    public String ssid = null;
    public String protocol = null;
    public String frequency = null;
    public boolean encryption = false;
    public String bitrates = null;
    public String quality = null;
}
