package com.cyteno.neo.data;

/**
 * Type, url and size of one product menu, as chosen for the connected firmware.
 */
public class SenaNeoProductMenuTypeURLSize {

    public int type;
    public String url;
    public String size;

    public SenaNeoProductMenuTypeURLSize(int type, String url, String size)
    {
        this.type = type;
        this.url = url;
        this.size = size;
    }
}
