/*
 * Confirms adding a scanned mesh station. updateFragment fills a layout shared with the
 * headset-sharing screen with the station held by the data object. Save adds that station to the
 * list and opens the station list, while Cancel returns to scanning. One static instance is
 * reused, and updateFragment runs on each resume after onCreateView has bound the views.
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

public class FragmentMeshStationAdd extends Fragment implements InterfaceForFragment {
    private static FragmentMeshStationAdd fragment;
    public static FragmentMeshStationAdd getFragment() {
        return fragment;
    }
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static FragmentMeshStationAdd newInstance() {
        if (fragment == null) {
            fragment = new FragmentMeshStationAdd();
        }
        return fragment;
    }
    public static boolean isNull() {
        if (fragment == null)
            return true;
        return false;
    }

    LinearLayout linearLayout;
    ImageView ivDevice;
    TextView tvTitle, tvDeviceName, tvDeviceBDAddress, tvHelpContent, tvCancel, tvSave;
    @Override
    public void updateFragment() {
        SenaNeoData senaNeoData = SenaNeoData.getData();
        // With no scanned station, the image, name and address keep whatever they showed before.
        if (senaNeoData.meshStationScanned != null) {
            // A station's barcode carries only its address, so it shows the station image (not
            // spmDeviceScanned, the last headset scanned on the sharing screen).
            ivDevice.setImageResource(R.drawable.img_mesh_station);
            tvDeviceName.setText(senaNeoData.getBluetoothDeviceName(senaNeoData.meshStationScanned));
            tvDeviceBDAddress.setText(senaNeoData.meshStationScanned.getLast4DigitsFromBDAddress());
        }
        // Save is disabled whenever the data object reports actions disabled. The click handler
        // checks the same flag again, since it can change after this resume.
        if (!senaNeoData.getActionEnabled())
            tvSave.setEnabled(false);
        else
            tvSave.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_sip_add, container, false);
        tvTitle = linearLayout.findViewById(R.id.tv_main_sip_add_title);
        ivDevice = linearLayout.findViewById(R.id.iv_main_sip_add_device);
        tvDeviceName = linearLayout.findViewById(R.id.tv_main_sip_add_device_name);
        tvDeviceBDAddress = linearLayout.findViewById(R.id.tv_main_sip_add_device_address);
        tvHelpContent = linearLayout.findViewById(R.id.tv_main_sip_add_help_content);
        // The layout is shared with the headset-sharing screen (77): its wording is replaced.
        tvTitle.setText(R.string.hm_mesh_station_add_title);
        tvHelpContent.setText(R.string.hm_mesh_station_add_help_content);
        tvCancel = linearLayout.findViewById(R.id.tv_main_sip_add_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData.getData().spmAddScanBarcodeViewPause = false;
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_INTERCOM_MESH_STATION_SCAN);
            }
        });
        tvSave = linearLayout.findViewById(R.id.tv_main_sip_add_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                if (!senaNeoData.getActionEnabled())
                    return;
                // Adds meshStationScanned as it stands at the moment of the click, then switches
                // to the station list mode.
                senaNeoData.addMeshStationList(senaNeoData.meshStationScanned);
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_INTERCOM_MESH_STATION);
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
        super.onDestroyView();
        // Only the root reference is cleared; the other view fields are reassigned by the next
        // onCreateView.
        linearLayout = null;
    }
}
