package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoDeviceSettingItem;
import com.cyteno.senaneomotorcycles.FragmentDeviceSettingsSubmenu;

/**
 * The settings of a submenu (mode 102): the children of item FragmentDeviceSettingsSubmenu
 * .indexSubmenuItem of the current category, as rows like those of the device settings list.
 */
public class SenaNeoListAdapterDeviceSettingSubmenu extends SenaNeoListAdapterDeviceSetting {
    public int preVisibilityViewPosition = -1;

    public SenaNeoListAdapterDeviceSettingSubmenu(Context context) {
        super(context);
    }

    @Override
    void setRows() {
        SenaNeoData data = SenaNeoData.getData();
        rows.clear();
        SenaNeoDeviceSettingItem submenu = data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.get(FragmentDeviceSettingsSubmenu.indexSubmenuItem);
        for (int i = 0; i < submenu.children.size(); i++) {
            rows.add(new int[]{data.indexDeviceSettingCategory, submenu.children.get(i)});
        }
    }
}
