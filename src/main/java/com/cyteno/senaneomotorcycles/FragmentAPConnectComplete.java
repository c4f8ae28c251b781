/*
 * Shows one step of the Wi-Fi accessory setup inside a FragmentMainWifiAccessory parent, which
 * owns the flow between steps. newInstance hands out one shared instance and rebinds its parent on
 * each call. onResume runs updateFragment, which refreshes the parent first and then shows the
 * accessory hotspot name held in SenaNeoData.waSSID. The Next button gives control back to the
 * parent, which moves to the network-list step and then starts a scan.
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
 * The phone has joined the accessory's own hotspot. Next lists the Wi-Fi networks the accessory
 * can join.
 */
public class FragmentAPConnectComplete extends Fragment implements InterfaceForFragment {
    /**
     * One instance is shared by every caller of newInstance and getFragment; getFragment returns
     * null until newInstance has run once.
     */
    private static FragmentAPConnectComplete fragment;
    public FragmentMainWifiAccessory parent;

    LinearLayout linearLayout;
    TextView tvName;
    TextView tvNext;

    public static FragmentAPConnectComplete getFragment() {
        return fragment;
    }

    /**
     * When the instance already exists, a call only replaces parent, so the same object comes back
     * each time with the latest parent.
     */
    public static FragmentAPConnectComplete newInstance(FragmentMainWifiAccessory parent) {
        if (fragment == null) {
            fragment = new FragmentAPConnectComplete();
        }
        fragment.parent = parent;
        return fragment;
    }

    @Override
    public void updateFragment() {
        // parent.updateFragment runs before the name is set. If parent or tvName is still null
        // (before newInstance or onCreateView), the exception is dropped and the name keeps its
        // old text.
        try {
            parent.updateFragment();
            tvName.setText(SenaNeoData.getData().waSSID);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_ap_connect_complete, container, false);

        tvName = linearLayout.findViewById(R.id.tv_ap_connect_complete_name);
        tvNext = linearLayout.findViewById(R.id.tv_ap_connect_complete_button);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while the data layer reports actions disabled.
                if (!SenaNeoData.getData().getActionEnabled()) {
                    return;
                }
                // The parent first switches to the network-list step and only then starts
                // scanning.
                parent.moveToApModeSelectAp();
                parent.scanAp();
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume() {
        // Refreshes before super.onResume, so the name is read from current data each time the
        // screen returns.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the layout reference is cleared; the shared fragment outlives its views.
        linearLayout = null;
    }
}
