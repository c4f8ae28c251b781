/*
 * Shows and edits the settings of the selected wifi accessory. onCreateView inflates the layout,
 * caches its views in fields and attaches click handlers. updateFragment copies the shared data
 * object's state into those views on every resume. One instance is kept in a static field and
 * reused by newInstance, which rebinds it to the parent fragment that performs the screen changes.
 * Handlers read and write fields on the object returned by getData(): the multiple-accessories
 * toggle saves preferences and redraws at once, while the auto-update toggle shows a progress bar
 * and sends a request instead of redrawing here.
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
import com.cyteno.neo.data.SenaNeoSenaDeviceVersion;
import com.cyteno.neo.ui.InterfaceForFragment;

import java.net.URL;

public class FragmentWASettings extends Fragment implements InterfaceForFragment {
    /**
     * Owning screen fragment. It is null until newInstance sets it, and the close, firmware, voice
     * prompt and guide handlers all call into it.
     */
    public FragmentMainWifiAccessory parent;
    /**
     * The single shared instance that getFragment and newInstance return. It stays null until the
     * first newInstance call.
     */
    private static FragmentWASettings fragment;
    /**
     * Mode that the close button hands back to the parent, defaulting to scan mode. Being static,
     * its value is shared by every use of the class and persists while the class is loaded.
     */
    public static int modePrev = FragmentMainWifiAccessory.WA_MODE_SCAN;

    /**
     * Inflated root view, assigned in onCreateView and set back to null in onDestroyView.
     */
    LinearLayout linearLayout;

    public static FragmentWASettings getFragment() {
        return fragment;
    }

    /**
     * Creates the fragment only on the first call. Later calls return the same object and
     * overwrite parent, so the most recent caller's parent is the one the handlers use.
     */
    public static FragmentWASettings newInstance(FragmentMainWifiAccessory parent) {
        if(getFragment() == null) {
            fragment = new FragmentWASettings();
        }
        getFragment().parent = parent;
        return getFragment();
    }

    ImageView ivClose;

    LinearLayout llDeviceStatus;
    LinearLayout llNotConnectedStatus;
    LinearLayout llFirmwareVersion;
    TextView tvFirmwareVersionTitle;
    TextView tvFirmwareVersion;
    ImageView ivFirmwareNewVersion;
    ImageView ivFirmwareVersionRightArrow;

    LinearLayout llDeviceName;
    TextView tvDeviceNameTitle;
    TextView tvDeviceName;
    ImageView ivDeviceNameEdit;

    LinearLayout llVoicePrompt;
    TextView tvVoicePromptTitle;
    TextView tvVoicePromptContent;
    LinearLayout llVoicePromptDivider;

    LinearLayout llAutoFirmwareUpdate;
    TextView tvAutoFirmwareUpdateTitle;
    ImageView ivAutoFirmwareUpdateInfo;
    ImageView ivAutoFirmwareUpdateButton;

    TextView tvConnectedContentDivider;

    LinearLayout llSupportMultipleAccessories;
    TextView tvSupportMultipleAccessoriesTitle;
    ImageView ivSupportMultipleAccessoriesInfo;
    ImageView ivSupportMultipleAccessoriesButton;
    TextView tvSupportMultipleAccessoriesDivider;

    LinearLayout llQg;
    LinearLayout llQgDivider;

    LinearLayout llVg;
    LinearLayout llVgDivider;

    /**
     * The two toggle rows take their selected state from the data before the branch, so they match
     * the data even when no accessory is selected. The rest depends on whether
     * waWifiModeSelectedIndex points into waWifiModes.
     */
    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        llSupportMultipleAccessories.setSelected(data.waMultiSupport);
        llAutoFirmwareUpdate.setSelected(data.waAutoUpdate);
        // A valid index needs 0 <= index < size. For example, index -1, or index 0 with an empty
        // list, falls to the not-connected branch below.
        if (data.waWifiModeSelectedIndex > -1 && data.waWifiModeSelectedIndex < data.waWifiModes.size()) {
            llDeviceStatus.setVisibility(View.VISIBLE);
            llNotConnectedStatus.setVisibility(View.GONE);
            llVoicePrompt.setVisibility(View.VISIBLE);
            llVoicePromptDivider.setVisibility(View.VISIBLE);
            llAutoFirmwareUpdate.setVisibility(View.VISIBLE);
            tvConnectedContentDivider.setVisibility(View.VISIBLE);
            llVg.setVisibility(View.VISIBLE);
            llVgDivider.setVisibility(View.VISIBLE);

            // The device name row shows the ssid of the selected entry.
            tvDeviceName.setText(data.waWifiModes.get(data.waWifiModeSelectedIndex).ssid);
            // The firmware row has three outcomes: no current version shows the empty-text
            // placeholder and is disabled; a current version with no latest version shows "v" plus
            // the current version, also disabled; when both are present, the row is enabled only
            // if the current version compares lower than the latest.
            if (data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionCurrent != null) {
                tvFirmwareVersion.setText("v" + data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionCurrent);
                if (data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionLatest != null) {
                    // A negative result from compare(current, latest) means the current version
                    // ranks below the latest. Only then are the new-version badge and arrow shown
                    // and the row enabled, so a disabled row does not deliver its click to the
                    // firmware handler.
                    if (SenaNeoSenaDeviceVersion.compare(data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionCurrent, data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionLatest) < 0) {
                        tvFirmwareVersion.setEnabled(true);
                        ivFirmwareNewVersion.setVisibility(View.VISIBLE);
                        llFirmwareVersion.setEnabled(true);
                        ivFirmwareVersionRightArrow.setEnabled(true);
                        ivFirmwareVersionRightArrow.setVisibility(View.VISIBLE);
                    }
                    else {
                        tvFirmwareVersion.setEnabled(false);
                        llFirmwareVersion.setEnabled(false);
                        ivFirmwareNewVersion.setVisibility(View.GONE);
                        ivFirmwareVersionRightArrow.setEnabled(false);
                        // INVISIBLE rather than GONE keeps the arrow's space in the row, so the
                        // version text does not shift between the two states.
                        ivFirmwareVersionRightArrow.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    tvFirmwareVersion.setEnabled(false);
                    llFirmwareVersion.setEnabled(false);
                    ivFirmwareNewVersion.setVisibility(View.GONE);
                    ivFirmwareVersionRightArrow.setEnabled(false);
                    ivFirmwareVersionRightArrow.setVisibility(View.INVISIBLE);
                }
            }
            else {
                tvFirmwareVersion.setText(getContext().getResources().getString(R.string.empty_text));
                tvFirmwareVersion.setEnabled(false);
                llFirmwareVersion.setEnabled(false);
                ivFirmwareNewVersion.setVisibility(View.GONE);
                ivFirmwareVersionRightArrow.setEnabled(false);
                ivFirmwareVersionRightArrow.setVisibility(View.INVISIBLE);
            }
            // A null language name shows the empty-text placeholder instead of a blank label.
            if (data.getWALanguageName() == null) {
                tvVoicePromptContent.setText(getContext().getResources().getString(R.string.empty_text));
            }
            else {
                tvVoicePromptContent.setText(data.getWALanguageName());
            }
        }
        else {
            // Hides the connected-only rows and shows the not-connected panel. updateFragment
            // never changes the visibility of the guide row, the multiple-accessories row or the
            // device name row.
            llDeviceStatus.setVisibility(View.GONE);
            llNotConnectedStatus.setVisibility(View.VISIBLE);
            llVoicePrompt.setVisibility(View.GONE);
            llVoicePromptDivider.setVisibility(View.GONE);
            llAutoFirmwareUpdate.setVisibility(View.GONE);
            tvConnectedContentDivider.setVisibility(View.GONE);

            llVg.setVisibility(View.GONE);
            llVgDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Every view field is looked up here. updateFragment runs from onResume, which follows this
     * method, so the fields are set before it touches them. The layout is inflated with
     * attachToRoot false because the fragment manager attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wa_setting, container, false);

        // ivClose
        ivClose = linearLayout.findViewById(R.id.iv_wa_setting_close);
        // Restores the mode saved in modePrev on the parent, then asks the parent to replace the
        // shown sub-fragment.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.setWAMode(modePrev);
                parent.replaceSubFragment();
            }
        });

        // llDeviceStatus
        llDeviceStatus = linearLayout.findViewById(R.id.ll_wa_setting_device_status_content);

        // llNotConnectedStatus
        llNotConnectedStatus = linearLayout.findViewById(R.id.ll_wa_setting_device_status_not_connected_content);

        // llDeviceName
        llDeviceName = linearLayout.findViewById(R.id.ll_wa_setting_device_name);
        // The name row and the edit icon open the same name-edit popup with no extra argument.
        // Both do nothing while getActionEnabled() is false.
        llDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }
                data.showPopup(SenaNeoData.POPUP_MODE_WA_EDIT_NAME, null);
            }
        });

        // tvDeviceNameTitle
        tvDeviceNameTitle = linearLayout.findViewById(R.id.tv_wa_setting_device_name_title);

        // tvDeviceName
        tvDeviceName = linearLayout.findViewById(R.id.tv_wa_setting_device_name);

        // ivDeviceNameEdit
        ivDeviceNameEdit = linearLayout.findViewById(R.id.iv_wa_setting_device_name_edit);
        ivDeviceNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }
                data.showPopup(SenaNeoData.POPUP_MODE_WA_EDIT_NAME, null);
            }
        });

        // llFirmwareVersion
        llFirmwareVersion = linearLayout.findViewById(R.id.ll_wa_setting_firmware_version);
        // Sets the static subMode on the firmware update fragment to the accessory sub-mode before
        // navigating. That fragment reads this value, not anything passed in the call.
        llFirmwareVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentWAFirmwareUpdate.subMode = FragmentWAFirmwareUpdate.SUB_MODE_ACCESSORY;
                parent.moveToFirmwareUpdate();
            }
        });

        // tvFirmwareVersionTitle
        tvFirmwareVersionTitle = linearLayout.findViewById(R.id.tv_wa_setting_firmware_version_title);

        // tvFirmwareVersion
        tvFirmwareVersion = linearLayout.findViewById(R.id.tv_wa_setting_firmware_version);

        // ivFirmwareNewVersion
        ivFirmwareNewVersion = linearLayout.findViewById(R.id.iv_wa_setting_firmware_version_new);

        // ivFirmwareVersionRightArrow
        ivFirmwareVersionRightArrow = linearLayout.findViewById(R.id.iv_wa_setting_firmware_version_right_arrow);
        // Same action as the row. updateFragment disables and hides this arrow whenever no newer
        // version is known.
        ivFirmwareVersionRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentWAFirmwareUpdate.subMode = FragmentWAFirmwareUpdate.SUB_MODE_ACCESSORY;
                parent.moveToFirmwareUpdate();
            }
        });

        // llVoicePrompt
        llVoicePrompt = linearLayout.findViewById(R.id.ll_wa_setting_voice_prompt);
        // Opens the language selection screen through the parent. This handler does not check
        // getActionEnabled().
        llVoicePrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.moveToWASettingsWALanguage();
            }
        });

        // tvVoicePromptTitle
        tvVoicePromptTitle = linearLayout.findViewById(R.id.tv_wa_setting_voice_prompt_title);

        // tvVoicePromptContent
        tvVoicePromptContent = linearLayout.findViewById(R.id.tv_wa_setting_voice_prompt_content);

        // llVoicePromptDivider
        llVoicePromptDivider = linearLayout.findViewById(R.id.ll_wa_setting_voice_prompt_divider);

        // llAutoFirmwareUpdate
        llAutoFirmwareUpdate = linearLayout.findViewById(R.id.ll_wa_setting_auto_firmware_update);

        // tvAutoFirmwareUpdateTitle
        tvAutoFirmwareUpdateTitle = linearLayout.findViewById(R.id.tv_wa_setting_auto_firmware_update_title);

        // ivAutoFirmwareUpdateInfo
        ivAutoFirmwareUpdateInfo = linearLayout.findViewById(R.id.iv_wa_setting_auto_firmware_update_info);
        // Shows a description popup whose title and body both come from string resources, reached
        // through the data object's context.
        ivAutoFirmwareUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }
                data.showPopup(SenaNeoData.POPUP_MODE_DEVICE_SETTING_DESCRIPTION, data.getContext().getResources().getString(R.string.wa_setting_auto_firmware_update), data.getContext().getResources().getString(R.string.popup_wa_settings_auto_firmware_update));
            }
        });

        // ivAutoFirmwareUpdateButton
        ivAutoFirmwareUpdateButton = linearLayout.findViewById(R.id.iv_wa_setting_auto_firmware_update_button);
        // The local flag is flipped before the request, so the request carries the new value. For
        // example, false becomes true and strArg1 becomes "1". This handler does not redraw, so
        // the row's selected state changes on the next updateFragment.
        ivAutoFirmwareUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }
                data.waAutoUpdate = !data.waAutoUpdate;
                // Shows the progress bar before the asynchronous request starts.
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);

                AsyncTaskWARequest request = new AsyncTaskWARequest();
                // Request type 110, with the new setting passed as the string "1" or "0".
                request.setType(110);
                request.strArg1 = data.waAutoUpdate ? "1" : "0";
                // The request's inputs are set through setType and strArg1, so execute gets an
                // empty URL array.
                request.execute(new URL[0]);
            }
        });

        // tvConnectedContentDivider
        tvConnectedContentDivider = linearLayout.findViewById(R.id.tv_wa_setting_connected_content_divider);

        // llSupportMultipleAccessories
        llSupportMultipleAccessories = linearLayout.findViewById(R.id.ll_wa_setting_support_multiple_accessories);

        // tvSupportMultipleAccessoriesTitle
        tvSupportMultipleAccessoriesTitle = linearLayout.findViewById(R.id.tv_wa_setting_support_multiple_accessories_title);

        // ivSupportMultipleAccessoriesInfo
        ivSupportMultipleAccessoriesInfo = linearLayout.findViewById(R.id.iv_wa_setting_support_multiple_accessories_info);
        ivSupportMultipleAccessoriesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }
                data.showPopup(SenaNeoData.POPUP_MODE_DEVICE_SETTING_DESCRIPTION, data.getContext().getResources().getString(R.string.wa_setting_support_multiple_accessories), data.getContext().getResources().getString(R.string.popup_wa_settings_support_multiple_accesories));
            }
        });

        // ivSupportMultipleAccessoriesButton
        ivSupportMultipleAccessoriesButton = linearLayout.findViewById(R.id.iv_wa_setting_support_multiple_accessories_button);
        // Unlike auto update, this setting stays local: it is flipped, stored with
        // savePreferences, and shown at once by calling updateFragment.
        ivSupportMultipleAccessoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled())
                    return;

                data.waMultiSupport = !data.waMultiSupport;
                data.savePreferences();
                updateFragment();
            }
        });

        // tvSupportMultipleAccessoriesDivider
        tvSupportMultipleAccessoriesDivider = linearLayout.findViewById(R.id.tv_wa_setting_support_multiple_accessories_divider);

        // llQg
        llQg = linearLayout.findViewById(R.id.ll_wa_setting_qg);

        // Chooses the guide viewer from the selected entry's type: WDS, WC, WIM and WST each have
        // their own viewer, and any other type gets the default one. With no valid selection (for
        // example index -1), it goes to product selection instead.
        llQg.setOnClickListener(v -> {
            SenaNeoData data = SenaNeoData.getData();
            if (-1 < data.waWifiModeSelectedIndex && data.waWifiModeSelectedIndex < data.waWifiModes.size()) {
                if (data.waWifiModes.get(data.waWifiModeSelectedIndex).type == SenaNeoData.WA_TYPE_WDS) { // viewer wds
                    parent.moveToViewerWds();
                }
                else if (data.waWifiModes.get(data.waWifiModeSelectedIndex).type == SenaNeoData.WA_TYPE_WC) { // viewer wsc
                    parent.moveToViewerWsc();
                }
                else if (data.waWifiModes.get(data.waWifiModeSelectedIndex).type == SenaNeoData.WA_TYPE_WIM) { // viewer wim
                    parent.moveToViewerWim();
                }
                else if (data.waWifiModes.get(data.waWifiModeSelectedIndex).type == SenaNeoData.WA_TYPE_WST) { // viewer wst
                    parent.moveToViewerWst();
                }
                else { // viewer default
                    parent.moveToViewerWa();
                }
            }
            else {
                parent.moveToSelectProduct();
            }
        });

        // llQgDivider
        llQgDivider = linearLayout.findViewById(R.id.ll_wa_setting_qg_divider);

        // llVg
        llVg = linearLayout.findViewById(R.id.ll_wa_setting_vg);

        // llVgDivider
        llVgDivider = linearLayout.findViewById(R.id.ll_wa_setting_vg_divider);

        return linearLayout;
    }

    /**
     * Refreshes every view from the data before the superclass resume runs, so returning to this
     * screen picks up changes made elsewhere.
     */
    @Override
    public void onResume() {
        updateFragment();
        super.onResume();
    }

    /**
     * Only the root reference is cleared. The child view fields keep their old views until the
     * next onCreateView reassigns them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }
}
