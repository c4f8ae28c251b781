package com.cyteno.neo.data;

/**
 * A firmware file to download: its url and size in bytes.
 */
public class SenaNeoOtaPackage {

    public String url = null;
    public int size = 0;
}
