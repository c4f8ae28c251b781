/*
 * Entry screen of the wifi accessory flow. Its back button switches the hosting activity to main
 * settings mode, and its start button asks the parent fragment to begin access point setup. One
 * instance is kept statically and rebound to its parent by newInstance, and each resume refreshes
 * the parent through updateFragment.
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

public class FragmentWAStart extends Fragment implements InterfaceForFragment {
    public FragmentMainWifiAccessory parent;

    LinearLayout linearLayout;
    ImageView ivBack;
    TextView tvButton;

    private static FragmentWAStart fragment;

    public static FragmentWAStart getFragment() {
        return fragment;
    }

    public static FragmentWAStart newInstance(FragmentMainWifiAccessory parent) {
        if(getFragment() == null) {
            fragment = new FragmentWAStart();
        }
        getFragment().parent = parent;
        return getFragment();
    }

    /**
     * Delegates to the parent's refresh. Any exception, including one from a null parent, is
     * caught and ignored.
     */
    @Override
    public void updateFragment() {
        try {
            parent.updateFragment();
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_wa_start, container, false);

        // ivBack
        ivBack = linearLayout.findViewById(R.id.iv_wa_start_back);
        // Casts the hosting activity to InterfaceForActivity, so an activity that does not
        // implement it causes a ClassCastException on click.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });

        // tvButton
        tvButton = linearLayout.findViewById(R.id.tv_wa_start_btn);
        // Ignored while getActionEnabled() is false. Otherwise it starts access point setup with
        // the flag true.
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SenaNeoData.getData().getActionEnabled()) {
                    return;
                }
                parent.moveToApModeFirst(true);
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
