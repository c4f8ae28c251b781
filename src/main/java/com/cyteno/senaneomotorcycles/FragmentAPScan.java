/*
 * Shows the list of access points found by a Wi-Fi accessory scan, as a sub-screen driven by a
 * FragmentMainWifiAccessory parent. One static instance is reused, and each newInstance call
 * rebinds it to the current parent. updateFragment refreshes the parent first and then the list
 * from the shared SenaNeoData.scannedAPs. The Rescan control hands the scan back to the parent,
 * and close switches the activity to the main settings mode.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterWAScannedAPs;

public class FragmentAPScan extends Fragment implements InterfaceForFragment {
    /**
     * Single shared instance, created on the first newInstance call and kept for the life of the
     * process, so view fields from an earlier onCreateView stay attached to it.
     */
    private static FragmentAPScan fragment;

    LinearLayout linearLayout;
    public FragmentMainWifiAccessory parent;
    ImageView ivClose;
    ListView lvScan;
    LinearLayout llScan;
    TextView tvRescan;

    public FragmentAPScan() {
    }

    public static FragmentAPScan getFragment() {
        return fragment;
    }

    /**
     * Returns the same object on every call and only replaces parent, so the last caller's parent
     * wins for every later update and rescan.
     */
    public static FragmentAPScan newInstance(FragmentMainWifiAccessory parent) {
        if(fragment == null) {
            fragment = new FragmentAPScan();
        }
        fragment.parent = parent;
        return fragment;
    }

    @Override
    public void updateFragment() {
        // Any exception here is caught and only logged. That includes a null parent, or lvScan
        // still being null when this runs before onCreateView.
        try {
            parent.updateFragment();

            // update AP List
            SenaNeoData data = SenaNeoData.getData();

            // With an empty scan list nothing is touched, so no adapter is created yet and an
            // existing one is not notified.
            if (data.scannedAPs.size() > 0) {
                SenaNeoArrayAdapterWAScannedAPs adapter =
                        (SenaNeoArrayAdapterWAScannedAPs) lvScan.getAdapter();
                // The adapter is built lazily on the first non-empty result over the shared
                // scannedAPs list; later calls reuse it and only notify it.
                if (adapter == null) {
                    adapter = new SenaNeoArrayAdapterWAScannedAPs(getActivity(), R.layout.row_wifi_device, data.scannedAPs);
                    lvScan.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }


        } catch (Exception e) {
            Log.e("zo", e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_ap_scan, container, false);

        ivClose = linearLayout.findViewById(R.id.iv_ap_scan_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });

        lvScan = linearLayout.findViewById(R.id.lv_ap_scan);

        tvRescan = linearLayout.findViewById(R.id.tv_ap_scan_rescan);
        tvRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                // Taps are ignored while SenaNeoData reports actions disabled, so a second scan
                // cannot be started through this button then.
                if(!data.getActionEnabled())
                    return;

                parent.scanAp();

            }
        });
        return linearLayout;
    }

    @Override
    public void onResume(){
        // The list is refreshed before super.onResume, so the screen already shows current scan
        // results when it resumes.
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }
}
