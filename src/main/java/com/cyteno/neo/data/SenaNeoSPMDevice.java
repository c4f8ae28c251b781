package com.cyteno.neo.data;

/**
 * A headset as kept in a pairing-list record: its own device or one of its pairing-list
 * entries. productCode is the product id the headset reports (the catalogue's product_id),
 * productID the catalogue product. An address of all zeros marks an empty pairing slot; such a
 * slot is still saved, so the record keeps its slot positions.
 */
public class SenaNeoSPMDevice {

    public String deviceBDAddress;
    public String deviceName;
    public String productCode;
    public String productID;
    public String productName;
    public boolean ble;
    public boolean changed;

    public SenaNeoSPMDevice()
    {
        initialize();
    }

    public void initialize()
    {
        deviceBDAddress = SenaNeoBluetoothDevice.BD_ADDRESS_EMPTY;
        deviceName = null;
        productCode = null;
        productID = null;
        productName = null;
        ble = false;
        changed = false;
    }

    public void setDeviceBDAddress(String deviceBDAddress)
    {
        this.deviceBDAddress = deviceBDAddress;
    }

    public boolean isEmpty()
    {
        return (deviceBDAddress == null || deviceBDAddress.length() < 1 || deviceBDAddress.equals(SenaNeoBluetoothDevice.BD_ADDRESS_EMPTY));
    }

    /**
     * Compares the address case-insensitively; null on either side is no match.
     */
    public boolean equalsWith(String bdAddress)
    {
        return (deviceBDAddress != null && bdAddress != null && deviceBDAddress.equalsIgnoreCase(bdAddress));
    }

    public String getLast4DigitsFromBDAddress()
    {
        return SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress(deviceBDAddress);
    }
}
