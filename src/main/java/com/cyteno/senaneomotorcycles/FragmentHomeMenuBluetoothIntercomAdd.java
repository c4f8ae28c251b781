/*
 * Lets the user scan for Bluetooth intercom devices and save a chosen set into the fixed array of
 * paired slots in SenaNeoData.smaiData. scanBluetoothDevices empties pairedDeviceEdits, shows the
 * progress bar, starts the input stream check, and writes request code 233. updateFragment backs
 * out when the headset is disconnected or already has a Bluetooth intercom pairing; otherwise it
 * lists whatever pairedDeviceEdits holds and enables or disables scan and save from
 * getActionEnabled. Save rebuilds every slot from the edits, moves newly added devices to the
 * front of bluetoothDevicesSaved, writes request code 12, and switches to the Bluetooth intercom
 * screen. A single static instance is handed out by newInstance.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoBluetoothDevice;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.data.SenaNeoSMAIBluetoothIntercomPairedDeviceEdit;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterPairingList;

public class FragmentHomeMenuBluetoothIntercomAdd extends Fragment implements InterfaceForFragment{

    private static FragmentHomeMenuBluetoothIntercomAdd fragment;

    private RecyclerView.LayoutManager pairingListLayoutManager;

    public static int modePrev = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;

    public LinearLayout linearLayout;
    public ImageView ivTitleLeft;
    public TextView tvTitle;
    public LinearLayout llSubTitle;
    public TextView tvSubTitle;
    public TextView tvContentTitle;
    public TextView tvScan;
    public RecyclerView rvContent;
    public TextView tvSave;
    public TextView tvCancel;

    public SenaNeoArrayAdapterPairingList arrayAdapterPairingList;

    /**
     * Returns null until newInstance has run once. The scan button calls through it, so the button
     * relies on newInstance having created this object.
     */
    public static FragmentHomeMenuBluetoothIntercomAdd getFragment(){
        return fragment;
    }

    public static FragmentHomeMenuBluetoothIntercomAdd newInstance(){
        if(fragment == null){
            fragment = new FragmentHomeMenuBluetoothIntercomAdd();
        }

        return  fragment;
    }

    /**
     * The edit list is cleared before the request so that old entries are not shown with the new
     * scan. dataReceiveType is set to the same code before writeData sends it.
     */
    public void scanBluetoothDevices(){
        SenaNeoData senaNeoData = SenaNeoData.getData();

        senaNeoData.smaiData.pairedDeviceEdits.clear();

        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        senaNeoData.smaiData.startThreadInputStreamCheck();
        senaNeoData.smaiData.dataReceiveType = 233;
        senaNeoData.smaiData.writeData(233);
    }

    @Override
    public void updateFragment() {
        final SenaNeoData senaNeoData = SenaNeoData.getData();

        try {


            // Leaves the screen when the connection is gone or a Bluetooth intercom is already
            // paired, because adding is only offered for an unpaired, connected headset.
            if (senaNeoData.bluetoothStatus != SenaNeoData.BLUETOOTH_STATUS_CONNECTED || senaNeoData.isBTIntercomPaired()) {
                getActivity().onBackPressed();
            } else {
                tvSave.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);

                llSubTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getContext().getResources().getString(R.string.hm_bt_intercom_add_paring_title));
                if (senaNeoData.smaiData.pairedDeviceEdits.size() > 0) {
                    // The count shown is the length of the slot array, not the number of edits.
                    // With no edits the subtitle gets "0" instead.
                    tvSubTitle.setText(String.format(getContext().getResources().getString(R.string.hm_bt_intercom_add_paring_title_content), "" + senaNeoData.smaiData.bluetoothIntercomPairedDevices.length));

                    // The adapter is made once per view around the pairedDeviceEdits object from
                    // SenaNeoData, and notifyDataSetChanged then redraws it from that object's
                    // current contents.
                    if (arrayAdapterPairingList == null) {
                        arrayAdapterPairingList = new SenaNeoArrayAdapterPairingList(getActivity(), SenaNeoData.getData().smaiData.pairedDeviceEdits);
                    }
                    rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
                    rvContent.setAdapter(arrayAdapterPairingList);
                    arrayAdapterPairingList.notifyDataSetChanged();
                } else {
                    tvSubTitle.setText(String.format(getContext().getResources().getString(R.string.hm_bt_intercom_add_paring_title_content), "0"));
                }

                // Scan and save are greyed out while SenaNeoData refuses actions. Both click
                // handlers check getActionEnabled again, so a click that arrives before the next
                // refresh also does nothing.
                if (!senaNeoData.getActionEnabled()) {
                    tvScan.setEnabled(false);
                    tvSave.setEnabled(false);
                } else {
                    tvScan.setEnabled(true);
                    tvSave.setEnabled(true);
                }
            }
        }catch (NullPointerException e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState){
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_menu_bluetooth_add, parent, false);

        ivTitleLeft = linearLayout.findViewById(R.id.iv_hm_bluetooth_add_title_left);
        ivTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        tvTitle =linearLayout.findViewById(R.id.tv_hm_bluetooth_add_title);

        llSubTitle = linearLayout.findViewById(R.id.ll_hm_bluetooth_add_sub_title);

        tvSubTitle = linearLayout.findViewById(R.id.tv_hm_bluetooth_add_sub_title);

        tvContentTitle = linearLayout.findViewById(R.id.tv_hm_bluetooth_add_content_title);

        tvScan = linearLayout.findViewById(R.id.tv_hm_bluetooth_add_scan);
        tvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the add mode first, then starts the scan on the shared instance.
                if (!SenaNeoData.getData().getActionEnabled()) return;

                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_INTERCOM_BLUETOOTH_ADD);

                // Data startComponent
                FragmentHomeMenuBluetoothIntercomAdd.getFragment().scanBluetoothDevices();
            }
        });

        rvContent = linearLayout.findViewById(R.id.rv_hm_bluetooth_add_content);

        tvSave = linearLayout.findViewById(R.id.tv_hm_bluetooth_add_save);

        tvCancel = linearLayout.findViewById(R.id.tv_hm_bluetooth_add_cancel);

        // Add listeners
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData senaNeoData = SenaNeoData.getData();

                if(!senaNeoData.getActionEnabled())return;

                // clear all paired device slots
                for(int slotIndex = 0; slotIndex < senaNeoData.smaiData.bluetoothIntercomPairedDevices.length; slotIndex++){
                    // Every slot is reset before the edits are applied, so a slot that no edit
                    // targets ends up empty after saving.
                    senaNeoData.smaiData.bluetoothIntercomPairedDevices[slotIndex].initialize();
                }
                for(int editIndex = 0; editIndex < senaNeoData.smaiData.pairedDeviceEdits.size(); editIndex++){
                    SenaNeoSMAIBluetoothIntercomPairedDeviceEdit pairedDeviceEdit = senaNeoData.smaiData.pairedDeviceEdits.get(editIndex);

                    // only edits with a valid new slot
                    if(pairedDeviceEdit.indexPairedDevicesNew > -1 && pairedDeviceEdit.indexPairedDevicesNew < senaNeoData.smaiData.bluetoothIntercomPairedDevices.length){

                        // if the device was added, do not add the device in saved devices
                        if(pairedDeviceEdit.indexPairedDevices > -1 && pairedDeviceEdit.indexPairedDevices < senaNeoData.smaiData.bluetoothIntercomPairedDevices.length){
                        }else{
                            // This branch runs only for devices that had no valid old slot. For
                            // example, an edit with indexPairedDevices -1 and
                            // indexPairedDevicesNew 2 is put at the front of the saved list and
                            // into slot 2.
                            SenaNeoBluetoothDevice bluetoothDevice = new SenaNeoBluetoothDevice();
                            bluetoothDevice.deviceBDAddress = pairedDeviceEdit.deviceBDAddress;
                            bluetoothDevice.deviceName = pairedDeviceEdit.deviceName;

                            // remove if saved device list has the same bdaddress
                            for (int savedIndex = 0; savedIndex < senaNeoData.smaiData.bluetoothDevicesSaved.size(); savedIndex++) {
                                if (senaNeoData.smaiData.bluetoothDevicesSaved.get(savedIndex).equalsWithBDAddress(bluetoothDevice.deviceBDAddress)) {
                                    senaNeoData.smaiData.bluetoothDevicesSaved.remove(savedIndex);
                                    break;
                                }
                            }

                            senaNeoData.smaiData.bluetoothDevicesSaved.add(0, bluetoothDevice); // add a new device in 0 index
                        }



                        // update for new paired devices
                        senaNeoData.smaiData.bluetoothIntercomPairedDevices[pairedDeviceEdit.indexPairedDevicesNew].deviceBDAddress = pairedDeviceEdit.deviceBDAddress;
                        senaNeoData.smaiData.bluetoothIntercomPairedDevices[pairedDeviceEdit.indexPairedDevicesNew].universalIntercom = pairedDeviceEdit.universalIntercom;
                    }

                }

                // Data startComponent
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                senaNeoData.smaiData.startThreadInputStreamCheck();
                senaNeoData.smaiData.dataReceiveType = 12;
                senaNeoData.smaiData.writeData(12);

                // Move status
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_INTERCOM_BLUETOOTH);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel backs out without touching the slots or the saved list.
                getActivity().onBackPressed();
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Refreshes the list and button states every time the screen resumes.
        updateFragment();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view: the next view gets an adapter for its activity and for the list of
        // the current SenaNeoData (a new app start makes a new one).
        arrayAdapterPairingList = null;
    }
}
