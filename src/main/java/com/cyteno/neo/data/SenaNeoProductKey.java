package com.cyteno.neo.data;

/**
 * A product id shared by several products. The headset's value of PS key userPSKey
 * (valueLength bytes) tells them apart (SenaNeoData.getProductIndexSelectedFromProductKeyAndValue).
 */
public class SenaNeoProductKey {

    public String id = null;
    public int userPSKey = -1;
    public int valueLength = 0;
}
