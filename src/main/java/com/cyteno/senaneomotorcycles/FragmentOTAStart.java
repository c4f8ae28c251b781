/*
 * Shows the start screen of a firmware update: the current and latest firmware versions, the
 * current and chosen headset language, and Cancel and Update buttons. On every resume,
 * updateFragment reads the shared SenaNeoData and sets the texts, the colors, whether the language
 * row is visible and whether Update is enabled. Tapping the language row switches to the language
 * selection mode. Cancel switches to the Alexa intro or back to modePrev. Update may first send a
 * changed language to the device, and moves to the install mode only when an OTA URL is obtained.
 * One instance is kept in a static field and handed out by newInstance.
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

public class FragmentOTAStart extends Fragment implements InterfaceForFragment {
    private static FragmentOTAStart fragment;
    LinearLayout linearLayout;
    TextView tvCurrentVersion;
    TextView tvLatestVersion;
    TextView tvHeadsetLanguageTitle;
    LinearLayout llHeadsetLanguage;
    TextView tvCurrentHeadsetLanguage;
    TextView tvUpdateHeadsetLanguage;
    LinearLayout llUpdateHeadsetLanguage;
    ImageView ivUpdateHeadsetLanguage;
    TextView tvCancel;
    TextView tvUpdate;
    /**
     * Never assigned in this class; Cancel switches back to this mode when no Alexa intro is due.
     */
    public static int modePrev;

    public static FragmentOTAStart getFragment() {
        return fragment;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * its view fields belong to the latest onCreateView.
     */
    public static FragmentOTAStart newInstance() {
        if (fragment == null)
            fragment = new FragmentOTAStart();
        return fragment;
    }

    @Override
    public void updateFragment(){
        try {
            SenaNeoData data = SenaNeoData.getData();
            // Version data is shown only for a connected device; any other status blanks every
            // text, resets both colors, hides the language row and disables Update.
            if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                // Either string can be null, and the checks below then show the empty text instead
                // of a "v" prefix.
                String currentVersion = data.bluetoothDeviceVersion.getVersionString(false);
                String latestVersion = data.senaProducts.get(data.indexSenaProduct).latestVersion.getVersionString(false);

                // Each missing version turns this off again, and the final check below keeps it
                // off.
                tvUpdate.setEnabled(true);

                if (currentVersion != null)
                    tvCurrentVersion.setText("v" + currentVersion);
                else {
                    tvUpdate.setEnabled(false);
                    tvCurrentVersion.setText(getContext().getResources().getString(R.string.empty_text));
                }

                if (latestVersion != null)
                    tvLatestVersion.setText("v" + latestVersion);
                else {
                    tvUpdate.setEnabled(false);
                    tvLatestVersion.setText(getContext().getResources().getString(R.string.empty_text));
                }

                // A device version at or above the latest keeps the normal text color. A device
                // behind the latest, where compare is below zero, gets the highlight color.
                if (data.bluetoothDeviceVersion.compare(data.senaProducts.get(data.indexSenaProduct).latestVersion, false) >= 0)
                    tvLatestVersion.setTextColor(getResources().getColor(R.color.text_main, null));
                else
                    tvLatestVersion.setTextColor(getResources().getColor(R.color.text_point, null));

                // The language row appears only when the product lists OTA languages. INVISIBLE
                // keeps the row's space in the layout, so the buttons below do not move.
                if (data.senaProducts.get(data.indexSenaProduct).otaLanguages.size() > 0) {
                    tvHeadsetLanguageTitle.setVisibility(View.VISIBLE);
                    llHeadsetLanguage.setVisibility(View.VISIBLE);
                    // The current and chosen language codes are both turned into text through the
                    // product's table for its latest version.
                    tvCurrentHeadsetLanguage.setText(data.senaProducts.get(data.indexSenaProduct).getOTALanguageStringOnLatestVersion(data.smaiData.basicConfigurationUnitLanguage));
                    tvUpdateHeadsetLanguage.setText(data.senaProducts.get(data.indexSenaProduct).getOTALanguageStringOnLatestVersion(data.destBasicConfigurationUnitLanguage));
                    // A chosen language equal to the device's current one uses the normal color,
                    // and a different one is highlighted as a pending change.
                    if (data.smaiData.basicConfigurationUnitLanguage == data.destBasicConfigurationUnitLanguage)
                        tvUpdateHeadsetLanguage.setTextColor(getResources().getColor(R.color.text_main, null));
                    else
                        tvUpdateHeadsetLanguage.setTextColor(getResources().getColor(R.color.text_point, null));
                } else {
                    tvHeadsetLanguageTitle.setVisibility(View.INVISIBLE);
                    llHeadsetLanguage.setVisibility(View.INVISIBLE);
                }

                // Update is enabled if both versions are known and the firmware is older or a
                // different language is chosen. For example, equal versions with the same language
                // disable it.
                if (data.bluetoothDeviceVersion.compare(data.senaProducts.get(data.indexSenaProduct).latestVersion, false) >= 0 &&
                    data.smaiData.basicConfigurationUnitLanguage == data.destBasicConfigurationUnitLanguage)
                    tvUpdate.setEnabled(false);
                else if (currentVersion != null && latestVersion != null)
                    tvUpdate.setEnabled(true);
            } else {
                tvCurrentVersion.setText(getContext().getResources().getString(R.string.empty_text));
                tvLatestVersion.setText(getContext().getResources().getString(R.string.empty_text));
                tvCurrentHeadsetLanguage.setText(getContext().getResources().getString(R.string.empty_text));
                tvUpdateHeadsetLanguage.setText(getContext().getResources().getString(R.string.empty_text));
                tvUpdateHeadsetLanguage.setTextColor(getResources().getColor(R.color.text_main, null));
                tvLatestVersion.setTextColor(getResources().getColor(R.color.text_main, null));
                tvUpdate.setEnabled(false);
                tvHeadsetLanguageTitle.setVisibility(View.INVISIBLE);
                llHeadsetLanguage.setVisibility(View.INVISIBLE);
            }
            // This runs last on both branches, so a disabled action state overrides every earlier
            // enable.
            if (!data.getActionEnabled())
                tvUpdate.setEnabled(false);
        } catch (Exception E) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_ota_start, container, false);
        tvCurrentVersion = linearLayout.findViewById(R.id.tv_ota_start_current_version);
        tvLatestVersion = linearLayout.findViewById(R.id.tv_ota_start_latest_version);
        tvHeadsetLanguageTitle = linearLayout.findViewById(R.id.tv_ota_start_headset_language_title);
        llHeadsetLanguage = linearLayout.findViewById(R.id.ll_ota_start_headset_language);
        tvCurrentHeadsetLanguage = linearLayout.findViewById(R.id.tv_ota_start_current_headset_language);
        tvUpdateHeadsetLanguage = linearLayout.findViewById(R.id.tv_ota_start_update_headset_language);
        llUpdateHeadsetLanguage = linearLayout.findViewById(R.id.ll_ota_start_update_headset_language);
        // The chosen language is picked on a separate screen, which sets
        // destBasicConfigurationUnitLanguage before this screen is shown again.
        llUpdateHeadsetLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_OTA_SELECT_LANGUAGE);
            }
        });
        ivUpdateHeadsetLanguage = linearLayout.findViewById(R.id.iv_ota_start_headset_language_button);
        tvCancel = linearLayout.findViewById(R.id.tv_ota_start_cancel_button);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                // The Alexa intro takes priority over returning to the previous mode.
                if (data.needToShowAlexa())
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_ALEXA_START_INTRO);
                else
                    ((InterfaceForActivity) getActivity()).switchMode(modePrev);
            }
        });
        tvUpdate = linearLayout.findViewById(R.id.tv_ota_start_update_button);
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                // Taps are ignored while actions are disabled, even if the button still shows as
                // enabled.
                if (!data.getActionEnabled())
                    return;

                // This runs only when the chosen language differs. The stored language is
                // overwritten first, then the input stream check is started and dataReceiveType is
                // set, before writeData is called with the same value.
                if (data.smaiData.basicConfigurationUnitLanguage != data.destBasicConfigurationUnitLanguage) {
                    data.smaiData.basicConfigurationUnitLanguage = data.destBasicConfigurationUnitLanguage;
                    data.smaiData.startThreadInputStreamCheck();
                    data.smaiData.dataReceiveType = 9;
                    data.smaiData.writeData(9);
                }

                // When getOTAUrl returns false, the size is not fetched and the screen stays where
                // it is, even if a language write was just sent.
                if (data.getOTAUrl()) {
                    data.getOTASize();
                    data.otaIndex = 1;
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_OTA_INSTALL);
                }
            }
        });
        return linearLayout;
    }

    @Override
    public void onResume() {
        // The views are refreshed from current data each time the screen comes back, before the
        // superclass resume runs.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root layout reference is dropped; the child view fields keep their old views
        // until the next onCreateView replaces them.
        linearLayout = null;
    }
}
