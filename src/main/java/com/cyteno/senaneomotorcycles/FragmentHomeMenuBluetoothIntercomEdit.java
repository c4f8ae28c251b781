/*
 * Hosts the pairing-list editor in a RecyclerView. A SenaNeoArrayAdapterATPairingListEdit supplies
 * its rows, and an ItemTouchHelper built from SenaNeoItemTouchHelper over that same adapter
 * carries out the drags. The adapter calls onStartDrag when a row's handle is touched, and
 * triggerHandler when a row needs a popup. onCreateView prepares the SMAI edit copy before it
 * creates the adapter; updateFragment only asks the adapter to redraw while Bluetooth is
 * connected.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoSMAIBluetoothIntercomPairedDevice;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterATPairingListEdit;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoItemTouchHelper;

/**
 * Pairing-list edit (mode 65) of the AT list (atData.pairingListIntercomDevicesEditing): drag a
 * row by its handle to reorder, delete a buddy, rename one through popup 6. Each change is
 * written to the headset at once (SenaNeoData.setBTPairingList); Done returns to 61.
 */
public class FragmentHomeMenuBluetoothIntercomEdit extends Fragment implements InterfaceForFragment, SenaNeoArrayAdapterATPairingListEdit.OnStartDragListener {
    LinearLayout linearLayout;
    RecyclerView rvContent;
    TextView tvDone;

    SenaNeoArrayAdapterATPairingListEdit arrayAdapterATPairingListEdit;
    ItemTouchHelper itemTouchHelper;

    /**
     * Shared instance; getFragment returns null before the first newInstance.
     */
    private static FragmentHomeMenuBluetoothIntercomEdit fragment;
    public FragmentHomeMenuBluetoothIntercomEdit() {}
    public static FragmentHomeMenuBluetoothIntercomEdit getFragment() { return fragment; }
    /**
     * Creates the instance once; later calls return the same object.
     */
    public static FragmentHomeMenuBluetoothIntercomEdit newInstance() {
        if(fragment == null) {
            fragment = new FragmentHomeMenuBluetoothIntercomEdit();
        }

        return fragment;
    }

    /**
     * Popups asked for by the list's rows (6: the buddy's name), on the main thread.
     */
    public void triggerHandler(int what, String message) {
        ((InterfaceForActivity) getActivity()).showPopup(what, message);
    }

    /**
     * Drags start only through this callback, with the row the adapter hands over; itemTouchHelper
     * exists only after onCreateView.
     */
    @Override
    public void onStartDrag(SenaNeoArrayAdapterATPairingListEdit.PairingListViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        try {
            // Redraws only while bluetoothStatus is CONNECTED. Before onCreateView the adapter is
            // null, and the exception is dropped.
            if (data.bluetoothStatus == SenaNeoData.BLUETOOTH_STATUS_CONNECTED) {
                arrayAdapterATPairingListEdit.notifyDataSetChanged();
            }
        }
        catch(Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SenaNeoData data = SenaNeoData.getData();
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_menu_bluetooth_edit, container, false);

        // setBTPairingList writes SMAI slots from bluetoothIntercomPairedDevicesEdit: the edit
        // starts from a copy of the headset's list.
        if (data.isSMAIProtocol() && data.smaiData.bluetoothIntercomPairedDevices != null) {
            // The copy has the same length as the headset list, and each slot is a new object
            // filled by copyWith, so the two lists never share an element object. For a non-SMAI
            // headset, or a null headset list, the previous edit copy is left as it was.
            data.smaiData.bluetoothIntercomPairedDevicesEdit = new SenaNeoSMAIBluetoothIntercomPairedDevice[data.smaiData.bluetoothIntercomPairedDevices.length];
            for (int i = 0; i < data.smaiData.bluetoothIntercomPairedDevices.length; i++) {
                data.smaiData.bluetoothIntercomPairedDevicesEdit[i] = new SenaNeoSMAIBluetoothIntercomPairedDevice();
                data.smaiData.bluetoothIntercomPairedDevicesEdit[i].copyWith(data.smaiData.bluetoothIntercomPairedDevices[i]);
            }
        }

        // Rows are laid out as a vertical list.
        rvContent = linearLayout.findViewById(R.id.rv_hm_bluetooth_edit_content);
        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        // This fragment is passed as the adapter's OnStartDragListener, which is how handle
        // touches reach onStartDrag.
        arrayAdapterATPairingListEdit = new SenaNeoArrayAdapterATPairingListEdit(getActivity(), this);
        rvContent.setAdapter(arrayAdapterATPairingListEdit);
        // The touch helper wraps the same adapter instance that rvContent shows, and it is then
        // attached to that RecyclerView.
        itemTouchHelper = new ItemTouchHelper(new SenaNeoItemTouchHelper(arrayAdapterATPairingListEdit));
        itemTouchHelper.attachToRecyclerView(rvContent);

        tvDone = linearLayout.findViewById(R.id.tv_hm_bluetooth_edit_done);
        // Done is not gated by getActionEnabled; it returns to MODE_MAIN_INTERCOM_BLUETOOTH.
        tvDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_INTERCOM_BLUETOOTH);
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the layout reference is cleared; adapter, helper and shared instance stay.
        linearLayout = null;
    }
}
