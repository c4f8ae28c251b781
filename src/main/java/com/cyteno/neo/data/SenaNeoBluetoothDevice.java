package com.cyteno.neo.data;

import android.util.Log;

/**
 * One Bluetooth device: its BD address in the pure form (12 hex digits without colons, as
 * SenaNeoData.getPureAddress gives it) and its name. An address of all zeros, or none, marks an
 * empty slot.
 */
public class SenaNeoBluetoothDevice {

    public static final String BD_ADDRESS_EMPTY =    "000000000000";

    public String deviceBDAddress;
    public String deviceName;

    public SenaNeoBluetoothDevice()
    {
        initialize();
    }

    public SenaNeoBluetoothDevice(String deviceBDAddress, String deviceName)
    {
        this.deviceBDAddress = deviceBDAddress;
        this.deviceName = deviceName;
    }

    /**
     * Empties the device, so isEmpty is true afterwards.
     */
    public void initialize()
    {
        deviceBDAddress = BD_ADDRESS_EMPTY;
        deviceName = null;
    }

    /**
     * Reads a 6-byte BD address at offset; the name is cleared.
     */
    public void initialize(byte[] bytes, int offset)
    {
        initialize();
        setDeviceBDAddress(bytes, offset);
    }

    public void setDeviceBDAddress(String deviceBDAddress)
    {
        this.deviceBDAddress = deviceBDAddress;
    }

    /**
     * Six bytes, most significant first, become 12 upper-case hex digits. For example
     * {0x00, 0x01, 0x95, 0x12, 0xAB, 0xCD} gives "00019512ABCD".
     */
    public void setDeviceBDAddress(byte[] bytes, int offset)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            stringBuilder.append(String.format("%02X", bytes[offset + i] & 0xFF));
        }
        this.deviceBDAddress = stringBuilder.toString();
    }

    /**
     * Address and name only.
     */
    public void copyWith(SenaNeoBluetoothDevice other)
    {
        this.deviceBDAddress = other.deviceBDAddress;
        this.deviceName = other.deviceName;
    }

    public boolean isEmpty()
    {
        return (deviceBDAddress == null || deviceBDAddress.length() < 1 || deviceBDAddress.equals(BD_ADDRESS_EMPTY));
    }

    /**
     * Addresses are compared case-insensitively; a null address matches nothing.
     */
    public boolean equalsWithBDAddress(String bdAddress)
    {
        return (deviceBDAddress != null && bdAddress != null && deviceBDAddress.equalsIgnoreCase(bdAddress));
    }

    /**
     * Two devices are the same device when their addresses are equal; the names do not count.
     */
    @Override
    public boolean equals(Object object)
    {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SenaNeoBluetoothDevice)) {
            return false;
        }
        return equalsWithBDAddress(((SenaNeoBluetoothDevice) object).deviceBDAddress);
    }

    @Override
    public int hashCode()
    {
        return (deviceBDAddress == null) ? 0 : deviceBDAddress.toUpperCase().hashCode();
    }

    /**
     * The last four characters, "00019512ABCD" gives "ABCD". A shorter address is returned as it
     * is, and null gives "".
     */
    public static String getLast4DigitsFromBDAddress(String bdAddress)
    {
        if (bdAddress == null) {
            return "";
        }
        if (bdAddress.length() < 4) {
            return bdAddress;
        }
        return bdAddress.substring(bdAddress.length() - 4);
    }

    public String getLast4DigitsFromBDAddress()
    {
        return getLast4DigitsFromBDAddress(deviceBDAddress);
    }

    /**
     * Display form with a colon between byte pairs, "00019512ABCD" gives "00:01:95:12:AB:CD".
     * Null gives "".
     */
    public static String getUserFriendlyBDAddressFromByteArray(String bdAddress)
    {
        if (bdAddress == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < bdAddress.length(); i += 2) {
            if (i > 0) {
                stringBuilder.append(':');
            }
            stringBuilder.append(bdAddress.substring(i, Math.min(i + 2, bdAddress.length())));
        }
        return stringBuilder.toString().toUpperCase();
    }

    public String getUserFriendlyBDAddressFromByteArray()
    {
        return getUserFriendlyBDAddressFromByteArray(deviceBDAddress);
    }

    public void log()
    {
        Log.i("zo", "SenaNeoBluetoothDevice] BD Address: " + deviceBDAddress + ", Name: " + deviceName);
    }
}
