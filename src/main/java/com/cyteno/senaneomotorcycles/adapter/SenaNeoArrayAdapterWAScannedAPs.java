/*
 * Shows the ArrayAdapter's list of scanned networks, one row each with the SSID and a lock icon
 * for encrypted ones. A tap reads data.scannedAPs at the same position, so the list passed in must
 * hold the same networks in the same order. Taps do nothing while data.getActionEnabled() is
 * false.
 */
package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoAP;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.senaneomotorcycles.FragmentMainWifiAccessory;
import com.cyteno.senaneomotorcycles.R;

import java.util.ArrayList;

/**
 * Wi-Fi networks the accessory found. A tap selects one; an encrypted one first asks for its
 * password (popup 16, which then connects), an open one is joined at once.
 */
public class SenaNeoArrayAdapterWAScannedAPs extends ArrayAdapter<SenaNeoAP> {
    private int resource;

    public SenaNeoArrayAdapterWAScannedAPs(Context context, int resource, ArrayList<SenaNeoAP> aps) {
        super(context, resource, aps);
        this.resource = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_row_wifi_device_name)).setText(getItem(position).ssid);
        // INVISIBLE rather than GONE keeps the icon's space, so names line up in every row.
        view.findViewById(R.id.iv_row_wifi_device).setVisibility(getItem(position).encryption ? View.VISIBLE : View.INVISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }
                // Stored before either branch, so the choice is already in the shared data when
                // the popup or connectAp runs.
                data.apIndexSelected = position;
                if (data.scannedAPs.get(position).encryption) {
                    data.showPopup(SenaNeoData.POPUP_MODE_AP_PASSWORD, null);
                }
                else {
                    FragmentMainWifiAccessory.getFragment().connectAp();
                }
            }
        });
        return view;
    }
}
