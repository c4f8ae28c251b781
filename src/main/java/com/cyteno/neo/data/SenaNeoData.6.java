package com.cyteno.neo.data;
import com.cyteno.senaneomotorcycles.FragmentHomeMenuMeshStation;
import java.util.ArrayList;

public class SenaNeoData {

    int mode;
    public SenaNeoDeviceSettingCategory deviceSettingCategoryStatus;
    public boolean meshIntercomMusicSharingInvitationAccept;

    public boolean bluetoothDeviceInfoFMRadio;

    public SenaNeoBluetoothDevice[] meshStationDevices;

    public SenaNeoATData atData;
    public SenaNeoSMAIData smaiData;


    public ArrayList<SenaNeoDeviceSettingCategory> deviceSettingCategories;


    public void responseMusicSharing(boolean accept) {
        meshIntercomMusicSharingInvitationAccept = accept;

        if (isSMAIProtocol()) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            smaiData.startThreadInputStreamCheck();
            // The SMAI branch writes 220 for both accept and decline. Only the AT branch sends a
            // distinct request: 1071 to accept, 1072 to decline. The answer is stored in the field
            // before either branch runs.
            smaiData.dataReceiveType = 220;
            smaiData.writeData(220);
        } else {
            if (accept) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);

                atData.threadConnect.write(1071);
            } else {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);

                atData.threadConnect.write(1072);
            }
        }
    }


    public int getLEDStatus() {
        if(isSMAIProtocol())
            return smaiData.basicConfigurationLEDTaillight;
        else
            return atData.ledLightsState - 1;
    }

    public void setLEDStatus(int value) {
        if (isSMAIProtocol()) {
            smaiData.basicConfigurationLEDTaillight = value;

            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            smaiData.startThreadInputStreamCheck();
            // As with every SMAI request here, dataReceiveType is set to the same code before
            // writeData, so it is already in place when the write goes out.
            smaiData.dataReceiveType = 9;
            smaiData.writeData(9);
        } else {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);

            // LED mode 0..3 maps to requests 1073..1076
            int requestValue = 1073;
            switch (value) {
                case 0:
                    requestValue = 1073;
                    break;
                case 1:
                    requestValue = 1074;
                    break;
                case 2:
                    requestValue = 1075;
                    break;
                case 3:
                    requestValue = 1076;
                    break;
            }

            atData.threadConnect.write(requestValue);
        }
    }

    //Bluetooth Pairing Lists devices
    public boolean isEmptyBTParingDevices() {
        if (isSMAIProtocol()) {
            for (int i = 0; i < smaiData.bluetoothIntercomPairedDevices.length; i++) {
                if (!smaiData.bluetoothIntercomPairedDevices[i].isEmpty())
                    return false;
            }
        } else {
            // A missing or empty AT list counts as empty, and so does a list whose entries are all
            // empty.
            if (atData.pairingListIntercomDevices == null || atData.pairingListIntercomDevices.isEmpty() || atData.pairingListIntercomDevices.size() < 1)
                return true;

            for (int i = 0; i < atData.pairingListIntercomDevices.size(); i++) {
                if (!atData.pairingListIntercomDevices.get(i).isEmpty())
                    return false;
            }
        }
        return true;
    }

    public boolean isEmptyBTParingDevices2() {
        // The second pairing list is read only for SMAI. Every other protocol reports it as empty.
        if (isSMAIProtocol()) {
            for (int i = 0; i < smaiData.bluetoothIntercom2PairedDevices.length; i++) {
                if (!smaiData.bluetoothIntercom2PairedDevices[i].isEmpty())
                    return false;
            }
        }
        return true;
    }

    public boolean isEmptyBTParingDevice(int index) {
        if (isSMAIProtocol()) {
            return smaiData.bluetoothIntercomPairedDevices[index].isEmpty();
        } else {
            // Past the end of the AT list this reports false (not empty). isEmptyBTParingDevice2
            // reports true for an out-of-range index.
            if (atData.pairingListIntercomDevices.size() > index) {
                return atData.pairingListIntercomDevices.get(index).isEmpty();
            } else {
                return false;
            }
        }
    }

    public boolean isEmptyBTParingDevice2(int index) {
        if (isSMAIProtocol()) {
            if (index < getBluetoothIntercomDevices2Count()) {
                return smaiData.bluetoothIntercom2PairedDevices[index].isEmpty();
            } else {
                return true;
            }
        }
        return true;
    }

    public void addMeshStationList(SenaNeoBluetoothDevice device) {
        // When a slot has been picked in FragmentHomeMenuMeshStation, the device goes into that
        // slot instead of the front. Any other slot holding an equal device is emptied first.
        if (FragmentHomeMenuMeshStation.INDEX_SET_MESH_STATION > -1 && FragmentHomeMenuMeshStation.INDEX_SET_MESH_STATION < meshStationDevices.length) {
            {
                for (int i = 0; i < meshStationDevices.length; i++) {
                    if (meshStationDevices[i].equals(device)) {
                        meshStationDevices[i].initialize();
                        break;
                    }
                }
                meshStationDevices[FragmentHomeMenuMeshStation.INDEX_SET_MESH_STATION].copyWith(device);
            }
        } else {
            // An existing entry equal to the device is emptied first, so it never appears twice.
            // The emptied slot then becomes the point where the shift below stops. For example,
            // adding C to [A, B, C, D] gives [device, A, B, D].
            for (int i = 0; i < meshStationDevices.length; i++) {
                if (meshStationDevices[i].equals(device)) {
                    meshStationDevices[i].initialize();
                    break;
                }
            }

            // shift entries down up to the first empty slot and insert the device at the front
            int moveIndex = meshStationDevices.length - 1;
            for (int i = 0; i < meshStationDevices.length; i++) {
                if (meshStationDevices[i].isEmpty()) {
                    moveIndex = i;
                    break;
                }
            }
            moveIndex--;

            for (int i = moveIndex; i > -1; i--) {
                meshStationDevices[i + 1].copyWith(meshStationDevices[i]);
            }

            meshStationDevices[0].copyWith(device);
        }

        // Runs on both branches and always goes through smaiData, whatever the protocol.
        setMeshStationList();
    }

    public boolean isEmptyMeshStationDevices() {

        if (meshStationDevices != null) {
            for (int i = 0; i < meshStationDevices.length; i++) {
                if (!meshStationDevices[i].isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isEmptyMeshStationDevice(int index) {
        // Only a null array is handled here. The index itself is not range-checked.
        return (meshStationDevices == null) ? true : meshStationDevices[index].isEmpty();
    }

    public void getMeshStationList() {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
        smaiData.startThreadInputStreamCheck();
        smaiData.dataReceiveType = 22;
        smaiData.writeData(22);
    }

    public void setMeshStationList() {
        setAliasNameFromAliasEdits();
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
        smaiData.startThreadInputStreamCheck();
        smaiData.dataReceiveType = 23;
        smaiData.writeData(23);
    }

    public String getMeshStationDeviceName(int index) {
        return getBluetoothDeviceName(meshStationDevices[index]);
    }

    public SenaNeoBluetoothDevice getBDAddressForCheckTest() {

        // Mode 61 picks from the group editing list and mode 68 from the scanned list. Any other
        // mode, or an index out of range, returns a new blank device, so the result is never null.
        if (mode == 61) {
            if (atData.intercomSetting != null && atData.groupSettingIntercomDeviceIndexSelected >= 0 && atData.intercomSetting.intercomDevicesEditing.size() > atData.groupSettingIntercomDeviceIndexSelected) {
                return atData.intercomSetting.intercomDevicesEditing.get(atData.groupSettingIntercomDeviceIndexSelected);
            }
        } else if (mode == 68) {
            if (atData.scannedDevices != null && atData.deviceListDeviceIndexSelected >= 0 && atData.scannedDevices.size() > atData.deviceListDeviceIndexSelected) {
                return atData.scannedDevices.get(atData.deviceListDeviceIndexSelected);
            }
        }

        return new SenaNeoBluetoothDevice();
    }


    //Bluetooth Intercom Setting
    public boolean isGroupListSaved(SenaNeoBluetoothDevice device) {
        if (atData.intercomSetting != null) {
            // Compares by deviceBDAddress against the editing list, not against intercomDevices.
            for (SenaNeoBluetoothDevice scannedDevice : atData.intercomSetting.intercomDevicesEditing) {
                if (scannedDevice.deviceBDAddress.equals(device.deviceBDAddress)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isScanning() {
        return (atData.threadConnect.m_status == 3);
    }

    public boolean stopGroupScan() {

        if (atData.threadConnect.m_status == 3) {
            atData.threadConnect.write(4);

            // Returns true only when the stop request was actually written.
            return true;
        } else {
            return false;
        }
    }

    public void startGroupScan() {
        // Acts as a toggle: status 3 means a scan is running (see isScanning), so calling this
        // during a scan stops it.
        if (atData.threadConnect.m_status == 3) {
            stopGroupScan();
        } else {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1002, null);
            // Earlier results are cleared before scan request 3 is sent.
            atData.scannedDevices.clear();
            atData.threadConnect.write(3);

            SenaNeoHandler.getSenaNeoHandler().triggerHandler(1004, null);
        }
    }

    public int getGroupScanListCount() {
        if (atData.scannedDevices != null)
            return atData.scannedDevices.size();
        return 0;
    }

    public void connectGroupList() {
        if (atData.intercomSetting != null) {
            // Connects only when the group list has members and holds no unsaved edits. A modified
            // list must go through saveGroupList first.
            if (!atData.intercomSetting.isEmpty() && atData.intercomSetting.getCountGroup() > 0) {
                if (!atData.intercomSetting.isModified()) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);

                    atData.threadConnect.write(11);
                }
            }
        }
    }

    public void saveGroupList() {
        if (atData.intercomSetting != null) {
            if (atData.intercomSetting.isModified()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);

                // The edited list is applied before save request 5 is written.
                atData.intercomSetting.recoverFromIntercomDevicesEditing();

                atData.threadConnect.write(5);
            }
        }
    }

    public void testGroupList(int index) {
        if (mode == 61) {
            if (atData.intercomSetting != null && !atData.intercomSetting.isEmpty() && index >= 0 && atData.intercomSetting.intercomDevicesEditing.size() > index) {
                // The selected index is stored before request 12. getBDAddressForCheckTest reads
                // this same index back for the same mode.
                atData.groupSettingIntercomDeviceIndexSelected = index;
                atData.threadConnect.write(12);
            }
        } else if (mode == 68) {
            if (atData.scannedDevices != null && index >= 0 && atData.scannedDevices.size() > index) {
                atData.deviceListDeviceIndexSelected = index;
                atData.threadConnect.write(12);
            }
        }
    }

    public void getGroupList() {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
        // Both lists are emptied before request 2, so they stay empty until the device replies.
        atData.intercomSetting.intercomDevices.clear();
        atData.intercomSetting.intercomDevicesEditing.clear();

        atData.threadConnect.write(2);
    }


    public boolean isEmptyGroupList() {
        if (isSMAIProtocol()) return true;

        for (int i = 0; i < atData.intercomSetting.intercomDevicesEditing.size(); i++) {
            if (!atData.intercomSetting.intercomDevicesEditing.get(i).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmptGroupList(int index) {
        if (isSMAIProtocol()) return true;

        // An out-of-range index counts as an empty entry.
        if (index < 0 || index >= atData.intercomSetting.intercomDevicesEditing.size())
            return true;

        return atData.intercomSetting.intercomDevicesEditing.get(index).isEmpty();
    }

    public int getGroupListCount() {
        if (isSMAIProtocol()) return 0;

        if (atData.intercomSetting != null) {
            if (atData.intercomSetting.intercomDevicesEditing.size() > 0)
                return atData.intercomSetting.intercomDevicesEditing.size();
        }
        return 0;
    }

    public String getBTParingDevicesName(int index) {
        if (isSMAIProtocol()) {
            // A null SMAI list gives an empty name. On AT, an index past the list also gives an
            // empty name.
            if (smaiData.bluetoothIntercomPairedDevices == null) {
                return "";
            } else {
                return getBluetoothDeviceName(smaiData.bluetoothIntercomPairedDevices[index]);
            }
        } else {
            if (index < atData.pairingListIntercomDevices.size()) {
                return getBluetoothDeviceName(atData.pairingListIntercomDevices.get(index));
            }
        }
        return "";
    }

    public String getBTParingDevices2Name(int index) {
        if (isSMAIProtocol()) {
            if (smaiData.bluetoothIntercomPairedDevices == null) {
                return "";
            } else {
                return getBluetoothDeviceName(smaiData.bluetoothIntercom2PairedDevices[index]);
            }
        } else {
            return "";
        }
    }

    public boolean isBTIntercomPaired() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;

        if (isSMAIProtocol()) {
            return (smaiData.bluetoothIntercomConnected0 == 1 || smaiData.bluetoothIntercomConnected1 == 1 || smaiData.bluetoothIntercomConnected2 == 1);
        } else if (type == 1) {
            return (atData.bluetoothIntercomConnected[0].indexPairingList == 0 || atData.bluetoothIntercomConnected[1].indexPairingList == 0
                    || atData.bluetoothIntercomConnected[0].indexPairingList == 1 || atData.bluetoothIntercomConnected[1].indexPairingList == 1
                    || atData.bluetoothIntercomConnected[0].indexPairingList == 2 || atData.bluetoothIntercomConnected[1].indexPairingList == 2);
        } else {
            return false;
        }
    }

    public boolean isBTIntercomPaired(int indexBluetoothPairingList) {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            switch (indexBluetoothPairingList) {
                case 0:
                    return smaiData.bluetoothIntercomConnected0 == 1;
                case 1:
                    return smaiData.bluetoothIntercomConnected1 == 1;
                case 2:
                    return smaiData.bluetoothIntercomConnected2 == 1;
                default:
                    return false;
            }
        } else {
            return (type == 1
                    && (atData.bluetoothIntercomConnected[0].indexPairingList == indexBluetoothPairingList || atData.bluetoothIntercomConnected[1].indexPairingList == indexBluetoothPairingList));
        }
    }

    public void getBTPairingList() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 10;
            smaiData.writeData(10);
        } else if (type == 1) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            atData.threadConnect.write(17);
        }
    }

    public void setBTPairingList() {
        if (isSMAIProtocol()) {
            for (int i = 0; i < smaiData.bluetoothIntercomPairedDevices.length; i++) {
                smaiData.bluetoothIntercomPairedDevices[i].initialize();
            }
            // clone() only gives a new array. Each slot is then replaced with a fresh object
            // copied from the edit list, so the live list never shares entry objects with the edit
            // list. The old entries are emptied first, so anything still holding them sees them
            // blank.
            smaiData.bluetoothIntercomPairedDevices = smaiData.bluetoothIntercomPairedDevicesEdit.clone();

            for (int i = 0; i < smaiData.bluetoothIntercomPairedDevicesEdit.length; i++) {
                smaiData.bluetoothIntercomPairedDevices[i] = new SenaNeoSMAIBluetoothIntercomPairedDevice();
                smaiData.bluetoothIntercomPairedDevices[i].copyWith(smaiData.bluetoothIntercomPairedDevicesEdit[i]);
            }

            setAliasNameFromAliasEdits();
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 12;
            smaiData.writeData(12);
        } else {
            atData.recoverPairingListIntercomDevicesFromPairingListIntercomDevicesEditing();
            setAliasNameFromAliasEdits();
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            atData.threadConnect.write(16);
        }
    }

    public void setBTPairingList2() {
        for (int i = 0; i < smaiData.bluetoothIntercom2PairedDevices.length; i++) {
            smaiData.bluetoothIntercom2PairedDevices[i].initialize();
        }
        // The second intercom list is rebuilt from bluetoothIntercomPairedDevicesEdit, in the same
        // way as setBTPairingList.
        smaiData.bluetoothIntercom2PairedDevices = smaiData.bluetoothIntercomPairedDevicesEdit.clone();

        for (int i = 0; i < smaiData.bluetoothIntercomPairedDevicesEdit.length; i++) {
            smaiData.bluetoothIntercom2PairedDevices[i] = new SenaNeoSMAIBluetoothIntercomPairedDevice();
            smaiData.bluetoothIntercom2PairedDevices[i].copyWith(smaiData.bluetoothIntercomPairedDevicesEdit[i]);
        }

        setAliasNameFromAliasEdits();
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
        smaiData.startThreadInputStreamCheck();
        smaiData.dataReceiveType = 15;
        smaiData.writeData(15);
    }

    public void doBluetoothIntercom(int index) {
        SenaNeoData.getData();
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);

        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            smaiData.indexBluetoothIntercom = index;
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 212;
            smaiData.writeData(212);
        } else if (type == 1) {
            int[] pairingListIndexes = atData.getBluetoothIntercomInfo();
            // AT supports indexes 0..2 only. A positive pairing list index for that slot selects
            // 1019..1021, otherwise 1016..1018 is sent. Any other index sends nothing, even though
            // progress event 1001 has already been triggered.
            if (index == 0) {
                if (pairingListIndexes[0] > 0) {
                    atData.threadConnect.write(1019);
                } else {
                    atData.threadConnect.write(1016);
                }
            } else if (index == 1) {
                if (pairingListIndexes[1] > 0) {
                    atData.threadConnect.write(1020);
                } else {
                    atData.threadConnect.write(1017);
                }
            } else if (index == 2) {
                if (pairingListIndexes[2] > 0) {
                    atData.threadConnect.write(1021);
                } else {
                    atData.threadConnect.write(1018);
                }
            }
        }
    }

    public boolean isPhoneAvailable() {
        int type = getTypeURLSizePhoneForIndexSenaProduct().type;
        // Phone type 0 means no phone support. For AT with protocol type 1, every category of type
        // 11 must pass its constraint. Otherwise phone type minus one indexes a category, and an
        // index out of range leaves the phone available.
        if (type != 0) {
            int mainType = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (!isSMAIProtocol() && mainType != 0) {
                if (mainType == 1) {
                    for (SenaNeoDeviceSettingCategory item : deviceSettingCategories) {
                        if (item.type == 11) {
                            if (!item.constraint.checkEnabled(SenaNeoData.getData(), -1)) {
                                return false;
                            }
                        }
                    }
                }
            } else {
                int index = type - 1;
                if (index > -1 && index < deviceSettingCategories.size()) {
                    SenaNeoDeviceSettingCategory item = deviceSettingCategories.get(index);
                    if (!item.constraint.checkEnabled(SenaNeoData.getData(), -1)) {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean isFMRadioAvailable() {
        int type = getTypeURLSizeFMRadioForIndexSenaProduct().type;
        if (type == 0)
            return false;

        if (!bluetoothDeviceInfoFMRadio)
            return false;

        if (type == 10) {
            // the URL field holds the index of the FM radio status item
            int index = 0;
            // A missing or empty URL falls back to index 0. A URL that is not a number makes
            // Integer.parseInt throw NumberFormatException.
            if (getTypeURLSizeFMRadioForIndexSenaProduct().url != null && !getTypeURLSizeFMRadioForIndexSenaProduct().url.isEmpty()) {
                index = Integer.parseInt(getTypeURLSizeFMRadioForIndexSenaProduct().url);
            }

            if (deviceSettingCategoryStatus.items.size() > index) {
                // A status value of 2 marks the FM radio as unavailable. An index past the status
                // items leaves it available.
                if (deviceSettingCategoryStatus.items.get(index).intCurrentValue == 2) {
                    return false;
                }
            }

        } else {
            int mainType = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (!isSMAIProtocol() && mainType != 0) {
                if (mainType == 1) {
                    for (SenaNeoDeviceSettingCategory category : deviceSettingCategories) {
                        if (category.type == 1) {
                            if (!category.constraint.checkEnabled(SenaNeoData.getData(), -1)) {
                                return false;
                            }
                        }
                    }
                }
            } else {
                // The category selected here also has to be of type 1 before its constraint is
                // checked. Otherwise the radio stays available.
                int index = type - 1;
                if (index > -1 && index < deviceSettingCategories.size()) {
                    SenaNeoDeviceSettingCategory item = deviceSettingCategories.get(index);
                    if (item.type == 1) {
                        if (!item.constraint.checkEnabled(SenaNeoData.getData(), -1)) {
                            return false;
                        }
                    }
                }

            }
        }
        return true;
    }

}
