package com.cyteno.neo.data;

import java.util.ArrayList;

/**
 * One saved headset (spmDevice) with its intercom pairing list, one entry per pairing slot.
 */
public class SenaNeoSPMRecord {

    public SenaNeoSPMDevice spmDevice = null;
    public ArrayList<SenaNeoSPMDevice> pairingList = new ArrayList<SenaNeoSPMDevice>();

    /**
     * Puts a copy of the device at the front of the pairing list, the way a new pairing takes
     * the first slot. An entry with the same address is emptied first; the entries before the
     * first empty slot move down by one, and the list keeps its length (an empty list grows by
     * one). The record is marked changed, so the next sync writes the list to the headset. A copy
     * is stored because the scanned device object is reused for the next scan.
     */
    public void addPairingList(SenaNeoSPMDevice device)
    {
        SenaNeoSPMDevice newDevice = new SenaNeoSPMDevice();
        newDevice.deviceBDAddress = device.deviceBDAddress;
        newDevice.deviceName = device.deviceName;
        newDevice.productCode = device.productCode;
        newDevice.productID = device.productID;
        newDevice.productName = device.productName;
        newDevice.ble = device.ble;
        newDevice.changed = true;

        for (int i = 0; i < pairingList.size(); i++) {
            if (pairingList.get(i).equalsWith(device.deviceBDAddress)) {
                pairingList.get(i).initialize();
                break;
            }
        }

        if (pairingList.size() > 0) {
            int removeIndex = pairingList.size() - 1;
            for (int i = 0; i < pairingList.size(); i++) {
                if (pairingList.get(i).isEmpty()) {
                    removeIndex = i;
                    break;
                }
            }
            pairingList.remove(removeIndex);
        }
        pairingList.add(0, newDevice);

        if (spmDevice != null) {
            spmDevice.changed = true;
        }
    }
}
