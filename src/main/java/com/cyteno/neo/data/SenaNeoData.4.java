package com.cyteno.neo.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.cyteno.senaneomotorcycles.FragmentHomeMenuFM;
import com.cyteno.senaneomotorcycles.R;
import java.util.ArrayList;

public class SenaNeoData {
    public int indexDeviceSettingCategory;
    public int indexDeviceSettingItem;
    Context context;
    public ArrayList<SenaNeoDeviceSettingCategory> deviceSettingCategories;
    public ArrayList<SenaNeoSpeedDial> aliasSpeedDials;
    public SenaNeoATData atData;
    public SenaNeoSMAIData smaiData;

    /**
     * Keeps one alias per name and per number, both compared case-insensitively, and appends the
     * new pair last. Only the first match of each is removed, so duplicates already in the list
     * remain.
     */
    public void setSpeedDialPhoneName(String phoneNumber, String name) {
        for (int jIndex = 0; jIndex < aliasSpeedDials.size(); jIndex++) {
            if (aliasSpeedDials.get(jIndex).name.equalsIgnoreCase(name)) {
                aliasSpeedDials.remove(jIndex);
                break;
            }
        }

        // The number check runs after the name removal, so one call can drop two entries. Example:
        // setting ("A", "222") removes both ("A", "111") and ("B", "222").
        for (int jIndex = 0; jIndex < aliasSpeedDials.size(); jIndex++) {
            if (aliasSpeedDials.get(jIndex).phoneNumber.equalsIgnoreCase(phoneNumber)) {
                aliasSpeedDials.remove(jIndex);
                break;
            }
        }

        SenaNeoSpeedDial item = new SenaNeoSpeedDial();
        item.phoneNumber = phoneNumber;
        item.name = name;
        aliasSpeedDials.add(item);
    }

    /**
     * The first case-insensitive name match wins; returns null when none matches.
     */
    public String getSpeedDialPhoneNumber(String name) {
        for (int jIndex = 0; jIndex < aliasSpeedDials.size(); jIndex++) {
            if (aliasSpeedDials.get(jIndex).name.equalsIgnoreCase(name)) {
                return aliasSpeedDials.get(jIndex).phoneNumber;
            }
        }
        return null;
    }

    /**
     * Returns -1 when every slot is filled, or when the SMAI array is null.
     */
    public int getSpeedDialFirstEmptyIndex() {
        int index;
        if (isSMAIProtocol()) {
            if (smaiData.speedDials != null) {
                for (index = 0; index < smaiData.speedDials.length; index++) {
                    if (isSpeedDialEmpty(index)) {
                        return index;
                    }
                }
            }
        } else {
            for (index = 0; index < atData.speedDialSize; index++) {
                if (isSpeedDialEmpty(index)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * The index is not range-checked. With SMAI and a null array the slot reports not empty, so
     * getSpeedDialFirstEmptyIndex returns -1.
     */
    public boolean isSpeedDialEmpty(int index) {
        if (isSMAIProtocol()) {
            if (smaiData.speedDials != null) {
                return smaiData.speedDials[index].isEmpty();
            } else {
                return false;
            }
        } else {
            return atData.isSpeedDialEmpty(index);
        }
    }

    /**
     * A null SMAI array counts as all empty, while isSpeedDialEmpty reports every slot of a null
     * array as not empty.
     */
    public boolean isSpeedDialAllEmpty() {
        int jIndex;

        boolean bIsSpeedDialAllEmpty = true;
        if (isSMAIProtocol()) {
            if (smaiData.speedDials != null) {
                for (jIndex = 0; jIndex < smaiData.speedDials.length; jIndex++) {
                    if (smaiData.speedDials[jIndex].isEmpty() == false) {
                        bIsSpeedDialAllEmpty = false;
                        break;
                    }
                }
            }
        } else {
            for (jIndex = 0; jIndex < atData.speedDial.size(); jIndex++) {
                if (atData.speedDial.get(jIndex).isEmpty() == false) {
                    bIsSpeedDialAllEmpty = false;
                    break;
                }
            }

        }
        return bIsSpeedDialAllEmpty;
    }

    /**
     * Falls back to the localized no-name string when no alias matches.
     */
    public String getSpeedDialNameWithAlias(String phoneNumber) {
        for (int jIndex = 0; jIndex < aliasSpeedDials.size(); jIndex++) {
            if (aliasSpeedDials.get(jIndex).phoneNumber.equalsIgnoreCase(phoneNumber)) {
                return aliasSpeedDials.get(jIndex).name;
            }
        }

        return context.getResources().getString(R.string.home_menu_phone_no_name);
    }

    /**
     * Example: "01012345678" gives "5678". Numbers shorter than four characters are returned
     * whole, and the number must not be null.
     */
    public String getSpeedDialNameForEmpty(String phoneNumber) {
        for (int jIndex = 0; jIndex < aliasSpeedDials.size(); jIndex++) {
            if (aliasSpeedDials.get(jIndex).phoneNumber.equalsIgnoreCase(phoneNumber)) {
                return aliasSpeedDials.get(jIndex).name;
            }
        }

        // Without an alias, show the last four digits of the number
        if (phoneNumber.length() < 4) {
            return phoneNumber;
        }
        return phoneNumber.substring(phoneNumber.length() - 4);
    }

    /**
     * Types 2 and 4 send the index over SMAI. Type 1 handles only indexes 0 to 2 and ignores the
     * rest. Any other type opens the dialer with a tel: URI, which pre-fills the number without
     * placing the call.
     */
    public void callSpeedDial(int index) {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (type == 2 || type == 4) {
            smaiData.indexSpeedDial = index;
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 204;
            smaiData.writeData(smaiData.dataReceiveType);
        } else if (type == 1) {
            if (index == 0) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1012);
            } else if (index == 1) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1013);
            } else if (index == 2) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1014);
            }
        } else {
            String phoneNumber = getSpeedDialPhoneNumber(index);
            String sUri = "tel:" + phoneNumber;
            getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(sUri)));
        }
    }

    /**
     * No bounds check; the index must be a valid slot for the active protocol.
     */
    public String getSpeedDialPhoneNumber(int index) {
        String phoneNumber;
        if (isSMAIProtocol()) {
            phoneNumber = smaiData.speedDials[index].phoneNumber;
        } else {
            phoneNumber = atData.speedDial.get(index);
        }
        return phoneNumber;
    }

    /**
     * For SMAI and type 1, a region outside the checked range leaves the result 0. Other types
     * read the region from the FM radio settings category.
     */
    public int getFMRadioMinFrequency() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        int fmRadioMinFrequency = 0;
        if (isSMAIProtocol()) {
            if (smaiData.basicConfigurationFMRadioRegion > -1 && smaiData.basicConfigurationFMRadioRegion <= SenaNeoDeviceSettingItem.FMRADIO_REGION_MIN.length) {
                fmRadioMinFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MIN[smaiData.basicConfigurationFMRadioRegion];
            }
        } else {
            if (type == 1) {
                if (atData.fmRadioRegion > -1 && atData.fmRadioRegion <= SenaNeoDeviceSettingItem.FMRADIO_REGION_MIN.length) {
                    fmRadioMinFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MIN[atData.fmRadioRegion];
                }
            } else {
                // This overwrites the shared indexDeviceSettingCategory, so reading a frequency
                // limit also changes the selected category. The region comes from the first item
                // of the FM radio category.
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                SenaNeoDeviceSettingItem item = category.items.get(0);
                fmRadioMinFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MIN[item.intCurrentValue];
            }
        }
        return fmRadioMinFrequency;
    }

    public int getFMRadioMaxFrequency() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        int fmRadioMaxFrequency = 0;
        if (isSMAIProtocol()) {
            if (smaiData.basicConfigurationFMRadioRegion > -1 && smaiData.basicConfigurationFMRadioRegion <= SenaNeoDeviceSettingItem.FMRADIO_REGION_MAX.length) {
                fmRadioMaxFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MAX[smaiData.basicConfigurationFMRadioRegion];
            }
        } else {
            if (type == 1) {
                if (atData.fmRadioRegion > -1 && atData.fmRadioRegion <= SenaNeoDeviceSettingItem.FMRADIO_REGION_MAX.length) {
                    fmRadioMaxFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MAX[atData.fmRadioRegion];
                }
            } else {
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                SenaNeoDeviceSettingItem item = category.items.get(0);
                fmRadioMaxFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_MAX[item.intCurrentValue];
            }
        }
        return fmRadioMaxFrequency;
    }

    /**
     * The SMAI region is used as a table index without a range check, so it must be valid here.
     */
    public int getFMRadioStepFrequency() {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;

        int fmRadioStepFrequency = 0;
        if (isSMAIProtocol()) {
            fmRadioStepFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_STEP[smaiData.basicConfigurationFMRadioRegion];
        } else {
            if (type == 1) {
                if (atData.fmRadioRegion > -1 && atData.fmRadioRegion <= SenaNeoDeviceSettingItem.FMRADIO_REGION_STEP.length) {
                    fmRadioStepFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_STEP[atData.fmRadioRegion];
                }
            } else {
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                SenaNeoDeviceSettingItem item = category.items.get(0);
                fmRadioStepFrequency = SenaNeoDeviceSettingItem.FMRADIO_REGION_STEP[item.intCurrentValue];
            }
        }
        return fmRadioStepFrequency;
    }

    /**
     * A preset of 0 or less counts as empty. Returns -1 when every preset is set.
     */
    public int getFMRadioEmptyPresetIndex() {
        int index = -1;
        for (int rIndex = 0; rIndex < getFMRadioCount(); rIndex++) {
            if (getFMRadioFrequency(rIndex) <= 0) {
                index = rIndex;
                break;
            }
        }
        return index;
    }

    /**
     * Returns -1 when the current frequency matches no preset. The current frequency is read again
     * on every pass.
     */
    public int getFMRadioCurrentFrequencyPresetIndex() {
        int presetIndex = -1;
        for (int rIndex = 0; rIndex < getFMRadioCount(); rIndex++) {
            if (getFMRadioCurrentFrequency() == getFMRadioFrequency(rIndex)) {
                presetIndex = rIndex;
                break;
            }
        }
        return presetIndex;
    }

    /**
     * Every non-SMAI product, including the settings-item path, takes its count from the AT preset
     * list.
     */
    public int getFMRadioCount() {
        int size = 0;
        if (isSMAIProtocol()) {
            size = smaiData.fmRadioPresets.length;
        } else {
            size = atData.fmRadioPresets.size();
        }
        return size;
    }

    /**
     * Chosen by product type, not isSMAIProtocol: types 2 and 4 read SMAI data, every other type
     * reads AT data.
     */
    public int getFMRadioCurrentFrequency() {

        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        int frequency;
        if (type == 2 || type == 4) {
            frequency = smaiData.fmRadioCurrentFrequency;
        } else {
            frequency = atData.fmRadioCurrentFrequency;
        }
        return frequency;
    }

    // Index of the first preset item (view type 9) in the FM radio category, 3 if there is none
    public int getFMRadioFrequencyStartIndex() {
        int categoryIndex = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
        SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(categoryIndex);

        int index = 3;
        for (int xIndex = 0; xIndex < category.items.size(); xIndex++) {
            SenaNeoDeviceSettingItem item = category.items.get(xIndex);
            if (item.viewType == 9) {
                index = xIndex;
                break;
            }
        }
        return index;
    }

    /**
     * SMAI and type 1 return -1 for an out-of-range index. In the settings-item path, preset i is
     * item start + i with no bounds check. Example: start 3 gives item 5 for preset 2.
     */
    public int getFMRadioFrequency(int index) {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        int frequency = -1;
        if (isSMAIProtocol()) {
            if (index >= 0 && index < smaiData.fmRadioPresets.length) {
                frequency = smaiData.fmRadioPresets[index];
            }
        } else {
            if (type == 1) {
                if (index >= 0 && index < atData.fmRadioPresets.size()) {
                    frequency = atData.fmRadioPresets.get(index);
                }
            } else {
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                int freIndex = getFMRadioFrequencyStartIndex();
                SenaNeoDeviceSettingItem item = category.items.get(freIndex + index);
                frequency = item.intCurrentValue;
            }
        }
        return frequency;
    }

    /**
     * Stored values are scaled by 0.01 before formatting, so 10170 is shown as 101.70.
     * Out-of-range indexes give an empty string.
     */
    public String getFMRadioFrequencyString(int index) {
        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        String frequency = "";
        if (isSMAIProtocol()) {
            if (index >= 0 && index < smaiData.fmRadioPresets.length) {
                frequency = String.format(context.getResources().getString(R.string.format_fmradio_station), (smaiData.fmRadioPresets[index]) * 0.01f);
            }
        } else {
            if (type == 1) {
                if (index >= 0 && index < atData.fmRadioPresets.size()) {
                    frequency = String.format(context.getResources().getString(R.string.format_fmradio_station), (atData.fmRadioPresets.get(index)) * 0.01f);
                }
            } else {
                if (index >= 0 && index < atData.fmRadioPresets.size()) {
                    indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                    SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                    int freIndex = getFMRadioFrequencyStartIndex();
                    SenaNeoDeviceSettingItem item = category.items.get(freIndex + index);
                    frequency = String.format(context.getResources().getString(R.string.format_fmradio_station), (item.intCurrentValue) * 0.01f);
                }

            }
        }
        return frequency;
    }

    /**
     * Only type 3 searches. The argument is used as a preset index: the search goes down from it,
     * inclusive, and then up. It returns the first set preset, or 0. Example: presets [0, 9810, 0,
     * 10170] from index 2 give 9810.
     */
    public int getFMRadioPresetValueForEmpty(int frequencyCurrent) {
        int value = 0;
        if (getTypeURLSizeProtocolForIndexSenaProduct().type == 3) {
            for (int i = frequencyCurrent; i >= 0; i--) {
                if (getFMRadioFrequency(i) > 0) {
                    return getFMRadioFrequency(i);
                }
            }

            for (int i = frequencyCurrent; i < smaiData.fmRadioPresets.length; i++) {
                if (getFMRadioFrequency(i) > 0) {
                    return getFMRadioFrequency(i);
                }
            }
        }
        return value;
    }

    /**
     * Any other preset already holding this frequency is cleared before the target slot is
     * written, so a frequency sits in at most one preset. Re-saving the same slot still works
     * because that slot is cleared and then set again. The SMAI and type 1 branches do nothing
     * unless channel setting is available; the settings-item branch has no such check. Presets are
     * changed locally before the write is sent.
     */
    public void setFMRadioPresetFrequency(int index, int frequency) {
        boolean bSameFrequency = false;

        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            if (getFMRadioChannelSetAvailable()) {
                for (int i = 0; i < smaiData.fmRadioPresets.length; i++) {
                    if (smaiData.fmRadioPresets[i] == frequency) {
                        smaiData.fmRadioPresets[i] = 0;
                        break;
                    }
                }
                smaiData.fmRadioPresets[index] = frequency;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 21;
                smaiData.writeData(smaiData.dataReceiveType);
            }
        } else {
            if (type == 1) {
                if (isFMRadioOn() && getFMRadioChannelSetAvailable()) {
                    for (int i = 0; i < atData.fmRadioPresets.size(); i++) {
                        if (atData.fmRadioPresets.get(i) == frequency) {
                            atData.fmRadioPresets.set(i, 0);
                            break;
                        }
                    }
                    atData.fmRadioPresets.set(index, frequency);
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(27);
                }
            } else {
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory category = deviceSettingCategories.get(indexDeviceSettingCategory);
                int freIndex = getFMRadioFrequencyStartIndex();
                // The search starts at the first preset item, so non-preset items in the category
                // are never cleared even if their value matches.
                for (int i = freIndex; i < category.items.size(); i++) {
                    SenaNeoDeviceSettingItem item = category.items.get(i);
                    if (item.intCurrentValue == frequency) {
                        item = category.items.get(i);
                        item.intCurrentValue = 0;
                        item.setIntValue(true);
                        break;
                    }
                }

                SenaNeoDeviceSettingItem item = category.items.get(freIndex + index);
                item.intCurrentValue = frequency;
                item.setIntValue(true);
                indexDeviceSettingItem = freIndex + index;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                // bSameFrequency is always false at this point.
                atData.threadConnect.setResult(-1, bSameFrequency);
                atData.threadConnect.write(15);
            }
        }
    }

    /**
     * Only SMAI products can set the current frequency directly, and only while the radio is on,
     * channel setting is available and no scan is running.
     */
    public boolean getFMRadioCurrentFrequencySettingAvailable() {
        return isSMAIProtocol() && isFMRadioOn() && getFMRadioChannelSetAvailable() && isFMRadioScanning() == false;
    }

    /**
     * The key command is passed through the static FragmentHomeMenuFM.fmRadioCommand before the
     * write. The call does nothing when any condition fails.
     */
    public void setFMRadioCurrentFrequency(int FMRadioKeyCommand) {
        if (isSMAIProtocol()) {
            if (isFMRadioOn()) {
                if (getFMRadioChannelSetAvailable()) {
                    FragmentHomeMenuFM.fmRadioCommand = FMRadioKeyCommand;
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 209;
                    smaiData.writeData(smaiData.dataReceiveType);
                }
            }
        }
    }

    /**
     * SMAI needs status 1, tune control 1 and a non-empty preset, and passes the preset index
     * through fmRadioCommand. The AT path sends without checks and ignores indexes outside 0 to 9.
     */
    public void setFMRadioCurrentFrequencyWithPreset(int fmRadioPresetIndex) {
        if (isSMAIProtocol()) {
            boolean bFMRadioRunning = smaiData.controlCommandTuneFMRadio == 1;

            if (smaiData.fmRadioStatus == 1 && bFMRadioRunning) {
                if (smaiData.fmRadioPresets[fmRadioPresetIndex] > 0) {
                    FragmentHomeMenuFM.fmRadioCommand = fmRadioPresetIndex;
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 209;
                    smaiData.writeData(smaiData.dataReceiveType);
                }
            }
        } else {
            // Preset call commands 1039..1048 for presets 0..9
            switch (fmRadioPresetIndex) {
                case 0:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1039);
                    break;
                case 1:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1040);
                    break;
                case 2:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1041);
                    break;
                case 3:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1042);
                    break;
                case 4:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1043);
                    break;
                case 5:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1044);
                    break;
                case 6:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1045);
                    break;
                case 7:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1046);
                    break;
                case 8:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1047);
                    break;
                case 9:
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1048);
                    break;
            }
        }
    }

    /**
     * fmRadioCommand 0 marks seek up and 1 seek down. The AT path needs the scanning flag at 1 and
     * state 4.
     */
    public void seekUpFMRadio() {
        if (isSMAIProtocol()) {
            boolean bFMRadioRunning = smaiData.controlCommandSeekFMRadio == 1;
            if (bFMRadioRunning) {
                FragmentHomeMenuFM.fmRadioCommand = 0;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 210;
                smaiData.writeData(smaiData.dataReceiveType);
            }
        } else {
            if (atData.fmRadioScanning == 1) {
                if (atData.fmRadioState == 4) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1035);
                }
            }
        }
    }

    public void seekDownFMRadio() {
        if (isSMAIProtocol()) {
            boolean bFMRadioRunning = smaiData.controlCommandSeekFMRadio == 1;
            if (bFMRadioRunning) {
                FragmentHomeMenuFM.fmRadioCommand = 1;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 210;
                smaiData.writeData(smaiData.dataReceiveType);
            }
        } else {
            if (atData.fmRadioScanning == 1) {
                if (atData.fmRadioState == 4) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1036);
                }
            }
        }
    }

    /**
     * For AT devices, FM sharing being on also counts as the radio being on. For SMAI, any nonzero
     * status counts.
     */
    public boolean isFMRadioOn() {
        if (isSMAIProtocol()) {
            if (smaiData.fmRadioStatus != 0) {
                return true;
            }
        } else {
            return atData.isFMRadioSharingOn() || atData.isFMRadioOn();
        }
        return false;
    }

    /**
     * SMAI status 4 or 5 counts as scanning. Status 5 also allows channel setting, so
     * getFMRadioCurrentFrequencySettingAvailable relies on this check to reject it.
     */
    public boolean isFMRadioScanning() {
        if (isSMAIProtocol()) {
            if (isFMRadioOn()) {
                if (smaiData.fmRadioStatus == 4 || smaiData.fmRadioStatus == 5) {
                    return true;
                }
            }
        } else {
            if (isFMRadioOn()) {
                if (atData.isFMRadioScanning()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs type 1, FM radio support and a url of exactly "2" or "3".
     */
    public boolean isSupportedFMRadioSharing() {
        SenaNeoProductMenuTypeURLSize typeURLSize = getTypeURLSizeProtocolForIndexSenaProduct();
        if ((getTypeURLSizeProtocolForIndexSenaProduct().type == 1) && isFMRadioSupported()) {
            String assetName = typeURLSize.url;
            if (assetName != null && assetName.length() > 0) {
                return assetName.equals("2") || assetName.equals("3");
            }
        }
        return false;
    }

    public boolean getFMRadioSharingPossible() {
        if (isSupportedFMRadioSharing()) {
            return atData.isFMRadioSharingPossible();
        }
        return false;
    }

    public boolean getFMRadioSharingStatus() {
        if (isSupportedFMRadioSharing()) {
            return atData.isFMRadioSharingOn();
        }
        return false;
    }

    /**
     * Sends 1069 when sharing is off or unsupported, and 1070 when it is on.
     */
    public void changeFMRadioSharingStatus() {
        if (getFMRadioSharingStatus() == false) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            atData.threadConnect.write(1069);
        } else {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            atData.threadConnect.write(1070);
        }
    }

    /**
     * Type 3 always allows channel setting. Types 2 and 4 need SMAI status 1 or 5; every other
     * type needs AT state 4.
     */
    public boolean getFMRadioChannelSetAvailable() {
        boolean bChannelSetAvailable = false;

        int type = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (type == 2 || type == 4) {
            if (smaiData.fmRadioStatus == 1 || smaiData.fmRadioStatus == 5) {
                bChannelSetAvailable = true;
            }
        } else if (type == 3) {
            return true;
        } else {
            if (atData.fmRadioState == 4) {
                bChannelSetAvailable = true;
            }
        }
        return bChannelSetAvailable;
    }

    /**
     * SMAI decides from the seek control flag, not from the radio status.
     */
    public boolean getFMRadioSeekAvailable() {
        boolean bSeekAvailable = false;
        if (isSMAIProtocol()) {
            boolean bFMRadioRunning = smaiData.controlCommandSeekFMRadio == 1;
            if (bFMRadioRunning) {
                bSeekAvailable = true;
            }
        } else {
            if (atData.fmRadioState == 4) {
                bSeekAvailable = true;
            }
        }
        return bSeekAvailable;
    }

}
