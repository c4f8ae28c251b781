/*
 * Shows the failure step of the Wi-Fi accessory setup inside a FragmentMainWifiAccessory parent.
 * Like the other setup steps, it is one shared instance whose parent is replaced by each
 * newInstance call. Retry goes back through the parent to the network-list step and starts a new
 * scan. The close icon instead asks the hosting activity, through InterfaceForActivity, to switch
 * to MODE_MAIN_SETTINGS. updateFragment has nothing of its own to draw and only refreshes the
 * parent.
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

/**
 * The accessory could not join the chosen Wi-Fi network, or was not found on it. Retry lists the
 * networks again; close leaves the accessory screens.
 */
public class FragmentAPConnectFailed extends Fragment implements InterfaceForFragment {
    /**
     * Shared by every newInstance call, and null until the first one.
     */
    private static FragmentAPConnectFailed fragment;
    public FragmentMainWifiAccessory parent;

    LinearLayout linearLayout;
    ImageView ivClose;
    TextView tvRetry;

    public static FragmentAPConnectFailed getFragment() {
        return fragment;
    }

    public static FragmentAPConnectFailed newInstance(FragmentMainWifiAccessory parent) {
        if (fragment == null) {
            fragment = new FragmentAPConnectFailed();
        }
        fragment.parent = parent;
        return fragment;
    }

    @Override
    public void updateFragment() {
        // With no parent bound yet the call throws, and the exception is dropped.
        try {
            parent.updateFragment();
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_ap_connect_failed, container, false);

        ivClose = linearLayout.findViewById(R.id.iv_ap_connect_failed_close);
        // Close is not gated by getActionEnabled, unlike Retry, so it works while actions are
        // disabled. The hosting activity must implement InterfaceForActivity or the cast throws.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });
        tvRetry = linearLayout.findViewById(R.id.tv_ap_connect_failed_button);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry is ignored while actions are disabled.
                if (!SenaNeoData.getData().getActionEnabled()) {
                    return;
                }
                // Same path as Next on the connect-complete step: the parent shows the list step,
                // then scans again.
                parent.moveToApModeSelectAp();
                parent.scanAp();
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
        // Only the layout reference is dropped; the fragment instance stays shared.
        linearLayout = null;
    }
}
