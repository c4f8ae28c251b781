/*
 * Binds one RecyclerView row for each entry of the shared waLanguageName array, reading the title,
 * selection and enabled state from SenaNeoData at bind time; the adapter itself holds only an
 * inflater. The selected row is the one whose index equals data.waLanguage, so waLanguage is an
 * index into these arrays, not a code. A tap sends waLanguageCode at the same index, so
 * waLanguageName and waLanguageCode must be parallel arrays. A tap does not move the selection
 * itself; that changes only when waLanguage changes and the list is rebound.
 */
package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.comm.AsyncTaskWARequest;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.senaneomotorcycles.R;

/**
 * Radio list of the accessory's voice-prompt languages (waLanguageName), the current one
 * (waLanguage) selected. A tap sends the language code to the accessory (request 111).
 */
public class SenaNeoArrayAdapterWASettingRadioButton extends RecyclerView.Adapter<SenaNeoArrayAdapterWASettingRadioButton.RadioViewHolder> {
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
            tvRadioTitle.setText(data.waLanguageName[position]);
            // The shared radio row layout has a download area; language rows never use it.
            llRadioDownload.setVisibility(View.GONE);
            llRadio.setSelected(position == data.waLanguage);
            // This reflects the state at bind time; onClick checks again because actions can be
            // disabled later without a rebind.
            llRadio.setEnabled(data.getActionEnabled());
            llRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SenaNeoData data = SenaNeoData.getData();
                    if (!data.getActionEnabled()) {
                        return;
                    }
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                    asyncTask.setType(111);
                    // Set before execute() so the task sends it; tapping row 2 sends
                    // waLanguageCode[2].
                    asyncTask.strArg1 = data.waLanguageCode[position];
                    asyncTask.execute();
                }
            });
        }
    }

    public SenaNeoArrayAdapterWASettingRadioButton(Context context) {
        inflater = LayoutInflater.from(context);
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
        // The array must be set before the list is shown; its length is the row count.
        return SenaNeoData.getData().waLanguageName.length;
    }
}
