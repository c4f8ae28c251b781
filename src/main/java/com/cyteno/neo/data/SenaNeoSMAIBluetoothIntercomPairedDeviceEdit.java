package com.cyteno.neo.data;

/**
 * An entry of the pairing list being edited. indexPairedDevices is the slot the device held
 * when editing started and indexPairedDevicesNew the slot it goes to on save; -1 means none, so
 * a newly found device starts with no slot.
 */
public class SenaNeoSMAIBluetoothIntercomPairedDeviceEdit {

    public String deviceBDAddress;
    public String deviceName;
    public int universalIntercom;
    public int indexPairedDevices;
    public int indexPairedDevicesNew;

    public SenaNeoSMAIBluetoothIntercomPairedDeviceEdit()
    {
        deviceBDAddress = null;
        deviceName = null;
        universalIntercom = 0;
        indexPairedDevices = -1;
        indexPairedDevicesNew = -1;
    }

    /**
     * Address and name only, so an entry refreshed from a name report keeps its slots and flag.
     */
    public void copyWith(SenaNeoSMAIBluetoothIntercomPairedDeviceEdit other)
    {
        this.deviceBDAddress = other.deviceBDAddress;
        this.deviceName = other.deviceName;
    }

    /**
     * The same device means the same address, compared case-insensitively.
     */
    @Override
    public boolean equals(Object object)
    {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SenaNeoSMAIBluetoothIntercomPairedDeviceEdit)) {
            return false;
        }
        String other = ((SenaNeoSMAIBluetoothIntercomPairedDeviceEdit) object).deviceBDAddress;
        return (deviceBDAddress != null && other != null && deviceBDAddress.equalsIgnoreCase(other));
    }

    @Override
    public int hashCode()
    {
        return (deviceBDAddress == null) ? 0 : deviceBDAddress.toUpperCase().hashCode();
    }
}
