/*
 * Flattens SenaNeoData.deviceSettingCategories into rows of {category, item} pairs. setRows
 * rebuilds them on every notifyDataSetChanged, and getCount also builds them the first time.
 * getView uses one layout for both headers and settings and switches which part is visible. Taps
 * go to the static openItem, which stores the chosen indices in the shared data and then either
 * toggles a switch in place or changes mode. The submenu subclass overrides only setRows, so its
 * rows use the same getView and openItem.
 */
package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoDeviceSettingCategory;
import com.cyteno.neo.data.SenaNeoDeviceSettingItem;
import com.cyteno.senaneomotorcycles.FragmentDeviceSettingsSubmenu;
import com.cyteno.senaneomotorcycles.R;

import java.util.ArrayList;

/**
 * The device settings list (mode 101): each category whose constraint holds, as a header, then
 * its settings that are not inside a submenu (parent -1), each with its current value. The
 * view_type of a setting in the device-settings file decides what a tap does: 0 switch (toggled
 * here), 1 submenu (102, its children), 2 radio buttons (104), 3 wheel picker (105), 11 and 14
 * seek bar (103, 14 with the background level images). A setting whose constraint does not hold
 * is shown disabled.
 */
public class SenaNeoListAdapterDeviceSetting extends BaseAdapter {
    public static final int VIEW_TYPE_SWITCH = 0;
    public static final int VIEW_TYPE_SUBMENU = 1;
    public static final int VIEW_TYPE_RADIO_BUTTON = 2;
    public static final int VIEW_TYPE_WHEEL_PICKER = 3;

    LayoutInflater inflater;
    /** The rows: {category index, item index}, item index -1 for a category header. */
    ArrayList<int[]> rows = new ArrayList<int[]>();

    public SenaNeoListAdapterDeviceSetting(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Category constraints are checked with item index -1. A skipped category adds neither a
     * header nor items. Items with a parentIndex of 0 or more appear only in a submenu's rows.
     * Example: items with parents {-1, 0, -1} in category c give rows {c,-1}, {c,0}, {c,2}.
     */
    void setRows() {
        SenaNeoData data = SenaNeoData.getData();
        rows.clear();
        for (int c = 0; c < data.deviceSettingCategories.size(); c++) {
            SenaNeoDeviceSettingCategory category = data.deviceSettingCategories.get(c);
            if (!category.constraint.checkEnabled(data, -1)) {
                continue;
            }
            rows.add(new int[]{c, -1});
            for (int i = 0; i < category.items.size(); i++) {
                if (category.items.get(i).parentIndex < 0) {
                    rows.add(new int[]{c, i});
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt before super notifies the list; otherwise the list would redraw from
        // the old rows.
        setRows();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // If no category passes its constraint, rows stays empty, so setRows runs again on every
        // call and the count stays 0.
        if (rows.isEmpty()) {
            setRows();
        }
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_device_setting, parent, false);
        }
        SenaNeoData data = SenaNeoData.getData();
        // Final so the click listener keeps this row's pair even after the view is recycled for
        // another position.
        final int[] row = rows.get(position);
        SenaNeoDeviceSettingCategory category = data.deviceSettingCategories.get(row[0]);
        TextView tvCategory = convertView.findViewById(R.id.tv_row_device_setting_category);
        LinearLayout llItem = convertView.findViewById(R.id.ll_row_device_setting_item);

        // A header row shows only the category name and gets no click listener.
        if (row[1] < 0) {
            tvCategory.setVisibility(View.VISIBLE);
            tvCategory.setText(category.name);
            llItem.setVisibility(View.GONE);
            return convertView;
        }
        tvCategory.setVisibility(View.GONE);
        llItem.setVisibility(View.VISIBLE);

        final SenaNeoDeviceSettingItem item = category.items.get(row[1]);
        TextView tvTitle = convertView.findViewById(R.id.tv_row_device_setting_item_title);
        TextView tvValue = convertView.findViewById(R.id.tv_row_device_setting_item_value);
        ImageView ivSwitch = convertView.findViewById(R.id.iv_row_device_setting_item_switch);
        tvTitle.setText(item.name);
        // Submenu rows show no value; other rows show the label of the current value.
        tvValue.setText(item.viewType == VIEW_TYPE_SUBMENU ? "" : item.getReferenceValueString(item.intCurrentValue));
        ivSwitch.setVisibility(item.viewType == VIEW_TYPE_SWITCH ? View.VISIBLE : View.GONE);
        // The switch is on when there is at least one reference value and the current value
        // differs from the first one. With values {0, 1}, a current value of 1 shows on. With no
        // values it shows off.
        ivSwitch.setSelected(item.referenceValues.size() > 0 && item.intCurrentValue != item.referenceValues.get(0).intValue);

        // A row is disabled when actions are off globally or when its own constraint, checked with
        // its item index, fails.
        boolean enabled = data.getActionEnabled() && item.constraint.checkEnabled(data, row[1]);
        llItem.setEnabled(enabled);
        tvTitle.setEnabled(enabled);
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the enabled state set at the last bind, so rows disabled by a constraint
                // ignore taps.
                if (!v.isEnabled()) {
                    return;
                }
                openItem(row[0], row[1]);
            }
        });
        return convertView;
    }

    /**
     * Makes item itemIndex of category categoryIndex the current setting, then toggles it (switch)
     * or opens its view.
     */
    static void openItem(int categoryIndex, int itemIndex) {
        SenaNeoData data = SenaNeoData.getData();
        SenaNeoDeviceSettingItem item = data.deviceSettingCategories.get(categoryIndex).items.get(itemIndex);
        // Stored before dispatch so the screen opened next can find the setting through the shared
        // data.
        data.indexDeviceSettingCategory = categoryIndex;
        data.indexDeviceSettingItem = itemIndex;
        data.indexItemDeviceSettingsView = item.viewType;

        switch (item.viewType) {
            case VIEW_TYPE_SWITCH:
                data.performOnOffSwitch(itemIndex);
                break;
            case VIEW_TYPE_SUBMENU:
                FragmentDeviceSettingsSubmenu.indexSubmenuItem = itemIndex;
                data.switchMode(SenaNeoData.MODE_DEVICE_SETTINGS_VIEW_SUBMENU);
                break;
            // View types 11 and 14 both open the seek bar mode.
            case 11:
            case 14:
                data.switchMode(SenaNeoData.MODE_DEVICE_SETTINGS_VIEW_SEEKBAR);
                break;
            case VIEW_TYPE_WHEEL_PICKER:
                data.switchMode(SenaNeoData.MODE_DEVICE_SETTINGS_VIEW_WHEEL_PICKER);
                break;
            // View type 2 and any other value not listed above open the radio button mode.
            default:
                data.switchMode(SenaNeoData.MODE_DEVICE_SETTINGS_VIEW_RADIO_BUTTON);
                break;
        }
    }
}
