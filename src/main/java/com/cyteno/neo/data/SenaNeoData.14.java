package com.cyteno.neo.data;

import android.content.Context;
import android.content.SharedPreferences;
import com.cyteno.senaneomotorcycles.R;
import java.util.ArrayList;

public class SenaNeoData {

    /**
     * Two protocol paths: SMAI fills the first category and notifies the handler, any other
     * protocol resets AT values and writes 0x0E. Any exception on either path falls back to
     * initializeAsDeviceNotSelected.
     */
    public void doAfterReadDeviceSettingCategories() {
        try {
            if (isSMAIProtocol()) {
                // Guards get(0) against an empty category list.
                if (deviceSettingCategories.size() > 0) {
                    SenaNeoDeviceSettingCategory category = this.deviceSettingCategories.get(0);
                    category.setItemsFromValues();
                }
                getData().setBluetoothAutoConnectStatus(16, true);
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(1004, null);
            } else {
                // Writes preferences only when the stored protocol value actually changes.
                if (latestProtocolBluetooth != 1) {
                    latestProtocolBluetooth = 1;
                    savePreferences();
                }
                atData.initializeFMRadioValues();
                atData.initializeSpeedDialValues();
                atData.threadConnect.write(0x0E);
            }
        } catch(Exception e) {
            initializeAsDeviceNotSelected();
        }
    }

    Context context;
    public boolean spmQuickGuideOpened;
    public ArrayList<SenaNeoSPMRecord> spmRecords;
    public ArrayList<SenaNeoDeviceSettingCategory> deviceSettingCategories;
    public SenaNeoATData atData;

    public int latestProtocolBluetooth;

    public void readSPMRecords() {

        // The file name is built from the app name resource, so a different app name reads a
        // different preferences file.
        String preferencesName = context.getText(R.string.app_name) + "PreferencesNameSPM";
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        int nDevices = 0;
        // Defaults to true when the flag was never saved.
        spmQuickGuideOpened = sharedPreferences.getBoolean("KeyQuickGuideOpened", true);

        // Records are stored under keys suffixed with a two-digit device index,
        // paired devices with an additional two-digit pairing index.
        while (true) {
            // Reading stops at the first missing address, so records after a gap in the indices
            // are never loaded. For example, device 3 uses "MyDeviceDeviceBDAddress03"; from 100
            // on, %02d gives three digits.
            String strDeviceBDAddress = sharedPreferences.getString(String.format("%s%02d","MyDeviceDeviceBDAddress", nDevices), null);
            if (strDeviceBDAddress == null) {
                break;
            }
            SenaNeoSPMRecord spmRecord = new SenaNeoSPMRecord();

            SenaNeoSPMDevice item = new SenaNeoSPMDevice();
            item.deviceBDAddress = strDeviceBDAddress;
            // Missing fields come back as null, and missing flags as false.
            String productCode = sharedPreferences.getString(String.format("%s%02d","MyDeviceProductCode", nDevices), null);
            item.productCode = productCode;
            String strProductID = sharedPreferences.getString(String.format("%s%02d","MyDeviceProductID", nDevices), null);
            item.productID = strProductID;
            String strProductName = sharedPreferences.getString(String.format("%s%02d","MyDeviceProductName", nDevices), null);
            item.productName = strProductName;
            String strDeviceName = sharedPreferences.getString(String.format("%s%02d","MyDeviceDeviceName", nDevices), null);
            item.deviceName = strDeviceName;
            boolean BLE = sharedPreferences.getBoolean(String.format("%s%02d","MyDeviceBLE", nDevices), false);
            item.ble = BLE;
            boolean changed = sharedPreferences.getBoolean(String.format("%s%02d","MyDeviceChanged", nDevices), false);
            item.changed = changed;
            spmRecord.spmDevice = item;

            int nPairingDevice = 0;
            while (true) {
                // Paired keys append the pairing index to the device index. For example, device 3,
                // pairing 2 uses "DeviceBDAddress0302".
                String strDeviceBDAddressPaired = sharedPreferences.getString(String.format("%s%02d%02d","DeviceBDAddress", nDevices, nPairingDevice), null);
                if (strDeviceBDAddressPaired == null) {
                    break;
                }
                SenaNeoSPMDevice itemPairedDevice = new SenaNeoSPMDevice();
                itemPairedDevice.deviceBDAddress = strDeviceBDAddressPaired;
                String productCodePaired = sharedPreferences.getString(String.format("%s%02d%02d","ProductCode", nDevices, nPairingDevice), null);
                itemPairedDevice.productCode = productCodePaired;
                String strProductIDPaired = sharedPreferences.getString(String.format("%s%02d%02d","ProductID", nDevices, nPairingDevice), null);
                itemPairedDevice.productID = strProductIDPaired;
                String strProductNamePaired = sharedPreferences.getString(String.format("%s%02d%02d","ProductName", nDevices, nPairingDevice), null);
                itemPairedDevice.productName = strProductNamePaired;
                String strDeviceNamePaired = sharedPreferences.getString(String.format("%s%02d%02d","DeviceName", nDevices, nPairingDevice), null);
                itemPairedDevice.deviceName = strDeviceNamePaired;
                boolean BLEPaired = sharedPreferences.getBoolean(String.format("%s%02d%02d","BLE", nDevices, nPairingDevice), false);
                itemPairedDevice.ble = BLEPaired;
                boolean changedPaired = sharedPreferences.getBoolean(String.format("%s%02d%02d","Changed", nDevices, nPairingDevice), false);
                itemPairedDevice.changed = changedPaired;
                spmRecord.pairingList.add(itemPairedDevice);

                nPairingDevice++;
            }

            // Appends to whatever spmRecords already holds; this method never clears it.
            spmRecords.add(spmRecord);
            nDevices++;
        }
    }

}
