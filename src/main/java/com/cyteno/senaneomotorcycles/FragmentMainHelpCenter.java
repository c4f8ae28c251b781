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
                boolean connected = SenaNeoData.getData().bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED;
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
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });
        setRow(R.id.tv_main_help_center_quick_guide, 20, SenaNeoData.MODE_MAIN_SERIES_QG);
        setRow(R.id.tv_main_help_center_user_guide, SenaNeoData.MODE_VIEWER_UG, SenaNeoData.MODE_MAIN_SERIES_UG);
        setRow(R.id.tv_main_help_center_video_guide, SenaNeoData.MODE_VIEWER_VG, SenaNeoData.MODE_MAIN_SERIES_VG);
        setRow(R.id.tv_main_help_center_support, SenaNeoData.MODE_VIEWER_SUPPORT, SenaNeoData.MODE_VIEWER_SUPPORT);
        setRow(R.id.tv_main_help_center_forum, SenaNeoData.MODE_VIEWER_FORUM, SenaNeoData.MODE_VIEWER_FORUM);
        setRow(R.id.tv_main_help_center_mailing_list, SenaNeoData.MODE_VIEWER_MAILING_SETTINGS, SenaNeoData.MODE_VIEWER_MAILING_SETTINGS);
        setRow(R.id.tv_main_help_center_software, SenaNeoData.MODE_VIEWER_DEVICE_MANAGER, SenaNeoData.MODE_VIEWER_DEVICE_MANAGER);

        return linearLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }
}
