/*
 * Edits Wi-Fi accessory settings for a FragmentMainWifiAccessory parent: the device name,
 * automatic firmware update and multiple-accessory support. Every value is read from and written
 * to the SenaNeoData singleton, and updateFragment redraws the rows from it. Each handler first
 * checks data.getActionEnabled and does nothing while it is false. Auto update is sent to the
 * accessory as an async request, while multiple-accessory support is only stored in local
 * preferences. Close returns the parent to modePrev, and Next asks the parent to move on to the
 * network-connect-complete step.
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

import com.cyteno.neo.comm.AsyncTaskWARequest;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.ui.InterfaceForFragment;

import java.net.URL;

public class FragmentAPSettings extends Fragment implements InterfaceForFragment {
    private static FragmentAPSettings fragment;
    /**
     * Mode that close restores on the parent. It is static, so whatever code set it last applies
     * to the shared instance, and it defaults to the scan mode.
     */
    public static int modePrev = FragmentMainWifiAccessory.WA_MODE_SCAN;

    LinearLayout linearLayout;
    public FragmentMainWifiAccessory parent;
    ImageView ivClose;

    LinearLayout llDeviceName;
    LinearLayout llAutoFirmwareUpdate;
    LinearLayout llSupportMultipleAccessories;

    TextView tvNext;
    TextView tvDeviceNameTitle;
    TextView tvDeviceName;
    TextView tvSupportMultipleAccessoriesTitle;
    TextView tvAutoFirmwareUpdateTitle;

    ImageView ivDeviceNameRightArrow;
    ImageView ivSupportMultipleAccessoriesInfo;
    ImageView ivSupportMultipleAccessoriesButton;
    ImageView ivAutoFirmwareUpdateInfo;
    ImageView ivAutoFirmwareUpdateButton;

    public FragmentAPSettings() {
    }

    public static FragmentAPSettings getFragment() {
        return fragment;
    }

    /**
     * Reuses the one static instance and rebinds its parent on every call, so the click handlers
     * always act on the most recently supplied parent.
     */
    public static FragmentAPSettings newInstance(FragmentMainWifiAccessory parent) {
        if(fragment == null) {
            fragment = new FragmentAPSettings();
        }
        fragment.parent = parent;
        return fragment;
    }

    @Override
    public void updateFragment() {
        // Needs the views from onCreateView, because the row and text fields are dereferenced
        // directly. It runs from onResume and after the multiple-support toggle.
        SenaNeoData data = SenaNeoData.getData();

        // The selected state of each row shows its toggle, taken straight from the boolean in
        // SenaNeoData.
        llSupportMultipleAccessories.setSelected(data.waMultiSupport);
        llAutoFirmwareUpdate.setSelected(data.waAutoUpdate);

        tvDeviceName.setText(data.waSSID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_ap_setting, container, false);

        ivClose = linearLayout.findViewById(R.id.iv_ap_setting_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parent's mode is set before replaceSubFragment is called, so the replacement
                // runs with modePrev already in place.
                parent.setWAMode(modePrev);
                parent.replaceSubFragment();
            }
        });

        llDeviceName = linearLayout.findViewById(R.id.ll_ap_setting_wifi_name);

        tvDeviceNameTitle = linearLayout.findViewById(R.id.tv_ap_setting_wifi_name_title);
        tvDeviceName = linearLayout.findViewById(R.id.tv_ap_setting_wifi_name_content);

        ivDeviceNameRightArrow = linearLayout.findViewById(R.id.iv_ap_setting_wifi_name);
        ivDeviceNameRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                if(!data.getActionEnabled())
                    return;

                // Renaming goes through the shared popup mechanism with no extra argument, and the
                // edited name reaches this screen only through data.waSSID on the next update.
                data.showPopup(SenaNeoData.POPUP_MODE_AP_EDIT_NAME, null);
            }
        });


        llAutoFirmwareUpdate = linearLayout.findViewById(R.id.ll_ap_setting_auto_firmware_update);

        tvAutoFirmwareUpdateTitle = linearLayout.findViewById(R.id.tv_ap_setting_auto_firmware_update_title);

        ivAutoFirmwareUpdateInfo = linearLayout.findViewById(R.id.iv_ap_setting_auto_firmware_update_info);
        ivAutoFirmwareUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                if(!data.getActionEnabled())
                    return;

                data.showPopup(SenaNeoData.POPUP_MODE_DEVICE_SETTING_DESCRIPTION, data.getContext().getResources().getString(R.string.wa_setting_auto_firmware_update), data.getContext().getResources().getString(R.string.popup_wa_settings_auto_firmware_update));
            }
        });

        ivAutoFirmwareUpdateButton = linearLayout.findViewById(R.id.iv_ap_setting_auto_firmware_update_button);
        ivAutoFirmwareUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                if(!data.getActionEnabled())
                    return;

                // The flag is flipped locally before the request is sent. For example, false
                // becomes true and strArg1 is "1". This handler neither saves preferences nor
                // calls updateFragment, so the row's selected state changes only on a later
                // update.
                data.waAutoUpdate = !data.waAutoUpdate;

                // Shows the progress bar before the request starts, and nothing in this handler
                // hides it again.
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

                AsyncTaskWARequest task = new AsyncTaskWARequest();
                // Request type code passed to AsyncTaskWARequest, with the new on/off value
                // carried as "1" or "0" in strArg1.
                task.setType(110);
                task.strArg1 = (data.waAutoUpdate ? "1" : "0");
                task.execute(new URL[0]);
            }
        });


        llSupportMultipleAccessories = linearLayout.findViewById(R.id.ll_ap_setting_support_multiple_accessories);

        tvSupportMultipleAccessoriesTitle = linearLayout.findViewById(R.id.tv_ap_setting_support_multiple_accessories_title);

        ivSupportMultipleAccessoriesInfo = linearLayout.findViewById(R.id.iv_ap_setting_support_multiple_accessories_info);
        ivSupportMultipleAccessoriesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                if(!data.getActionEnabled())
                    return;

                data.showPopup(SenaNeoData.POPUP_MODE_DEVICE_SETTING_DESCRIPTION, data.getContext().getResources().getString(R.string.wa_setting_support_multiple_accessories), data.getContext().getResources().getString(R.string.popup_wa_settings_support_multiple_accesories));
            }
        });

        ivSupportMultipleAccessoriesButton = linearLayout.findViewById(R.id.iv_ap_setting_support_multiple_accessories_button);
        ivSupportMultipleAccessoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                if(!data.getActionEnabled())
                    return;

                // Unlike auto update, this toggle sends nothing to the accessory. It flips the
                // flag, saves it to preferences, and redraws at once through updateFragment.
                data.waMultiSupport = !data.waMultiSupport;
                data.savePreferences();

                updateFragment();
            }
        });

        tvNext = linearLayout.findViewById(R.id.tv_ap_setting_button);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                if(!data.getActionEnabled())
                    return;

                // Moving forward is left entirely to the parent.
                parent.moveToNetworkConnectComplete();
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume(){
        // Rows are synced from SenaNeoData before super.onResume, so toggles changed elsewhere
        // show up on return.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }
}
