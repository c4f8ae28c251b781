/*
 * Shows a fixed layout whose only interactive view is a close icon, which sends the host activity
 * back to the mode held in modePrevious. updateFragment has nothing to refresh, so the call from
 * onResume does nothing.
 */
package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentHomeMenuLEDFwDown extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;

    ImageView ivClose;


    private static FragmentHomeMenuLEDFwDown fragment;
    public FragmentHomeMenuLEDFwDown() {}
    public static FragmentHomeMenuLEDFwDown getFragment() { return fragment; }
    public static FragmentHomeMenuLEDFwDown newInstance() {
        if(fragment == null) {
            fragment = new FragmentHomeMenuLEDFwDown();
        }

        return fragment;
    }
    public static boolean isNull() {
        return fragment == null;
    }


    /**
     * Public and static, so the value it holds when close is tapped decides where the screen goes;
     * it starts as the not-connected home mode.
     */
    public static int modePrevious = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home_menu_led_fw_down, container, false);

        ivClose = linearLayout.findViewById(R.id.iv_home_menu_led_fw_down_title_left);
        // The host activity must implement InterfaceForActivity, or the cast in this listener
        // throws.
        ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((InterfaceForActivity)getActivity()).switchMode(modePrevious);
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
    public void updateFragment() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the inflated layout; the next onCreateView inflates and binds a fresh one.
        linearLayout = null;
    }
}
