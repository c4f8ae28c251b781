/*
 * Lists the accessories held by the ArrayAdapter, by SSID. A tap, unless actions are disabled,
 * stores the index in data.waWifiModeSelectedIndex, resets the fragment's retry count, shows the
 * progress bar through the shared handler, starts asynchronous request 106 and then calls
 * doPing(15). It uses the FragmentMainWifiAccessory instance from getFragment() without a null
 * check, so that fragment must exist at tap time.
 */
package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyteno.neo.comm.AsyncTaskWARequest;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.data.SenaNeoWAWifiMode;
import com.cyteno.senaneomotorcycles.FragmentMainWifiAccessory;
import com.cyteno.senaneomotorcycles.R;

import java.util.ArrayList;

/**
 * Accessories found by the discovery. A tap selects one and starts its queries, as the discovery
 * does for a single accessory.
 */
public class SenaNeoArrayAdapterWAScannedWAs extends ArrayAdapter<SenaNeoWAWifiMode> {
    private int resource;

    public SenaNeoArrayAdapterWAScannedWAs(Context context, int resource, ArrayList<SenaNeoWAWifiMode> waWifiModes) {
        super(context, resource, waWifiModes);
        this.resource = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_row_wifi_device_name)).setText(getItem(position).ssid);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }
                FragmentMainWifiAccessory fragment = FragmentMainWifiAccessory.getFragment();
                // Set before execute(), so the index is already in place when the background
                // request runs.
                data.waWifiModeSelectedIndex = position;
                fragment.setWAPacketRetriedCount();
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                asyncTask.setType(106);
                // execute() returns at once; doPing starts on the UI thread while request 106 is
                // still under way.
                asyncTask.execute();
                fragment.doPing(15);
            }
        });
        return view;
    }
}
