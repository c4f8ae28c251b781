package com.cyteno.neo.data;
import android.content.Context;
import com.cyteno.senaneomotorcycles.R;
import java.util.ArrayList;

/**
 * Holds device-setting state and routes each change by protocol type. Type 0 writes category items
 * with write(15), type 1 writes AT fields with write(27) or write(1003), and SMAI uses writeData
 * with dataReceiveType set to the same code.
 */
public class SenaNeoData {

    /* ###############################################################
     *	Data
     */

    Context context;

    public int indexDeviceSettingCategory;
    public int indexDeviceSettingCategoryOld;
    public int indexDeviceSettingItem;
    public ArrayList<SenaNeoDeviceSettingCategory> deviceSettingCategories;
    public SenaNeoDeviceSettingCategory deviceSettingCategoryStatus;

    public SenaNeoATData atData;
    public SenaNeoSMAIData smaiData;

    public boolean bluetoothDeviceInfoAccelerationSensor;
    public boolean bluetoothDeviceInfoFMRadio;

    /**
     * Seek-bar throttle state that setIntercomVolume reads; the caller advances
     * volumeSeekBarCount.
     */
    public int volumeSeekBarSkipCount = 3;
    public int volumeSeekBarCount = 0;
    public boolean volumeSeekBarSet = false;

    /**
     * Index into waLanguageName and waLanguageCode, or -1 when no code matched.
     */
    public int waLanguage;
    public int waWifiModeSelectedIndex;
    public String[] waLanguageName;
    public String[] waLanguageCode;
    public ArrayList<SenaNeoWAWifiMode> waWifiModes;

    /* ###############################################################
     *	Methods - FM Radio
     */

    public boolean isFMRadioSupported() {
        int productIndex = getTypeURLSizeFMRadioForIndexSenaProduct().type;
        // Type 0 in the FM table means the product has no FM radio at all, whatever the device
        // reports.
        if (productIndex == 0)
            return false;
        if (!bluetoothDeviceInfoFMRadio)
            return false;
        if (productIndex == 10) {
            int reterenceValueIndex = 0;
            String referenceValue = getTypeURLSizeFMRadioForIndexSenaProduct().url;
            if ((referenceValue != null) && !referenceValue.equals("")) {
                // A null or empty url selects item 0, and a non-numeric url throws
                // NumberFormatException. For example, url "3" checks items.get(3) of the status
                // category, and a value of 2 there means no FM radio.
                reterenceValueIndex = Integer.parseInt(referenceValue);
            }
            if ((deviceSettingCategoryStatus.items.size() > reterenceValueIndex) && (deviceSettingCategoryStatus.items.get(reterenceValueIndex).intCurrentValue == 2)) {
                return false;
            }
        } else {
            int productProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (isSMAIProtocol() || (productProtocol == 0)) {
                if (isSMAIProtocol() && (smaiData.fmRadioStatus == 255)) {
                    return false;
                }
                int indexCategory = (productIndex - 1);
                if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                    SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                    // Side effect: the FM category becomes the current category here, and
                    // needFMRadioSettingsAtBottom reads indexDeviceSettingCategory right after
                    // this call. The type-10 and protocol-1 paths leave the index unchanged.
                    indexDeviceSettingCategory = indexCategory;
                    if (deviceSettingCategory.type == 1) {
                        if (!deviceSettingCategory.constraint.checkEnabled(getData(), -1))
                            return false;
                    }
                }
            } else if (productProtocol == 1) {
                // On AT devices every category of type 1 must pass its constraint, not only the FM
                // one.
                for (SenaNeoDeviceSettingCategory c : deviceSettingCategories) {
                    if (c.type == 1) {
                        if (!c.constraint.checkEnabled(getData(), -1))
                            return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean isFMRadioRemoved() {
        return !bluetoothDeviceInfoFMRadio;
    }

    public boolean isAccelerationSensorRemoved() {
        return !bluetoothDeviceInfoAccelerationSensor;
    }

    public String getFMRadioRDSAFTitleValue() {
        return context.getResources().getString(R.string.ds_fmradio_rdsaf);
    }

    public boolean isFMRadioRdsAFOn() {
        if (!isFMRadioAvailable())
            return false;
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (typeProtocol == 0) {
            // Only protocol 0 reads the category. A missing category reads as off, and the
            // category needs at least two items.
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(1);
                // On means any value other than the first reference value.
                return (deviceSettingItem.intCurrentValue != deviceSettingItem.referenceValues.get(0).intValue);
            }
            return false;
        } else if (typeProtocol == 1) {
            return (atData.fmRadioRDSAF != 0);
        } else {
            return (smaiData.basicConfigurationFMRDS != 0);
        }
    }

    public String getFMRadioRDSAFDescription() {
        if (!isFMRadioAvailable()) {
            return "";
        }
        String description;
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (typeProtocol == 0) {
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(1);
                description = deviceSettingItem.description;

            } else {
                // Falls back to the generic resource when the FM category is missing or the
                // protocol is not 0.
                description = context.getResources().getString(R.string.ds_fmradio_rdsaf_description);
            }
        } else {
            description = context.getResources().getString(R.string.ds_fmradio_rdsaf_description);
        }

        return description;
    }

    public void performRDSAfOnOffSwitch() {
        // Every perform method triggers 1001 first, and triggers 1003 only when nothing could be
        // written.
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
        boolean error = true;
        int senaProduct;
        if (isFMRadioAvailable()) {
            error = false;
            senaProduct = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (senaProduct == 0) {
                // フォームを表す 画面情報を復帰時に保存
                indexDeviceSettingCategoryOld = indexDeviceSettingCategory;
                // Unlike the getters, this indexes without a range check, so the FM category must
                // exist. Item 1 is the RDS AF switch on the same category that isFMRadioRdsAFOn
                // reads.
                indexDeviceSettingCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
                indexDeviceSettingItem = 1;
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(indexDeviceSettingItem);
                // Toggle rule: a value equal to the first reference value becomes the second, and
                // any other value becomes the first. With [0, 1], 0 goes to 1 and both 1 and 5 go
                // to 0.
                if (deviceSettingItem.intCurrentValue == deviceSettingItem.referenceValues.get(0).intValue) {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(1).intValue;
                } else {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(0).intValue;
                }
                deviceSettingItem.setIntValue(true);
                atData.threadConnect.setResult(-1, false);
                atData.threadConnect.write(15);
                // 画面情報を復帰
                indexDeviceSettingCategory = indexDeviceSettingCategoryOld;
            } else if (senaProduct == 1) {
                if (atData.fmRadioRDSAF == 0) {
                    atData.fmRadioRDSAF = 1;
                } else {
                    atData.fmRadioRDSAF = 0;
                }
                atData.threadConnect.write(27);
            } else {
                if (smaiData.basicConfigurationFMRDS == 0) {
                    smaiData.basicConfigurationFMRDS = 1;
                } else {
                    smaiData.basicConfigurationFMRDS = 0;
                }
                // In every SMAI write in this class, the input check starts before the receive
                // type and the write.
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 9;
                smaiData.writeData(9);
            }
        }
        if (error) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1003, null);
        }
    }

    public String getFMRadioRegionTitleValue() {
        return context.getResources().getString(R.string.ds_fmradio_region);
    }

    public int getFMRadioRegionValue() {
        if (!isFMRadioAvailable())
            return 0;
        int result = 0;
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (typeProtocol == 0) {
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(0);
                result = deviceSettingItem.intCurrentValue;
            }
        } else if (typeProtocol == 1) {
            result = atData.fmRadioRegion;
        } else {
            result = smaiData.basicConfigurationFMRadioRegion;
        }
        return result;
    }

    public String getFMRadioRegionValueString() {
        if (!isFMRadioAvailable()) {
            return "";
        }
        String description = "";
        int typeProtocol = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (typeProtocol == 0) {
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(0);
                description = deviceSettingItem.getReferenceValueString(deviceSettingItem.intCurrentValue);
            }
        } else {
            int value = getFMRadioRegionValue();
            // AT and SMAI values index FMRADIO_REGION_NAME directly, and anything out of range
            // gives an empty string.
            if ((value > -1) && (value < SenaNeoDeviceSettingItem.FMRADIO_REGION_NAME.length)) {
                description = SenaNeoDeviceSettingItem.FMRADIO_REGION_NAME[value];
            }
        }
        return description;
    }

    public String getFMRadioRegionValueString(int value) {
        if (!isFMRadioAvailable()) {
            return "";
        }
        String description = "";
        if ((value > -1) && (value < SenaNeoDeviceSettingItem.FMRADIO_REGION_NAME.length)) {
            description = SenaNeoDeviceSettingItem.FMRADIO_REGION_NAME[value];
        }
        return description;
    }

    public int getFMRadioRegionReferenceValue(int index) {
        if (!isFMRadioAvailable())
            return 0;
        int value = index;
        if (getTypeURLSizeProtocolForIndexSenaProduct().type == 0) {
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(0);
                // Maps a list position to the stored reference value for protocol 0 only. Other
                // protocols, and positions out of range, get the index back unchanged.
                if ((index > -1) && (index < deviceSettingItem.referenceValues.size())) {
                    value = deviceSettingItem.referenceValues.get(index).intValue;
                }
            }
        }
        return value;
    }

    public int getFMRadioRegionReferenceValuesCount() {
        if (!isFMRadioAvailable()) {
            return 0;
        }
        // Six regions are assumed for AT and SMAI devices. Protocol 0 uses the item's list and
        // reports 0 when the FM category is missing.
        int count = 6;
        if (getTypeURLSizeProtocolForIndexSenaProduct().type == 0) {
            int indexCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
            if ((indexCategory > -1) && (indexCategory < deviceSettingCategories.size())) {
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexCategory);
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(0);
                count = deviceSettingItem.referenceValues.size();
            } else {
                count = 0;
            }
        }
        return count;
    }

    public void performFMRadioRegion(int region) {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
        boolean error = true;
        if (isFMRadioAvailable()) {
            error = false;
            int senaProduct = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (senaProduct == 0) {
                // フォームを表す 画面情報を復帰時に保存
                int oldIndexDeviceSettingCategory = indexDeviceSettingCategory;
                indexDeviceSettingCategory = (getTypeURLSizeFMRadioForIndexSenaProduct().type - 1);
                SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
                indexDeviceSettingItem = 0;
                SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(indexDeviceSettingItem);
                // The region is stored as given, so for protocol 0 it must already be a reference
                // value, such as one from getFMRadioRegionReferenceValue, not a list position.
                deviceSettingItem.intCurrentValue = region;
                deviceSettingItem.setIntValue(true);
                atData.threadConnect.setResult(-1, false);
                atData.threadConnect.write(15);
                // 画面情報を復帰
                indexDeviceSettingCategory = oldIndexDeviceSettingCategory;
            } else if (senaProduct == 1) {
                atData.fmRadioRegion = region;
                atData.threadConnect.write(27);
            } else {
                smaiData.basicConfigurationFMRadioRegion = region;
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 9;
                smaiData.writeData(9);
            }
        }
        if (error) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1003, null);
        }
    }

    public boolean needFMRadioSettingsAtBottom() {
        SenaNeoData data = getData();
        if (!data.isFMRadioSupported())
            return false;
        int categoryIndex = data.indexDeviceSettingCategory;
        // Only the lower bound is checked, so the current category index must be below
        // deviceSettingCategories.size().
        return (categoryIndex > -1) && (!data.deviceSettingCategories.get(categoryIndex).haveItemSubmenuFMRadio());
    }

    /* ###############################################################
     *	Methods - Headset Language
     */

    public boolean isItemHeadsetLanguage() {
        SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
        SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(indexDeviceSettingItem);
        // Both overloads must use the same test, userPSKey 16 with valueStartIndex 0.
        boolean hsLanguage = ((deviceSettingItem.userPSKey == 16) && (deviceSettingItem.valueStartIndex == 0));
        return hsLanguage;
    }

    public boolean isItemHeadsetLanguage(SenaNeoDeviceSettingItem deviceSettingItem) {
        boolean hsLanguage = ((deviceSettingItem.userPSKey == 16) && (deviceSettingItem.valueStartIndex == 0));
        return hsLanguage;
    }

    /* ###############################################################
     *	Methods - Category Settings
     */

    public void performOnOffSwitch(int item) {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
        boolean error;
        // Only the lower bound is checked, so the category index must also be below the list size.
        if (indexDeviceSettingCategory > -1) {
            error = false;
            SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
            SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(item);
            if (isSMAIProtocol()) {
                indexDeviceSettingItem = item;
                // SMAI toggles only between the first two reference values. Any other value is
                // left unchanged but is still written.
                if (deviceSettingItem.intCurrentValue == deviceSettingItem.referenceValues.get(0).intValue) {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(1).intValue;
                } else if (deviceSettingItem.intCurrentValue == deviceSettingItem.referenceValues.get(1).intValue) {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(0).intValue;
                }
                deviceSettingItem.setIntValue(false);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 9;
                smaiData.writeData(9);
            } else {
                indexDeviceSettingItem = item;
                if (deviceSettingItem.intCurrentValue == deviceSettingItem.referenceValues.get(0).intValue) {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(1).intValue;
                } else {
                    deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(0).intValue;
                }
                deviceSettingItem.setIntValue(true);
                atData.threadConnect.setResult(-1, false);
                atData.threadConnect.write(15);
            }
            // changeMessage2 is considered only when changeMessage is non-empty and its own check
            // fails.
            if ((deviceSettingItem.changeMessage != null) && (deviceSettingItem.changeMessage.length() > 0)) {
                if (deviceSettingItem.checkOpenChangeMessage()) {
                    showPopup(8, deviceSettingItem.getDescriptionWithReplaceSlash(deviceSettingItem.changeMessage));
                } else if ((deviceSettingItem.changeMessage2 != null) &&
                        (deviceSettingItem.changeMessage2.length() > 0) && deviceSettingItem.checkOpenChangeMessage2()) {
                    showPopup(8, deviceSettingItem.getDescriptionWithReplaceSlash(deviceSettingItem.changeMessage2));
                }
            }
        } else {
            error = true;
        }
        if (error) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1003, null);
        }
    }

    public void performSeekBar(int item, int value) {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
        boolean error;
        if (indexDeviceSettingCategory > -1) {
            error = false;
            SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
            SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(item);
            if (isSMAIProtocol()) {
                indexDeviceSettingItem = item;
                deviceSettingItem.intCurrentValue = value;
                deviceSettingItem.setIntValue(false);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 9;
                smaiData.writeData(9);
            } else {
                indexDeviceSettingItem = item;
                // For AT devices the value is a position in referenceValues, so out-of-range
                // positions throw. With [10, 20, 30], value 2 stores 30, while SMAI stores the
                // value as given.
                deviceSettingItem.intCurrentValue = deviceSettingItem.referenceValues.get(value).intValue;
                deviceSettingItem.setIntValue(true);
                atData.threadConnect.setResult(-1, false);
                atData.threadConnect.write(15);
            }
        } else {
            error = true;
        }
        if (error) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1003, null);
        }
    }

    public void performRadioButton(int index) {
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
        boolean error;
        if (indexDeviceSettingCategory > -1) {
            error = false;
            SenaNeoDeviceSettingCategory deviceSettingCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
            // The item comes from indexDeviceSettingItem, which an earlier call must have set, not
            // from a parameter.
            SenaNeoDeviceSettingItem deviceSettingItem = deviceSettingCategory.items.get(indexDeviceSettingItem);
            if (isSMAIProtocol()) {
                deviceSettingItem.intCurrentValue = index;
                deviceSettingItem.setIntValue(false);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 9;
                smaiData.writeData(9);
            } else {
                deviceSettingItem.intCurrentValue = index;
                deviceSettingItem.setIntValue(true);
                atData.threadConnect.setResult(-1, false);
                atData.threadConnect.write(15);
            }
            if ((deviceSettingItem.changeMessage != null) && (deviceSettingItem.changeMessage.length() > 0)) {
                if (deviceSettingItem.checkOpenChangeMessage()) {
                    showPopup(8, deviceSettingItem.getDescriptionWithReplaceSlash(deviceSettingItem.changeMessage));
                } else if ((deviceSettingItem.changeMessage2 != null) &&
                        (deviceSettingItem.changeMessage2.length() > 0) && deviceSettingItem.checkOpenChangeMessage2()) {
                    showPopup(8, deviceSettingItem.getDescriptionWithReplaceSlash(deviceSettingItem.changeMessage2));
                }
            }
        } else {
            error = true;
        }
        if (error) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1003, null);
        }
    }

    public int getWALanguageFromCode(String languageCode) {
        // Not found gives -1, after which getWALanguageName and getWALanguageCode return null. A
        // null code throws.
        waLanguage = -1;
        for (int i = 0; i < waLanguageCode.length; i++) {
            if (languageCode.equals(waLanguageCode[i])) {
                waLanguage = i;
                break;
            }
        }
        return waLanguage;
    }

    public int getHSLanguageFromCode(String languageCode, int iPhoneIndex) {
        // Unlike getWALanguageFromCode, an unmatched code falls back to language 0. iPhoneIndex
        // must be a valid index into waWifiModes.
        waWifiModes.get(iPhoneIndex).hsLanguage = 0;
        for (int i = 0; i < waLanguageCode.length; i++) {
            if (languageCode.equals(waLanguageCode[i])) {
                waWifiModes.get(iPhoneIndex).hsLanguage = i;
                break;
            }
        }
        return waWifiModes.get(iPhoneIndex).hsLanguage;
    }

    public String getWALanguageName() {
        String string = null;
        if ((waLanguage > -1) && (waLanguage < waLanguageName.length)) {
            string = waLanguageName[waLanguage];
        }
        return string;
    }

    public String getCurrentHSLanguageName() {
        return getHSLanguageName(waWifiModeSelectedIndex);
    }

    public String getHSLanguageName(int iPhoneIndex) {
        String string = null;
        int language = waWifiModes.get(iPhoneIndex).hsLanguage;
        if ((language > -1) && (language < waLanguageName.length)) {
            string = waLanguageName[language];
        }
        return string;
    }

    public String getWALanguageCode() {
        String string = null;
        if ((waLanguage > -1) && (waLanguage < waLanguageCode.length)) {
            string = waLanguageCode[waLanguage];
        }
        return string;
    }

    public void setIntercomVolume(int volume) {

        int senaProduct = getTypeURLSizeProtocolForIndexSenaProduct().type;

        // isSMAIProtocol is tested before the type, so SMAI wins even when the type is 1. Any
        // other protocol ignores the call.
        if (isSMAIProtocol()) {
            // A negative volume means the current level should be sent again. This is skipped when
            // the last seek-bar value was already sent, which volumeSeekBarSet records.
            if (volume < 0) {
                // iPhone 레벨이 Mesh Setting과 다른경우 Mesh Setting 레벨이 iPhone으로 전송야되야하므로 flag변수 적용
                if (!volumeSeekBarSet) {
                    smaiData.volumeIntercom = smaiData.currentVolumeIntercom;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                }
            } else {
                smaiData.currentVolumeIntercom = volume;
                int maxVolume = getMaxIntercomVolume();

                // SMAI levels run from 0 to getMaxIntercomVolume().
                if (smaiData.currentVolumeIntercom < 0) {
                    smaiData.currentVolumeIntercom = 0;
                } else if (smaiData.currentVolumeIntercom > maxVolume) {
                    smaiData.currentVolumeIntercom = maxVolume;
                }

                // The seek bar is throttled: a value is sent only when volumeSeekBarCount is a
                // multiple of volumeSeekBarSkipCount. This method never increments the count, so
                // the caller must. With a skip count of 3, counts 0, 3 and 6 send, and a skip
                // count of 0 would throw ArithmeticException.
                if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                    // seek bar에서 값을 얻어서 SMAI Data에 level을 설정하고 SMAI로 전송해야함으로 flag 변수 true 설정
                    volumeSeekBarSet = true;
                    smaiData.volumeIntercom = smaiData.currentVolumeIntercom;
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 201;
                    smaiData.writeData(201);
                } else {
                    volumeSeekBarSet = false;
                }
            }
        } else if (senaProduct == 1) {
            if (volume < 0) {
                // iPhone 레벨이 Mesh Setting과 다른경우 Mesh Setting 레벨이 iPhone으로 전송야되야하므로 flag변수 적용
                if (!volumeSeekBarSet) {
                    // Failures of the AT write are swallowed, so the local level may differ from
                    // the device.
                    try {
                        atData.volumeIntercom = atData.volumeIntercomCurrent;
                        atData.threadConnect.write(1003);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            } else {
                // For AT devices the argument is an offset from volumeIntercomMin. With min 1 and
                // max 15, volume 20 becomes 21 and is clamped to 15.
                atData.volumeIntercomCurrent = volume + atData.volumeIntercomMin;

                if (atData.volumeIntercomCurrent < atData.volumeIntercomMin) {
                    atData.volumeIntercomCurrent = atData.volumeIntercomMin;
                } else if (atData.volumeIntercomCurrent > atData.volumeIntercomMax) {
                    atData.volumeIntercomCurrent = atData.volumeIntercomMax;
                }

                if (volumeSeekBarCount % volumeSeekBarSkipCount == 0) {
                    volumeSeekBarSet = true;
                    try {
                        atData.volumeIntercom = atData.volumeIntercomCurrent;
                        atData.threadConnect.write(1003);
                    } catch (Exception e) {
                        // ignored
                    }
                } else {
                    volumeSeekBarSet = false;
                }
            }
        }
    }

    public int getIntercomVolume() {
        int volume = 0;
        int senaProduct = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            volume = smaiData.currentVolumeIntercom;
        } else if (senaProduct == 1) {
            // This is the absolute AT level, not the offset that setIntercomVolume takes. With min
            // 1, passing 5 back in stores 6.
            volume = atData.volumeIntercomCurrent;
        }
        return volume;
    }

    public int getMaxIntercomVolume() {
        int maxVolume = 0;
        int senaProduct = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            maxVolume = smaiData.maxVolumeIntercom;
        } else if (senaProduct == 1) {
            // For AT this is the absolute maximum, not a seek-bar span. Other protocols give 0.
            maxVolume = atData.volumeIntercomMax;
        }
        return maxVolume;
    }
}
