/*
 * Drives a grid straight from the shared SenaNeoData.spmRecords list; the adapter keeps no copy,
 * so its count and rows follow that list whenever the grid redraws. A tap stores the record index
 * in the shared data, rewires FragmentMainSip's static navigation fields and asks the activity to
 * rebuild the fragment, which then shows the scan sub-mode. The context must be the activity
 * implementing InterfaceForActivity, because the tap casts it.
 */
package com.cyteno.senaneomotorcycles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.senaneomotorcycles.FragmentMainSip;
import com.cyteno.senaneomotorcycles.R;

/**
 * Grid of the saved headsets (one per SPM record). A tap selects the record and opens its scan tab.
 */
public class SenaNeoArrayAdapterSipDevices extends BaseAdapter {
    private Context context;
    private int layout;

    public SenaNeoArrayAdapterSipDevices(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        // Read on every call, so a change to spmRecords appears only after the grid is refreshed.
        return SenaNeoData.getData().spmRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return SenaNeoData.getData().spmRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        SenaNeoData data = SenaNeoData.getData();
        ((TextView) convertView.findViewById(R.id.tv_grid_series))
                .setText(data.getBluetoothDeviceName(data.spmRecords.get(position).spmDevice));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured when the cell was bound, so this is the record that cell
                // showed.
                SenaNeoData.getData().spmRecordIndex = position;
                // Close still leaves for where 80 was opened from; back returns to this pick.
                FragmentMainSip.modePreviousSelectDevice = FragmentMainSip.modePrevious;
                // Overwritten only after the line above saved it; in the other order the screen
                // this pick was opened from would be lost.
                FragmentMainSip.modePrevious = SenaNeoData.MODE_SIP_SELECT_DEVICE;
                FragmentMainSip.subMode = FragmentMainSip.SUB_MODE_SIP_SCAN;
                ((InterfaceForActivity) context).updateFragment();
            }
        });
        return convertView;
    }
}
