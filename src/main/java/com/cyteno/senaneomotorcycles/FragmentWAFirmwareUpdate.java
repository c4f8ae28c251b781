/*
 * Child screen of FragmentMainWifiAccessory. It shows the device chosen by the static subMode and
 * its version change, for example "v1.0 > v1.1". Tapping the button stores the update's device
 * type, and for the headset its product id, plus the expected update status in SenaNeoData. It
 * then saves the preferences, keeps the screen on, shows the progress bar and runs the request.
 * Back hands the parent the mode recorded in modePrev and lets it swap its child screen.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.comm.AsyncTaskWARequest;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.data.SenaNeoWAWifiMode;
import com.cyteno.neo.ui.InterfaceForFragment;

/**
 * Asks to start a firmware update through the selected accessory: of the accessory itself
 * (subMode 0, request 113) or of the headset on it (subMode 1, request 112). The reply moves on to
 * the progress screen.
 */
public class FragmentWAFirmwareUpdate extends Fragment implements InterfaceForFragment {
    public static final int SUB_MODE_ACCESSORY = 0;
    public static final int SUB_MODE_HEADSET = 1;

    private static FragmentWAFirmwareUpdate fragment;
    public FragmentMainWifiAccessory parent;
    /**
     * Mode restored by the back icon, recorded by moveToFirmwareUpdate.
     */
    public static int modePrev = FragmentMainWifiAccessory.WA_MODE_CONNECT;
    /**
     * Written by FragmentWAConnect before it moves here and read on every refresh. Any value other
     * than SUB_MODE_HEADSET shows and updates the accessory itself.
     */
    public static int subMode = SUB_MODE_ACCESSORY;

    LinearLayout linearLayout;
    ImageView ivBack;
    TextView tvTitle;
    TextView tvVersion;
    TextView tvButton;

    public static FragmentWAFirmwareUpdate getFragment() {
        return fragment;
    }

    public static FragmentWAFirmwareUpdate newInstance(FragmentMainWifiAccessory parent) {
        if (fragment == null) {
            fragment = new FragmentWAFirmwareUpdate();
        }
        // Reassigned on each call, so back and refresh use the current container.
        fragment.parent = parent;
        return fragment;
    }

    @Override
    public void updateFragment() {
        // A missing selection or views not yet created end the refresh silently.
        try {
            parent.updateFragment();

            SenaNeoData data = SenaNeoData.getData();
            SenaNeoWAWifiMode waWifiMode = data.waWifiModes.get(data.waWifiModeSelectedIndex);
            // The headset branch shows the headset's product name and versions. The other branch
            // shows the accessory's network name and its versions.
            if (subMode == SUB_MODE_HEADSET) {
                tvTitle.setText(waWifiMode.getHSProductName());
                tvVersion.setText("v" + waWifiMode.hsVersionCurrent + " > v" + waWifiMode.hsVersionLatest);
            }
            else {
                tvTitle.setText(waWifiMode.ssid);
                tvVersion.setText("v" + waWifiMode.waVersionCurrent + " > v" + waWifiMode.waVersionLatest);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wa_firmware_update, container, false);

        ivBack = linearLayout.findViewById(R.id.iv_wa_firmware_update_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent's mode is set first, then its child fragment is replaced to match it.
                parent.setWAMode(modePrev);
                parent.replaceSubFragment();
            }
        });
        tvTitle = linearLayout.findViewById(R.id.tv_wa_firmware_update_title);
        tvVersion = linearLayout.findViewById(R.id.tv_wa_firmware_update_version);
        tvButton = linearLayout.findViewById(R.id.tv_wa_firmware_update_button);
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();
                // A tap is ignored while actions are disabled, for example under a progress bar
                // shown with status 2. This keeps a second request from starting while one is
                // pending.
                if (!data.getActionEnabled()) {
                    return;
                }
                SenaNeoWAWifiMode waWifiMode = data.waWifiModes.get(data.waWifiModeSelectedIndex);
                AsyncTaskWARequest request = new AsyncTaskWARequest();
                // The update types and the headset's product id are kept for the completion
                // screen (case 114 falls back to hsProductIDUpdateBT).
                if (subMode == SUB_MODE_HEADSET) {
                    // The headset's device type and product id are kept apart from the accessory's
                    // (waTypeUpdateWA), so each update path keeps its own values.
                    data.waTypeUpdateBT = waWifiMode.type;
                    data.hsProductIDUpdateBT = waWifiMode.hsProductID;
                    data.waUpdateStatusExpected = SenaNeoData.WA_UPDATE_STATUS_UPDATE_BT;
                    request.setType(112);
                }
                else {
                    data.waTypeUpdateWA = waWifiMode.type;
                    // The accessory path records only its type and the expected status; the
                    // headset product id is left as it was.
                    data.waUpdateStatusExpected = SenaNeoData.WA_UPDATE_STATUS_UPDATE_CRADLE;
                    request.setType(113);
                }
                data.savePreferences();
                // The flag goes on the activity's window, so it holds while any screen is shown
                // until something clears it.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                // The request runs only after the state above is recorded and saved, so its reply
                // finds the expected status already set.
                request.execute();
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Only the root layout reference is cleared. The other view fields are replaced on the
        // next onCreateView.
        super.onDestroyView();
        linearLayout = null;
    }
}
