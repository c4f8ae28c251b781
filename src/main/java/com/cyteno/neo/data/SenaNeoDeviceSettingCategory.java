package com.cyteno.neo.data;

import java.util.ArrayList;

/**
 * A category of the device-settings file with its items and, for AT headsets, the PS key values
 * the items live in. SenaNeoData.deviceSettingCategoryStatus is the category of the headset's
 * status items.
 */
public class SenaNeoDeviceSettingCategory {

    public String name = null;
    public int type = 0;
    public int indexIconURL = 0;
    public int constraintType = 0;
    public SenaNeoDeviceSettingConstraint constraint = new SenaNeoDeviceSettingConstraint();
    public ArrayList<SenaNeoDeviceSettingItem> items = new ArrayList<SenaNeoDeviceSettingItem>();
    public ArrayList<SenaNeoDeviceSettingValue> values = new ArrayList<SenaNeoDeviceSettingValue>();

    /**
     * Empties the category, as for a headset not connected.
     */
    public void initialize()
    {
        name = null;
        type = 0;
        indexIconURL = 0;
        constraintType = 0;
        constraint = new SenaNeoDeviceSettingConstraint();
        items.clear();
        values.clear();
    }

    /**
     * After the headset's values are read: each item's choices are resolved and its
     * intCurrentValue is read, from the SMAI basic configuration on SMAI headsets, otherwise from
     * the values of this category.
     */
    public void setItemsFromValues()
    {
        SenaNeoData data = SenaNeoData.getData();
        boolean at = !data.isSMAIProtocol();

        for (int i = 0; i < items.size(); i++) {
            SenaNeoDeviceSettingItem item = items.get(i);
            item.setReferenceValuesWithConstraint(data);
            item.readIntValue(at);
        }
    }

    public boolean haveItemSubmenuFMRadio()
    {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).viewType == SenaNeoDeviceSettingItem.VIEW_TYPE_SUBMENU_FM_RADIO) {
                return true;
            }
        }
        return false;
    }

    /**
     * The value of PS key userPSKey, or null.
     */
    SenaNeoDeviceSettingValue getValue(int userPSKey)
    {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).userPSKey == userPSKey) {
                return values.get(i);
            }
        }
        return null;
    }
}
