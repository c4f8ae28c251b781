/*
 * Every count and bind reads the setting again from the shared SenaNeoData singleton, so the
 * adapter keeps no list of its own and always shows whichever setting the singleton's category and
 * item indexes name. Each row is one entry of that setting's referenceValues, in list order. Rows
 * are enabled only while actions are enabled, and a tap checks this again before handing the
 * choice's value to performRadioButton.
 */
package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoDeviceSettingItem;
import com.cyteno.senaneomotorcycles.R;

/**
 * Radio list of the choices (referenceValues) of the current device setting, the current value
 * selected. A tap sets the choice's value (performRadioButton).
 */
public class SenaNeoArrayAdapterDeviceSettingRadioButton extends RecyclerView.Adapter<SenaNeoArrayAdapterDeviceSettingRadioButton.RadioViewHolder> {
    private LayoutInflater inflater;
    public int preVisibilityViewPosition = -1;

    public class RadioViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llRadio;
        TextView tvRadioTitle;
        LinearLayout llRadioDownload;

        public RadioViewHolder(View itemView) {
            super(itemView);
            llRadio = itemView.findViewById(R.id.ll_row_device_setting_radio);
            tvRadioTitle = itemView.findViewById(R.id.tv_row_device_setting_radio_title);
            llRadioDownload = itemView.findViewById(R.id.ll_row_device_setting_radio_download);
        }

        public void bind(final int position) {
            SenaNeoData data = SenaNeoData.getData();
            final SenaNeoDeviceSettingItem item = getDeviceSettingItem();
            // The label is looked up from the setting by the choice's int value, not by the row
            // position.
            tvRadioTitle.setText(item.getReferenceValueString(item.referenceValues.get(position).intValue));
            llRadioDownload.setVisibility(View.INVISIBLE);
            // A row is selected when its value equals intCurrentValue; for example, with choices
            // 0, 1 and 2 and a current value of 1, only the second row is selected.
            llRadio.setSelected(item.referenceValues.get(position).intValue == item.intCurrentValue);
            llRadio.setEnabled(data.getActionEnabled());
            llRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SenaNeoData data = SenaNeoData.getData();
                    // Checked again at tap time, since actions can be disabled after the row was
                    // bound.
                    if (!data.getActionEnabled()) {
                        return;
                    }
                    // The adapter does not refresh itself here, so the selection mark moves only
                    // when the list is rebound.
                    data.performRadioButton(item.referenceValues.get(position).intValue);
                }
            });
        }
    }

    public SenaNeoArrayAdapterDeviceSettingRadioButton(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Both indexes must name an existing category and item, or the list lookups throw.
     */
    static SenaNeoDeviceSettingItem getDeviceSettingItem() {
        SenaNeoData data = SenaNeoData.getData();
        return data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.get(data.indexDeviceSettingItem);
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RadioViewHolder(inflater.inflate(R.layout.row_device_settings_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(RadioViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return getDeviceSettingItem().referenceValues.size();
    }
}
