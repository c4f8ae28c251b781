package com.cyteno.neo.data;

/**
 * One slot of a SMAI headset's Bluetooth intercom pairing list. On the wire a slot is 7 bytes:
 * the 6-byte BD address, then the universal intercom flag.
 */
public class SenaNeoSMAIBluetoothIntercomPairedDevice extends SenaNeoBluetoothDevice {

    public int universalIntercom;

    public SenaNeoSMAIBluetoothIntercomPairedDevice()
    {
        super();
        universalIntercom = 0;
    }

    @Override
    public void initialize()
    {
        super.initialize();
        universalIntercom = 0;
    }

    /**
     * Reads one 7-byte record at offset: address bytes offset..offset+5, flag at offset+6.
     */
    @Override
    public void initialize(byte[] bytes, int offset)
    {
        initialize();
        setDeviceBDAddress(bytes, offset);
        universalIntercom = bytes[offset + 6] & 0xFF;
    }

    /**
     * Address, name and the universal intercom flag.
     */
    public void copyWith(SenaNeoSMAIBluetoothIntercomPairedDevice other)
    {
        super.copyWith(other);
        this.universalIntercom = other.universalIntercom;
    }
}
