package com.cyteno.senaneomotorcycles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

/**
 * Help Center (mode 100, opened from Settings): one row per guide and help page. While a headset
 * is connected a guide row opens its guide in the viewer (20, 21, 23); otherwise the guides by
 * series (40, 41, 42). The pages open in the viewer (24, 25, 27, 29), and all of them return here.
 */
public class FragmentMainHelpCenter extends Fragment implements InterfaceForFragment {
    LinearLayout linearLayout;

    private static FragmentMainHelpCenter fragment = null;

    public static FragmentMainHelpCenter newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainHelpCenter();
        }
        return fragment;
    }

    @Override
    public void updateFragment() {
    }

    /**
     * A tap on the row opens the mode; a guide row opens modeConnected while connected.
     */
    void setRow(int id, final int modeConnected, final int mode) {
        linearLayout.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean connected = SenaNeoData.getData().bluetoothAutoConnectStatus == 16;
                ((InterfaceForActivity) getActivity()).switchMode(connected ? modeConnected : mode);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_help_center, container, false);

        linearLayout.findViewById(R.id.iv_main_help_center_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(74);
            }
        });
        setRow(R.id.tv_main_help_center_quick_guide, 20, 40);
        setRow(R.id.tv_main_help_center_user_guide, 21, 41);
        setRow(R.id.tv_main_help_center_video_guide, 23, 42);
        setRow(R.id.tv_main_help_center_support, 24, 24);
        setRow(R.id.tv_main_help_center_forum, 25, 25);
        setRow(R.id.tv_main_help_center_mailing_list, 27, 27);
        setRow(R.id.tv_main_help_center_software, 29, 29);

        return linearLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }
}
