/*
 * Shows the success step after the accessory has joined a Wi-Fi network, inside a
 * FragmentMainWifiAccessory parent. newInstance returns the shared instance and rebinds parent.
 * updateFragment refreshes the parent, then shows the SSID of the entry at
 * SenaNeoData.apIndexSelected in scannedAPs, the list the network scan filled. OK hands control to
 * the parent's accessory-connect step.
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
import com.cyteno.neo.ui.InterfaceForFragment;

/**
 * The accessory is on the chosen Wi-Fi network and set up. OK opens its dashboard.
 */
public class FragmentAPNetworkConnectComplete extends Fragment implements InterfaceForFragment {
    /**
     * Shared instance; getFragment returns null before the first newInstance.
     */
    private static FragmentAPNetworkConnectComplete fragment;
    public FragmentMainWifiAccessory parent;

    LinearLayout linearLayout;
    TextView tvNetwork;
    TextView tvOK;

    public static FragmentAPNetworkConnectComplete getFragment() {
        return fragment;
    }

    public static FragmentAPNetworkConnectComplete newInstance(FragmentMainWifiAccessory parent) {
        if (fragment == null) {
            fragment = new FragmentAPNetworkConnectComplete();
        }
        fragment.parent = parent;
        return fragment;
    }

    @Override
    public void updateFragment() {
        try {
            parent.updateFragment();
            SenaNeoData data = SenaNeoData.getData();
            // For example, apIndexSelected 2 with three scanned networks shows the third SSID. An
            // index out of range, a null list or unbound views throw here and are dropped, so the
            // text stays unchanged.
            tvNetwork.setText(data.scannedAPs.get(data.apIndexSelected).ssid);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_ap_network_connect_complete, container, false);

        tvNetwork = linearLayout.findViewById(R.id.tv_ap_network_connect_complete_network);
        tvOK = linearLayout.findViewById(R.id.tv_ap_network_connect_complete_button);
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does nothing while actions are disabled.
                if (!SenaNeoData.getData().getActionEnabled()) {
                    return;
                }
                parent.moveToWAConnect();
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Redraws before super.onResume, so the SSID matches the current selection each time the
        // screen returns.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the layout reference is cleared; the shared instance stays.
        linearLayout = null;
    }
}
