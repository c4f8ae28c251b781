/*
 * Builds the Bluetooth intercom page of the home menu from SenaNeoData and turns taps into
 * data-layer requests. onCreateView binds the fixed views and their click handlers. updateFragment
 * runs from onResume and from outside through the shared instance; it rebuilds the slot rows and
 * sets visibility, selection and enabled state of each control. Row taps go through the static
 * clickBluetoothIntercom, which checks the action gate and the slot before it calls
 * doBluetoothIntercom. Mesh opens the mesh page through FragmentMainHomeMenu, while Add and Edit
 * switch the activity mode.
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

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoSenaProduct;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

/**
 * Home-menu page of the Bluetooth intercom (mode 61): one row per pairing-list slot with its
 * buddy's name, shown selected while connected; a tap connects or disconnects the slot. Group
 * intercom toggles all buddies; Add (66, SMAI scan) and Edit (65, AT list) change the list.
 */
public class FragmentHomeMenuBluetoothIntercom extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;

    TextView tvMesh;
    LinearLayout llList;
    TextView tvGroup;
    TextView tvAdd;
    TextView tvEdit;


    /**
     * Shared instance; getFragment returns null until newInstance has run.
     */
    private static FragmentHomeMenuBluetoothIntercom fragment;
    public FragmentHomeMenuBluetoothIntercom() {}
    public static FragmentHomeMenuBluetoothIntercom getFragment() { return fragment; }
    /**
     * Creates the instance on the first call only; later calls return the same object.
     */
    public static FragmentHomeMenuBluetoothIntercom newInstance() {
        if(fragment == null) {
            fragment = new FragmentHomeMenuBluetoothIntercom();
        }

        return fragment;
    }

    /**
     * Connects the buddy of slot index, or disconnects it while it is connected. Also called by
     * the sharing screen's pairing list, so it uses no view of this page.
     */
    public static void clickBluetoothIntercom(int index) {
        // Nothing is sent while actions are disabled or the slot holds no buddy, so a tap on an
        // empty slot from either screen does nothing.
        SenaNeoData data = SenaNeoData.getData();
        if (!data.getActionEnabled() || data.isEmptyBTPairingDevice(index))
            return;
        data.doBluetoothIntercom(index);
    }

    /**
     * Does anything only when bluetoothAutoConnectStatus is 0x10. Any exception is swallowed, for
     * example when this runs before onCreateView has bound the views.
     */
    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        try {
            // In any other auto-connect status the page keeps whatever it showed last.
            if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                // The mesh shortcut shows only when the product's mesh type is not
                // TYPE_MESH_DISABLED.
                tvMesh.setVisibility(data.getTypeURLSizeMeshIntercomForIndexSenaProduct().type != SenaNeoSenaProduct.TYPE_MESH_DISABLED ? View.VISIBLE : View.GONE);

                // Read once per refresh for every row and button; the handlers check the gate
                // again at tap time.
                boolean enabled = data.getActionEnabled();
                // Rows are rebuilt from scratch, so a change in slot count or names leaves no
                // stale row behind.
                llList.removeAllViews();
                for (int i = 0; i < data.getBluetoothIntercomDevicesCount(); i++) {
                    // A final copy of i, so each row's listener keeps its own slot index.
                    final int index = i;
                    TextView tvRow = (TextView) getLayoutInflater().inflate(R.layout.row_bluetooth_intercom, llList, false);
                    boolean empty = data.isEmptyBTPairingDevice(i);
                    // Labels count from one: slot 0 shows as "1  " followed by the buddy name, or
                    // by the empty-slot text.
                    tvRow.setText((i + 1) + "  " + (empty ? getResources().getString(R.string.hm_bt_intercom_pairing_empty_content) : data.getBTPairingDevicesName(i)));
                    // A row is drawn selected while its slot is connected.
                    tvRow.setSelected(data.isBTIntercomPaired(i));
                    // Empty slots stay disabled even while actions are enabled.
                    tvRow.setEnabled(enabled && !empty);
                    tvRow.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            clickBluetoothIntercom(index);
                        }
                    });
                    llList.addView(tvRow);
                }

                // Group intercom shows only when supported, is selected while on, and is tappable
                // only with actions enabled and the group available.
                tvGroup.setVisibility(data.isSupportedBluetoothGroupIntercom() ? View.VISIBLE : View.GONE);
                tvGroup.setSelected(data.isBTGroupIntercomOn());
                tvGroup.setEnabled(enabled && data.isBTGroupIntercomEnabled());

                // SMAI headsets add buddies by a scan (66); the AT list is edited in 65.
                tvAdd.setVisibility(data.isSMAIProtocol() && data.isSupportedScan() ? View.VISIBLE : View.GONE);
                tvAdd.setEnabled(enabled);
                // Edit needs a non-SMAI headset with at least one paired buddy. Add needs SMAI, so
                // Add and Edit are never both visible.
                tvEdit.setVisibility(!data.isSMAIProtocol() && !data.isEmptyBTPairingDevices() ? View.VISIBLE : View.GONE);
                tvEdit.setEnabled(enabled);
            }
        }
        catch(Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views bound below stay null until this runs, which is why updateFragment guards with
        // a catch.
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_menu_bluetooth_intercom, container, false);

        tvMesh = linearLayout.findViewById(R.id.tv_hm_bt_intercom_mesh);
        tvMesh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switches the page through the home-menu parent, not the activity;
                // FragmentMainHomeMenu.getFragment() must return an instance here or the tap
                // throws.
                FragmentMainHomeMenu.getFragment().updateMode(SenaNeoData.MODE_MAIN_INTERCOM_MESH);
            }
        });
        llList = linearLayout.findViewById(R.id.ll_hm_bt_intercom_list);
        tvGroup = linearLayout.findViewById(R.id.tv_hm_bt_intercom_group);
        tvGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                // A group tap sends startBTGroupIntercom only while actions are enabled.
                if (data.getActionEnabled()) {
                    data.startBTGroupIntercom();
                }
            }
        });
        tvAdd = linearLayout.findViewById(R.id.tv_hm_bt_intercom_add);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Add switches to MODE_INTERCOM_BLUETOOTH_ADD only while actions are enabled.
                if (SenaNeoData.getData().getActionEnabled()) {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_INTERCOM_BLUETOOTH_ADD);
                }
            }
        });
        tvEdit = linearLayout.findViewById(R.id.tv_hm_bt_intercom_edit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Edit switches to MODE_INTERCOM_BLUETOOTH_EDIT only while actions are enabled.
                if (SenaNeoData.getData().getActionEnabled()) {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_INTERCOM_BLUETOOTH_EDIT);
                }
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Redraws from current data before super.onResume.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the layout reference is cleared; the other view fields and the shared instance
        // remain.
        linearLayout = null;
    }
}
