package com.cyteno.neo.data;

/**
 * A menu of the catalogue. The catalogue gives only the id; the other fields are filled by
 * SenaNeoDataUtility.setMenus and kept in the preferences.
 */
public class SenaNeoMenu {

    public String id = null;
    public String name = null;
    public String shortName = null;
    public String iconURL = null;
    public String iconPressedURL = null;
    public int type = 0;
    public int needBluetoothConnection = 0;
}
