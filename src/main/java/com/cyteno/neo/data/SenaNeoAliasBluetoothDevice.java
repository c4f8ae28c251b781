package com.cyteno.neo.data;

/**
 * A device with the alias the user gave it. The lists of these are kept sorted by address.
 */
public class SenaNeoAliasBluetoothDevice extends SenaNeoBluetoothDevice {

    public String deviceAlias;
    public int groupInformation;

    public SenaNeoAliasBluetoothDevice()
    {
        super();
        deviceAlias = null;
        groupInformation = 0;
    }
}
