/*
 * Supplies one centred text view for each step between min and max. Labels come from the device
 * setting currently chosen in SenaNeoData through indexDeviceSettingCategory and
 * indexDeviceSettingItem, so those must be set before the wheel draws.
 */
package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoDeviceSettingItem;
import com.cyteno.senaneomotorcycles.R;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * Wheel items min, min + step, ... up to max: the positions of the choices of the current device
 * setting, each shown by the name of that choice.
 */
public class SenaNeoDSWheelAdapter implements WheelViewAdapter {
    private Context context;
    private int min;
    private int max;
    private int step;

    public SenaNeoDSWheelAdapter(Context context, int min, int max, int step) {
        this.context = context;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    @Override
    public int getItemsCount() {
        // Integer division: min 0, max 10, step 2 gives 6 items; min 0, max 9, step 2 gives 5
        // items, the last being 8. step must not be 0.
        return (max - min) / step + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView.
        TextView textView = (convertView instanceof TextView) ? (TextView) convertView : new TextView(context);
        SenaNeoData data = SenaNeoData.getData();
        SenaNeoDeviceSettingItem item = data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.get(data.indexDeviceSettingItem);
        // Maps the wheel index to a referenceValues position; with min 1 and step 2, index 3 reads
        // referenceValues[7].
        int position = min + index * step;
        textView.setText(item.getReferenceValueString(item.referenceValues.get(position).intValue));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.text_main, null));
        return textView;
    }
}
