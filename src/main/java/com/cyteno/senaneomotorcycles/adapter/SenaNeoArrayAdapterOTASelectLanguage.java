/*
 * The language list is looked up again on each count and bind from the selected product
 * (indexSenaProduct) for the connected device's version, so the adapter stores nothing but its
 * inflater. getItemCount turns a null list into zero rows, which also keeps bind from running on
 * it. Language ids are strings that are parsed to int both to mark the selected row and to store
 * the choice, so an id that is not a number throws NumberFormatException.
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
import com.cyteno.neo.data.SenaNeoOtaLanguage;
import com.cyteno.neo.data.SenaNeoOtaLanguages;
import com.cyteno.senaneomotorcycles.R;

/**
 * Radio list of the voice-prompt languages of the connected product for the update (mode 49), the
 * chosen one (destBasicConfigurationUnitLanguage) selected. A tap chooses the language and its
 * package (destUnitLanguageType); FragmentOTAStart shows it and the update installs it.
 */
public class SenaNeoArrayAdapterOTASelectLanguage extends RecyclerView.Adapter<SenaNeoArrayAdapterOTASelectLanguage.RadioViewHolder> {
    private LayoutInflater inflater;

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
            final SenaNeoOtaLanguage otaLanguage = getOTALanguages().otaLanguages.get(position);
            tvRadioTitle.setText(otaLanguage.name);
            llRadioDownload.setVisibility(View.INVISIBLE);
            // Selection follows the stored choice rather than the view, so it stays correct when
            // rows are recycled.
            llRadio.setSelected(Integer.parseInt(otaLanguage.id) == data.destBasicConfigurationUnitLanguage);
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
                    // The two fields are set together: for example, id "3" with packageIdx 2
                    // stores 3 and 2, while packageIdx -1 stores 3 and keeps unitLanguageType.
                    data.destBasicConfigurationUnitLanguage = Integer.parseInt(otaLanguage.id);
                    // a negative package is the one on the headset
                    data.destUnitLanguageType = otaLanguage.packageIdx < 0 ? data.unitLanguageType : otaLanguage.packageIdx;
                    // Rebinding every row clears the mark from the previously chosen language and
                    // sets it on this one.
                    notifyDataSetChanged();
                }
            });
        }
    }

    public SenaNeoArrayAdapterOTASelectLanguage(Context context) {
        inflater = LayoutInflater.from(context);
    }

    static SenaNeoOtaLanguages getOTALanguages() {
        SenaNeoData data = SenaNeoData.getData();
        // The result can be null, which getItemCount handles; indexSenaProduct must name an
        // existing product.
        return data.senaProducts.get(data.indexSenaProduct).getOTALanguages(data.bluetoothDeviceVersion);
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
        SenaNeoOtaLanguages otaLanguages = getOTALanguages();
        return otaLanguages == null ? 0 : otaLanguages.otaLanguages.size();
    }
}
