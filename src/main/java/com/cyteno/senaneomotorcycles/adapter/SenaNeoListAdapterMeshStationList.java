/*
 * Shows one row per element of data.meshStationDevices, numbered from 1. An empty slot is labelled
 * with the add string and a filled slot with its device name. The edit flag lets one class serve
 * both the list and the edit screen. In the list, only empty rows react, starting a scan into that
 * slot through the static FragmentHomeMenuMeshStation.indexSetMeshStation. In edit mode, only the
 * delete icon acts. A null array gives an empty list.
 */
package com.cyteno.senaneomotorcycles.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.senaneomotorcycles.FragmentHomeMenuMeshStation;
import com.cyteno.senaneomotorcycles.R;

/**
 * The 9 mesh-station slots of data.meshStationDevices, one row each. In the list (60) a tap on an
 * empty slot scans a station into that slot; in the edit screen (69) a station's delete icon
 * empties its slot and writes the list to the headset.
 */
public class SenaNeoListAdapterMeshStationList extends BaseAdapter {
    private Activity activity;
    private boolean edit;

    public SenaNeoListAdapterMeshStationList(Activity activity) {
        this(activity, false);
    }

    public SenaNeoListAdapterMeshStationList(Activity activity, boolean edit) {
        this.activity = activity;
        this.edit = edit;
    }

    @Override
    public int getCount() {
        SenaNeoData data = SenaNeoData.getData();
        return (data.meshStationDevices == null) ? 0 : data.meshStationDevices.length;
    }

    @Override
    public Object getItem(int position) {
        return SenaNeoData.getData().meshStationDevices[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SenaNeoData data = SenaNeoData.getData();
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(activity).inflate(R.layout.row_mesh_station, parent, false);
        }
        TextView tvNumber = row.findViewById(R.id.tv_row_mesh_station_number);
        TextView tvName = row.findViewById(R.id.tv_row_mesh_station_name);
        ImageView ivDelete = row.findViewById(R.id.iv_row_mesh_station_delete);

        boolean empty = data.isEmptyMeshStationDevice(position);
        // Slots are shown from 1, so position 0 reads "1".
        tvNumber.setText("" + (position + 1));
        tvName.setText(empty ? activity.getResources().getString(R.string.hm_mesh_station_add) : data.getMeshStationDeviceName(position));
        // The delete icon appears only in edit mode and only on filled slots.
        ivDelete.setVisibility(edit && !empty ? View.VISIBLE : View.GONE);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                // Checked at tap time rather than bind time, because the slot may have been filled
                // since the row was drawn.
                if (edit || !data.getActionEnabled() || !data.isEmptyMeshStationDevice(position))
                    return;
                // The scanned station goes into this slot (SenaNeoData.addMeshStationList).
                FragmentHomeMenuMeshStation.indexSetMeshStation = position;
                ((InterfaceForActivity) activity).switchMode(SenaNeoData.MODE_INTERCOM_MESH_STATION_SCAN);
            }
        });
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                // Checked again at tap time so a slot already emptied ignores further deletes.
                if (!data.getActionEnabled() || data.isEmptyMeshStationDevice(position))
                    return;
                // The slot is cleared in place rather than removed, so the array length and the
                // slot numbers stay the same.
                data.meshStationDevices[position].initialize();
                // Runs after the slot is cleared, so the list written no longer holds the station.
                // The refresh then redraws the row as empty with no delete icon.
                data.setMeshStationList();
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
