package com.cyteno.neo.data;

import android.util.Log;

/**
 * Catalogue series; products name it by id. show 1 makes it visible in the guides.
 */
public class SenaNeoSenaSeries {

    public String id = null;
    public String name = null;
    public int show = 0;

    public void log()
    {
        Log.i("zo", "SenaNeoSenaSeries] id: " + id + ", name: " + name + ", show: " + show);
    }
}
