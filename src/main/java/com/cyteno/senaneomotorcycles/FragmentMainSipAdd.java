/*
 * Shows the device held in data.spmDeviceScanned and, on Save, adds it to the current record's
 * pairing list. It then returns to MODE_MAIN_SIP with FragmentMainSip.subMode set to the pairing
 * list. updateFragment redirects to that list right away when an intercom is already paired;
 * otherwise it fills the device image, name and address digits and enables Save according to
 * getActionEnabled. Cancel returns to the scan sub mode instead. As in the other screens, one
 * instance is kept in a static field and reused by newInstance.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.data.SenaNeoDataUtility;

public class FragmentMainSipAdd extends Fragment implements InterfaceForFragment {
    /************************************************************************************************
     * To keep current instance of Fragment class when it is created for avoiding recreate object
     */
    private static FragmentMainSipAdd fragment = null;

    public static FragmentMainSipAdd getFragment() {
        return fragment;
    }

    /**
     * Only the first call creates the object; later calls return the cached instance.
     */
    public static FragmentMainSipAdd newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainSipAdd();
        }
        return fragment;
    }

    public static boolean isNull() {
        return fragment == null;
    }

    /************************************************************************************************
     * UI
     */
    /* Entire layout */
    LinearLayout linearLayout;
    /* Header */
    TextView tvTitle;
    /* Contents */
    ImageView ivDevice;
    /**
     * These fields stay set after onDestroyView, which clears only linearLayout.
     */
    TextView tvDeviceName;
    TextView tvDeviceBDAddress;
    TextView tvHelpContent;
    TextView tvCancel;
    TextView tvSave;

    /************************************************************************************************
     * Methods
     */

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        // The redirect happens before any view is touched, and the early return leaves the device
        // fields unchanged.
        if (data.isBTIntercomPaired()) { // Already one device is paired
            FragmentMainSip.subMode = FragmentMainSip.SUB_MODE_SIP_PAIRING_LIST;
            ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SIP);
            return;
        }

        // When no device has been scanned, the image and texts keep whatever they showed before.
        if (data.spmDeviceScanned != null) {
            ivDevice.setImageDrawable(SenaNeoDataUtility.getSenaProductDrawableWithName(data.getContext(), data.spmDeviceScanned));
            tvDeviceName.setText(data.getBluetoothDeviceName(data.spmDeviceScanned));
            tvDeviceBDAddress.setText(data.spmDeviceScanned.getLast4DigitsFromBDAddress());
        }

        // Save's enabled state is refreshed on each update; the click handler also checks the same
        // flag.
        if (!data.getActionEnabled()) {
            tvSave.setEnabled(false);
        } else {
            tvSave.setEnabled(true);
        }
    }

    /************************************************************************************************
     * Life Cycle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /********************************************************************************************
         * Entire layout
         */
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_sip_add, container, false);
        /********************************************************************************************
         * Header
         */
        tvTitle = linearLayout.findViewById(R.id.tv_main_sip_add_title);
        /********************************************************************************************
         * Content
         */
        ivDevice = linearLayout.findViewById(R.id.iv_main_sip_add_device);
        tvDeviceName = linearLayout.findViewById(R.id.tv_main_sip_add_device_name);
        tvDeviceBDAddress = linearLayout.findViewById(R.id.tv_main_sip_add_device_address);
        tvHelpContent = linearLayout.findViewById(R.id.tv_main_sip_add_help_content);
        tvCancel = linearLayout.findViewById(R.id.tv_main_sip_add_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the pause flag and sets the scan sub mode before switching, because the
                // target reads FragmentMainSip.subMode when it is shown.
                SenaNeoData.getData().spmAddScanBarcodeViewPause = false;
                FragmentMainSip.subMode = FragmentMainSip.SUB_MODE_SIP_SCAN;
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SIP);
            }
        });
        tvSave = linearLayout.findViewById(R.id.tv_main_sip_add_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                MainActivity mainActivity = (MainActivity) getActivity();

                // Returning here comes before any change, so a blocked Save leaves the records
                // untouched.
                if (!data.getActionEnabled()) {
                    return;
                }
                // spmRecordIndex must index spmRecords. spmDeviceScanned is also dereferenced by
                // the ble checks below, so it must be non-null when Save is tapped.
                data.spmRecords.get(data.spmRecordIndex).addPairingList(data.spmDeviceScanned);
                boolean startBLE = false;
                boolean haveToShowProgressDialog = false;
                // 16: device connected
                if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                    // Connected: the records and pairing list are synced to the device. Otherwise
                    // they are only saved, and startBLE is marked true.
                    data.syncSPMRecordsAndPairingList(true);
                } else {
                    data.saveSPMRecords();
                    startBLE = true;
                }
                // Trace: device ble, app ble and disconnected gives startBLE true and the dialog
                // shown. The same case while connected leaves startBLE false, so there is no
                // dialog. If the app is not ble, both flags end false.
                if (data.spmDeviceScanned.ble || data.ble) {
                    if (!data.ble) {
                        startBLE = false;
                    }
                    if (data.spmDeviceScanned.ble) {
                        haveToShowProgressDialog = startBLE;
                    }
                }
                // The scanner starts only when both the app and the device use BLE. With the
                // dialog, the screen triggers 1001, waits 2000 ms, then triggers 1003. Without it,
                // the screen waits 4000 ms. In both cases it then switches to mode 76 with sub
                // mode 1, unless the screen has been left in the meantime.
                if (data.spmDeviceScanned.ble && data.ble) {
                    if (haveToShowProgressDialog) {
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                    }
                    mainActivity.startBluetoothLeScanner();
                    if (haveToShowProgressDialog) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                FragmentMainSip.subMode = FragmentMainSip.SUB_MODE_SIP_PAIRING_LIST;
                                // The delayed runnable can run after the fragment has detached, so
                                // it checks for an activity before switching.
                                if (getActivity() != null)
                                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SIP);
                            }
                        }, 2000);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FragmentMainSip.subMode = FragmentMainSip.SUB_MODE_SIP_PAIRING_LIST;
                                if (getActivity() != null)
                                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SIP);
                            }
                        }, 4000);
                    }
                } else {
                    // Without BLE on both sides, the switch back to the pairing list is immediate.
                    FragmentMainSip.subMode = FragmentMainSip.SUB_MODE_SIP_PAIRING_LIST;
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SIP);
                }
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume, so a resume with an already paired intercom redirects
        // at once.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        linearLayout = null;
    }
}
