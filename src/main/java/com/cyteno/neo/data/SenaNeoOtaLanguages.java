package com.cyteno.neo.data;

import java.util.ArrayList;

/**
 * The voice-prompt languages offered for devices whose firmware is at most deviceMenuVersion.
 */
public class SenaNeoOtaLanguages {

    public SenaNeoSenaDeviceVersion deviceMenuVersion = new SenaNeoSenaDeviceVersion();
    public ArrayList<SenaNeoOtaLanguage> otaLanguages = new ArrayList<SenaNeoOtaLanguage>();
}
