package com.cyteno.neo.data;

import java.util.ArrayList;

/**
 * The group intercom list of an AT headset (SenaNeoATData.intercomSetting): intercomDevices as the
 * headset has it, intercomDevicesEditing as the user edits it.
 */
public class SenaNeoATIntercomSetting {

    public ArrayList<SenaNeoBluetoothDevice> intercomDevices = new ArrayList<SenaNeoBluetoothDevice>();
    public ArrayList<SenaNeoBluetoothDevice> intercomDevicesEditing = new ArrayList<SenaNeoBluetoothDevice>();

    public boolean isEmpty()
    {
        return intercomDevices.isEmpty();
    }

    /**
     * The number of members of the group, empty entries not counted.
     */
    public int getCountGroup()
    {
        int count = 0;
        for (int i = 0; i < intercomDevices.size(); i++) {
            if (!intercomDevices.get(i).isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * True when the edited list differs from the headset's list in length or in any address.
     */
    public boolean isModified()
    {
        if (intercomDevices.size() != intercomDevicesEditing.size()) {
            return true;
        }
        for (int i = 0; i < intercomDevices.size(); i++) {
            if (!intercomDevices.get(i).equals(intercomDevicesEditing.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The edited list becomes the headset's list (copies, so later edits do not touch it).
     */
    public void recoverFromIntercomDevicesEditing()
    {
        intercomDevices.clear();
        for (int i = 0; i < intercomDevicesEditing.size(); i++) {
            SenaNeoBluetoothDevice device = new SenaNeoBluetoothDevice();
            device.copyWith(intercomDevicesEditing.get(i));
            intercomDevices.add(device);
        }
    }
}
