package com.cyteno.neo.data;

/**
 * One voice-prompt language: id is the headset's language number as text, packageIdx the index
 * of the voice-prompt package that holds it (negative: the package already on the headset).
 */
public class SenaNeoOtaLanguage {

    public String id = null;
    public String name = null;
    public int packageIdx = -1;
}
