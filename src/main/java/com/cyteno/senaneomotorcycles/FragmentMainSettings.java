/*
 * Builds and refreshes a settings screen whose rows mirror the shared SenaNeoData state.
 * onCreateView inflates the layout, caches each view in a field and wires click handlers that ask
 * the host activity, cast to InterfaceForActivity, to switch modes. setContent reads the
 * connection status, firmware versions and product data to show, hide or enable those rows.
 * updateFragment, run from onResume, clears cached state in FragmentSettingsDeviceSettings and
 * then calls setContent. A single instance lives in a static field, and onDestroyView nulls the
 * view fields, so a refresh between onDestroyView and the next onCreateView throws a
 * NullPointerException that updateFragment catches.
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

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentMainSettings extends Fragment implements InterfaceForFragment {
    /************************************************************************************************
     * To keep current instance of Fragment class when it is created for avoiding recreate object
     */
    private static FragmentMainSettings fragment = null;

    /**
     * Returns null until newInstance has run once; after that it returns the same instance that
     * newInstance returns.
     */
    public static FragmentMainSettings getFragment() {
        return fragment;
    }

    /**
     * Creates the instance only on the first call; every later call returns that same object, so
     * all callers share its view fields.
     */
    public static FragmentMainSettings newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainSettings();
        }
        return fragment;
    }

    public static boolean isNull() {
        return fragment == null;
    }

    /************************************************************************************************
     * For communication with Activity class
     */
    public static int modePrev = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;

    /************************************************************************************************
     * UI
     */
    /* Entire layout */
    LinearLayout linearLayout;
    /* Header */
    LinearLayout llDeviceStatus;
    LinearLayout llNotConnectedStatus;
    /**
     * Its click handler switches to whatever mode modePrev holds at click time. modePrev starts as
     * MODE_MAIN_NOT_CONNECTED_HOME and, being public and static, can be changed from outside.
     */
    ImageView ivClose;
    /* Settings */
    LinearLayout llDeviceName;
    TextView tvDeviceNameTitle;
    TextView tvDeviceName;
    ImageView ivDeviceNameEdit;
    LinearLayout llFirmwareVersion;
    TextView tvFirmwareVersionTitle;
    TextView tvFirmwareVersion;
    ImageView ivFirmwareVersionRightArrow;
    LinearLayout llDeviceSettings;
    ImageView ivDeviceSettings;
    TextView tvDeviceSettings;
    /**
     * Shown and hidden together with llUpdateWifi in both the connected and disconnected branches
     * of setContent.
     */
    LinearLayout llDeviceSettingsDivider;
    LinearLayout llUpdateWifi;
    ImageView ivUpdateWifi;
    TextView tvUpdateWifi;
    TextView tvUpdateWifiThickDivider;
    LinearLayout llAmazonAlexa;
    ImageView ivAmazonAlexa;
    TextView tvAmazonAlexa;
    /**
     * Follows llAmazonAlexa's visibility, so the row and its divider never show apart.
     */
    TextView tvAmazonAlexaThickDivider;
    LinearLayout llHelpCenter;
    ImageView ivHelpCenter;
    TextView tvHelpCenter;
    LinearLayout llHelpCenterDivider;
    /**
     * Becomes visible only in the connected branch, when the device version compares lower than
     * the product's latestVersion.
     */
    ImageView ivFirmwareNewVersion;

    /************************************************************************************************
     * Methods
     */

    public void setContent() {
        // Must run after onCreateView, because every view field it touches is null before that and
        // after onDestroyView.
        SenaNeoData data = SenaNeoData.getData();

        // 16: device connected
        if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            llDeviceStatus.setVisibility(View.VISIBLE);
            llNotConnectedStatus.setVisibility(View.GONE);
            // The device settings row can be clicked only while connected; the disconnected branch
            // disables it again.
            llDeviceSettings.setEnabled(true);
            /* Device Name */
            tvDeviceName.setText(data.bluetoothDevice.deviceName);
            /* OTA */
            tvFirmwareVersion.setText("v" + data.bluetoothDeviceVersion.getVersionString(false));
            // data.indexSenaProduct must be a valid index into senaProducts. An out-of-range index
            // throws IndexOutOfBoundsException, which the NullPointerException catch in
            // updateFragment does not handle.
            if (data.bluetoothDeviceVersion.compare(data.senaProducts.get(data.indexSenaProduct).latestVersion, true) < 0) {
                tvFirmwareVersion.setEnabled(true);
                llFirmwareVersion.setEnabled(true);
                ivFirmwareNewVersion.setVisibility(View.VISIBLE);
                ivFirmwareVersionRightArrow.setVisibility(View.VISIBLE);
            } else {
                // With no newer firmware the row has two states. If otaLanguages is non-empty, the
                // row stays clickable with its arrow but the version text is disabled. If it is
                // empty, the row is disabled and the arrow becomes INVISIBLE, which keeps its
                // space, unlike GONE.
                if (data.senaProducts.get(data.indexSenaProduct).otaLanguages.size() > 0) {
                    tvFirmwareVersion.setEnabled(false);
                    llFirmwareVersion.setEnabled(true);
                    ivFirmwareNewVersion.setVisibility(View.GONE);
                    ivFirmwareVersionRightArrow.setVisibility(View.VISIBLE);
                } else {
                    tvFirmwareVersion.setEnabled(false);
                    llFirmwareVersion.setEnabled(false);
                    ivFirmwareNewVersion.setVisibility(View.GONE);
                    ivFirmwareVersionRightArrow.setVisibility(View.INVISIBLE);
                }
            }

            /* Amazon Alexa */
            if (data.getTypeURLSizeAlexaForIndexSenaProduct().type == 1) {
                llAmazonAlexa.setVisibility(View.VISIBLE);
                tvAmazonAlexaThickDivider.setVisibility(View.VISIBLE);
            } else {
                llAmazonAlexa.setVisibility(View.GONE);
                tvAmazonAlexaThickDivider.setVisibility(View.GONE);
            }
            /* Device Settings */
            if (data.getTypeURLSizeWAForIndexSenaProduct().type == 1) {
                llDeviceSettingsDivider.setVisibility(View.VISIBLE);
                llUpdateWifi.setVisibility(View.VISIBLE);
            } else {
                llDeviceSettingsDivider.setVisibility(View.GONE);
                llUpdateWifi.setVisibility(View.GONE);
            }
            /* Read Only */
            if (FragmentSettingsDeviceSettings.getFragment() != null) {
                // Drops the other screen's adapter on every connected refresh, but only if that
                // fragment has already been created.
                FragmentSettingsDeviceSettings.getFragment().listAdapterDeviceSetting = null;
            }
            // Read-only devices keep the name visible but disabled, and the edit icon turns
            // INVISIBLE so the row layout does not shift.
            if (data.bluetoothDeviceReadOnly) {
                tvDeviceName.setEnabled(false);
                ivDeviceNameEdit.setVisibility(View.INVISIBLE);
            } else {
                tvDeviceName.setEnabled(true);
                ivDeviceNameEdit.setVisibility(View.VISIBLE);
            }
        } else {
            // Starts a new connection attempt only when the CONNECTING bit is clear, so repeated
            // refreshes during a connection do not start another thread.
            if ((data.bluetoothAutoConnectStatus & SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING) == 0) {
                data.startThreadTryToConnectToBluetoothDeviceForMySpin();
            }
            /* Header */
            llDeviceStatus.setVisibility(View.GONE);
            llNotConnectedStatus.setVisibility(View.VISIBLE);
            /* Settings */
            llDeviceSettings.setEnabled(false);
            llAmazonAlexa.setVisibility(View.GONE);
            tvAmazonAlexaThickDivider.setVisibility(View.GONE);
            // The Wi-Fi row is hidden only when all three URLs are null. For example, a non-null
            // wstUrl with the other two null still shows it.
            if (data.waUrl == null && data.wstUrl == null && data.wdsUrl == null) {
                llDeviceSettingsDivider.setVisibility(View.GONE);
                llUpdateWifi.setVisibility(View.GONE);
            } else {
                llDeviceSettingsDivider.setVisibility(View.VISIBLE);
                llUpdateWifi.setVisibility(View.VISIBLE);
            }
        }

        // This runs after both branches, so it overrides them. For example, a connected, writable
        // device gets tvDeviceName enabled above, then disabled here when getActionEnabled is
        // false. The else branch re-enables only the icon, leaving tvDeviceName as the branches
        // set it.
        if (!data.getActionEnabled()) {
            tvDeviceName.setEnabled(false);
            ivDeviceNameEdit.setEnabled(false);
        } else {
            ivDeviceNameEdit.setEnabled(true);
        }
    }

    @Override
    public void updateFragment() {
        try {
            // Cleared before setContent, and only when the other fragment exists; it runs on every
            // update, not just connected ones.
            if (FragmentSettingsDeviceSettings.getFragment() != null) {
                FragmentSettingsDeviceSettings.getFragment().recyclerViewState = null;
            }
            // A NullPointerException anywhere in setContent also ends the refresh, leaving the
            // rows it has not reached unchanged.
            setContent();
        } catch (NullPointerException e) {
            // Ignored when the views are not available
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
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_setting, container, false);
        /********************************************************************************************
         * Header
         */
        /* Device Status (If connected) */
        llDeviceStatus = linearLayout.findViewById(R.id.ll_main_setting_device_status_content);
        /* Device Status (If not connected) */
        llNotConnectedStatus = linearLayout.findViewById(R.id.ll_main_setting_device_status_not_connected_content);
        /* Close */
        ivClose = linearLayout.findViewById(R.id.iv_main_setting_close);
        // The host activity must implement InterfaceForActivity, or this cast throws
        // ClassCastException.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(modePrev);
            }
        });
        /********************************************************************************************
         * Settings
         */
        /* Device Name */
        llDeviceName = linearLayout.findViewById(R.id.ll_main_setting_device_name);
        tvDeviceNameTitle = linearLayout.findViewById(R.id.tv_main_setting_device_name_title);
        tvDeviceName = linearLayout.findViewById(R.id.tv_main_setting_device_name);
        // The name text and the edit icon open the same popup. Each checks getActionEnabled again
        // at click time, apart from the enabled flags that setContent set.
        tvDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }

                data.showPopup(SenaNeoData.POPUP_MODE_SET_DEVICE_NAME, null);
            }
        });
        ivDeviceNameEdit = linearLayout.findViewById(R.id.iv_main_setting_device_name_edit);
        ivDeviceNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }

                data.showPopup(SenaNeoData.POPUP_MODE_SET_DEVICE_NAME, null);
            }
        });
        /* Firmware Version */
        llFirmwareVersion = linearLayout.findViewById(R.id.ll_main_setting_firmware_version);
        // The row and its arrow share this logic: MODE_OTA_START if either needToDoOTA or
        // needToDoOTAOnSetting is true, otherwise MODE_FW_UPDATE_NOTICE.
        llFirmwareVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();

                if (SenaNeoData.getData().needToDoOTA() || data.needToDoOTAOnSetting()) {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_OTA_START);
                } else {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_FW_UPDATE_NOTICE);
                }
            }
        });
        tvFirmwareVersionTitle = linearLayout.findViewById(R.id.tv_main_setting_firmware_version_title);
        tvFirmwareVersion = linearLayout.findViewById(R.id.tv_main_setting_firmware_version);
        ivFirmwareNewVersion = linearLayout.findViewById(R.id.iv_main_setting_firmware_version_new);
        ivFirmwareVersionRightArrow = linearLayout.findViewById(R.id.iv_main_setting_firmware_version_right_arrow);
        // Same decision as the row handler, so tapping the arrow behaves like tapping the row.
        ivFirmwareVersionRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();

                if (SenaNeoData.getData().needToDoOTA() || data.needToDoOTAOnSetting()) {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_OTA_START);
                } else {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_FW_UPDATE_NOTICE);
                }
            }
        });
        /* Device Settings */
        llDeviceSettings = linearLayout.findViewById(R.id.ll_main_setting_content_device_settings);
        ivDeviceSettings = linearLayout.findViewById(R.id.iv_main_setting_content_device_settings);
        tvDeviceSettings = linearLayout.findViewById(R.id.tv_main_setting_content_device_settings);
        llDeviceSettingsDivider = linearLayout.findViewById(R.id.ll_main_setting_content_device_settings_divider);
        // Reached only while connected, because setContent disables this row otherwise.
        llDeviceSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_DEVICE_SETTINGS);
            }
        });
        /* Update Wi-Fi */
        llUpdateWifi = linearLayout.findViewById(R.id.ll_main_setting_content_update_wifi);
        ivUpdateWifi = linearLayout.findViewById(R.id.iv_main_setting_content_update_wifi);
        tvUpdateWifi = linearLayout.findViewById(R.id.tv_main_setting_content_update_wifi);
        tvUpdateWifiThickDivider = linearLayout.findViewById(R.id.tv_main_setting_content_update_wifi_thick_divider);
        llUpdateWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_WIFI_ACCESSORY);
            }
        });
        /* Alexa */
        llAmazonAlexa = linearLayout.findViewById(R.id.ll_main_setting_content_amazon_alexa);
        ivAmazonAlexa = linearLayout.findViewById(R.id.iv_main_setting_content_amazon_alexa);
        tvAmazonAlexa = linearLayout.findViewById(R.id.tv_main_setting_content_amazon_alexa);
        tvAmazonAlexaThickDivider = linearLayout.findViewById(R.id.tv_main_setting_content_amazon_alexa_thick_divider);
        llAmazonAlexa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_ALEXA_START);
            }
        });
        /* Help Center */
        llHelpCenter = linearLayout.findViewById(R.id.ll_main_setting_content_help_center);
        ivHelpCenter = linearLayout.findViewById(R.id.iv_main_setting_content_help_center);
        tvHelpCenter = linearLayout.findViewById(R.id.tv_main_setting_content_help_center);
        llHelpCenterDivider = linearLayout.findViewById(R.id.ll_main_setting_content_help_center_divider);
        // Passes the literal mode 100 rather than a named SenaNeoData constant.
        llHelpCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(100);
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume, so every return to this screen re-reads the shared
        // state.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The static instance outlives its views, so these references are released here. Without
        // this, it would keep the destroyed view hierarchy reachable.
        linearLayout = null;
        llDeviceStatus = null;
        llNotConnectedStatus = null;
        ivClose = null;
        llDeviceName = null;
        tvDeviceNameTitle = null;
        tvDeviceName = null;
        ivDeviceNameEdit = null;
        llFirmwareVersion = null;
        tvFirmwareVersionTitle = null;
        tvFirmwareVersion = null;
        ivFirmwareVersionRightArrow = null;
        llDeviceSettings = null;
        ivDeviceSettings = null;
        tvDeviceSettings = null;
        llDeviceSettingsDivider = null;
        llUpdateWifi = null;
        ivUpdateWifi = null;
        tvUpdateWifi = null;
        tvUpdateWifiThickDivider = null;
        llAmazonAlexa = null;
        ivAmazonAlexa = null;
        tvAmazonAlexa = null;
        tvAmazonAlexaThickDivider = null;
        llHelpCenter = null;
        ivHelpCenter = null;
        tvHelpCenter = null;
        llHelpCenterDivider = null;
    }
}
