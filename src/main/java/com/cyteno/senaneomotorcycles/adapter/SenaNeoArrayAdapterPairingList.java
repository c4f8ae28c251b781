package com.cyteno.senaneomotorcycles.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoSMAIBluetoothIntercomPairedDeviceEdit;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.senaneomotorcycles.R;

import java.util.ArrayList;

/**
 * The headsets of a Bluetooth-intercom scan (SMAI), with the paired ones first
 * (addPairedDevicesToPairedDevicesEdit). Each row shows the pairing-list slot its headset will take
 * (indexPairedDevicesNew, 1-based), which Save writes. A tap frees the slot of a headset that has
 * one, or gives it the first slot no other headset holds; while every slot is held, nothing is
 * given and a message says so.
 */
public class SenaNeoArrayAdapterPairingList extends RecyclerView.Adapter<SenaNeoArrayAdapterPairingList.PairingListViewHolder> {
    private Activity activity;
    private ArrayList<SenaNeoSMAIBluetoothIntercomPairedDeviceEdit> pairedDeviceEdits;

    public class PairingListViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvSlot;

        public PairingListViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_row_bluetooth_intercom_add_name);
            tvSlot = itemView.findViewById(R.id.tv_row_bluetooth_intercom_add_slot);
        }
    }

    public SenaNeoArrayAdapterPairingList(Activity activity, ArrayList<SenaNeoSMAIBluetoothIntercomPairedDeviceEdit> pairedDeviceEdits) {
        this.activity = activity;
        this.pairedDeviceEdits = pairedDeviceEdits;
    }

    /**
     * The first slot of the pairing list that no headset of the list holds, or -1.
     */
    int getFreeSlot() {
        int count = SenaNeoData.getData().smaiData.bluetoothIntercomPairedDevices.length;
        for (int slot = 0; slot < count; slot++) {
            boolean held = false;
            for (int i = 0; i < pairedDeviceEdits.size(); i++) {
                if (pairedDeviceEdits.get(i).indexPairedDevicesNew == slot) {
                    held = true;
                    break;
                }
            }
            if (!held)
                return slot;
        }
        return -1;
    }

    @Override
    public PairingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.row_bluetooth_intercom_add, parent, false);
        return new PairingListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PairingListViewHolder holder, int position) {
        SenaNeoData data = SenaNeoData.getData();
        final SenaNeoSMAIBluetoothIntercomPairedDeviceEdit pairedDeviceEdit = pairedDeviceEdits.get(position);

        holder.tvName.setText(data.getBluetoothDeviceName(pairedDeviceEdit));
        holder.tvSlot.setText(pairedDeviceEdit.indexPairedDevicesNew > -1 ? "" + (pairedDeviceEdit.indexPairedDevicesNew + 1) : "");
        holder.itemView.setSelected(pairedDeviceEdit.indexPairedDevicesNew > -1);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SenaNeoData.getData().getActionEnabled())
                    return;
                if (pairedDeviceEdit.indexPairedDevicesNew > -1) {
                    pairedDeviceEdit.indexPairedDevicesNew = -1;
                } else {
                    int slot = getFreeSlot();
                    if (slot < 0) {
                        ((InterfaceForActivity) activity).showToast(activity.getResources().getString(R.string.hm_bt_intercom_add_full), Toast.LENGTH_SHORT, 0);
                        return;
                    }
                    pairedDeviceEdit.indexPairedDevicesNew = slot;
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return pairedDeviceEdits.size();
    }
}
