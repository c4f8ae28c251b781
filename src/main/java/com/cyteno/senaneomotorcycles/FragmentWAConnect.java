/*
 * Child screen of FragmentMainWifiAccessory. The parent passes itself in newInstance and carries
 * out the moves to the accessory settings and firmware pages. updateFragment refreshes the parent
 * first. It then reads the accessory at data.waWifiModeSelectedIndex and fills each label, using
 * the empty_text string for any null value. The two update labels appear only for a known, newer
 * version. Tapping one sets FragmentWAFirmwareUpdate.subMode before the move, so that page shows
 * the right device.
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
import com.cyteno.neo.data.SenaNeoSenaDeviceVersion;
import com.cyteno.neo.data.SenaNeoWAWifiMode;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

/**
 * Dashboard of the connected accessory: its name, firmware version and language, and the headset
 * on it with its version. An available update of either leads to FragmentWAFirmwareUpdate.
 */
public class FragmentWAConnect extends Fragment implements InterfaceForFragment {
    /**
     * One shared instance for all calls to newInstance.
     */
    private static FragmentWAConnect fragment;
    public FragmentMainWifiAccessory parent;

    LinearLayout linearLayout;
    ImageView ivBack;
    ImageView ivSetting;
    TextView tvName;
    TextView tvWAVersion;
    TextView tvWAUpdate;
    TextView tvHSName;
    TextView tvHSVersion;
    TextView tvHSUpdate;
    TextView tvLanguage;

    public static FragmentWAConnect getFragment() {
        return fragment;
    }

    public static FragmentWAConnect newInstance(FragmentMainWifiAccessory parent) {
        if (fragment == null) {
            fragment = new FragmentWAConnect();
        }
        // parent is reassigned on every call, so the shared instance always talks to the latest
        // container.
        fragment.parent = parent;
        return fragment;
    }

    @Override
    public void updateFragment() {
        // An index outside waWifiModes, or views not yet created, ends the refresh silently.
        // Labels set before the failure keep their new text.
        try {
            parent.updateFragment();

            SenaNeoData data = SenaNeoData.getData();
            SenaNeoWAWifiMode waWifiMode = data.waWifiModes.get(data.waWifiModeSelectedIndex);
            String empty = getContext().getResources().getString(R.string.empty_text);

            tvName.setText(waWifiMode.ssid);
            // A current version "1.2" is shown as "v1.2".
            tvWAVersion.setText(waWifiMode.waVersionCurrent == null ? empty : "v" + waWifiMode.waVersionCurrent);
            tvWAUpdate.setVisibility(updateAvailable(waWifiMode.waVersionCurrent, waWifiMode.waVersionLatest) ? View.VISIBLE : View.GONE);
            tvHSName.setText(waWifiMode.getHSProductName() == null ? empty : waWifiMode.getHSProductName());
            tvHSVersion.setText(waWifiMode.hsVersionCurrent == null ? empty : "v" + waWifiMode.hsVersionCurrent);
            tvHSUpdate.setVisibility(updateAvailable(waWifiMode.hsVersionCurrent, waWifiMode.hsVersionLatest) ? View.VISIBLE : View.GONE);
            tvLanguage.setText(data.getWALanguageName() == null ? empty : data.getWALanguageName());
        } catch (Exception e) {
        }
    }

    boolean updateAvailable(String current, String latest) {
        // A null on either side hides the label. Otherwise it shows only when
        // SenaNeoSenaDeviceVersion.compare puts current before latest, that is, returns a negative
        // value.
        return current != null && latest != null && SenaNeoSenaDeviceVersion.compare(current, latest) < 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wa_connect, container, false);

        ivBack = linearLayout.findViewById(R.id.iv_wa_connect_back);
        // Back always goes to Settings, whatever screen led here.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });
        ivSetting = linearLayout.findViewById(R.id.iv_wa_connect_setting);
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parent.moveToWASetting();
            }
        });
        tvName = linearLayout.findViewById(R.id.tv_wa_connect_name);
        tvWAVersion = linearLayout.findViewById(R.id.tv_wa_connect_wa_version);
        tvWAUpdate = linearLayout.findViewById(R.id.tv_wa_connect_wa_update);
        tvWAUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // subMode must be set before the move, because FragmentWAFirmwareUpdate reads it
                // in updateFragment to choose the accessory or the headset values.
                FragmentWAFirmwareUpdate.subMode = FragmentWAFirmwareUpdate.SUB_MODE_ACCESSORY;
                parent.moveToFirmwareUpdate();
            }
        });
        tvHSName = linearLayout.findViewById(R.id.tv_wa_connect_hs_name);
        tvHSVersion = linearLayout.findViewById(R.id.tv_wa_connect_hs_version);
        tvHSUpdate = linearLayout.findViewById(R.id.tv_wa_connect_hs_update);
        tvHSUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the accessory label, but the update page shows and requests the headset
                // on the accessory.
                FragmentWAFirmwareUpdate.subMode = FragmentWAFirmwareUpdate.SUB_MODE_HEADSET;
                parent.moveToFirmwareUpdate();
            }
        });
        tvLanguage = linearLayout.findViewById(R.id.tv_wa_connect_language);

        return linearLayout;
    }

    @Override
    public void onResume() {
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Only the root reference is cleared. The other view fields are overwritten by the next
        // onCreateView.
        super.onDestroyView();
        linearLayout = null;
    }
}
