/*
 * Shows the firmware update failure screen with Cancel and Retry buttons. updateFragment, run on
 * every resume, enables Retry only while SenaNeoData reports the Bluetooth auto-connect status as
 * connected. Cancel returns to the mode stored in FragmentOTAStart.modePrev, and Retry switches to
 * the OTA start mode. newInstance hands out one shared instance.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentOTAFailed extends Fragment implements InterfaceForFragment {

    /**
     * Shared instance created by the first newInstance call and returned by getFragment
     * afterwards.
     */
    private static FragmentOTAFailed fragment;

    LinearLayout linearLayout;
    TextView tvCancel;
    TextView tvRetry;

    public FragmentOTAFailed() {
        // Required empty public constructor
    }

    public static FragmentOTAFailed getFragment() {
        return fragment;
    }

    public static FragmentOTAFailed newInstance() {
        if(fragment == null) {
            fragment = new FragmentOTAFailed();
        }
        return fragment;
    }

    @Override
    public void updateFragment() {
        // If this runs before onCreateView, tvRetry is null and the exception is caught, so the
        // button state is simply left unchanged.
        try {
            SenaNeoData data = SenaNeoData.getData();
            if(data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                tvRetry.setEnabled(true);
            } else {
                tvRetry.setEnabled(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_ota_failed, container, false);

        tvCancel = linearLayout.findViewById(R.id.tv_ota_failed_cancel_button);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(FragmentOTAStart.modePrev);
            }
        });

        tvRetry = linearLayout.findViewById(R.id.tv_ota_failed_update_button);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_OTA_START);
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
        linearLayout = null;
    }
}
