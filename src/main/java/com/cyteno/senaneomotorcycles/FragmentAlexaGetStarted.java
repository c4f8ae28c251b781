/*
 * Alexa start screen held as a single static instance. Its updateFragment reacts to the Bluetooth
 * auto-connect status in SenaNeoData. When connected, the current mode chooses between a close
 * button (intro mode) and a back button. When neither connected nor connecting, the screen leaves
 * for modePrev. The main button moves on to the things-to-try mode.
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

public class FragmentAlexaGetStarted extends Fragment implements InterfaceForFragment {
    private static FragmentAlexaGetStarted fragment;

    LinearLayout linearLayout;
    ImageView ivBack;
    ImageView ivClose;
    TextView tvButton;

    /**
     * Static back target, also read by FragmentAlexaThingsToTry when that screen loses the
     * connection. It defaults to the connected home mode.
     */
    public static int modePrev = SenaNeoData.MODE_MAIN_HOME;

    public FragmentAlexaGetStarted() {
    }

    public static FragmentAlexaGetStarted getFragment() {
        return fragment;
    }

    public static FragmentAlexaGetStarted newInstance() {
        if(fragment == null)      {
            fragment = new FragmentAlexaGetStarted();
        }
        return fragment;
    }

    /**
     * Tells callers whether the singleton has been created yet, without creating it the way
     * newInstance does.
     */
    public static boolean isNull() {
        return fragment == null;
    }

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        // Exactly one of close and back is visible: close in MODE_ALEXA_START_INTRO, back in every
        // other mode. The status is tested as a bit mask for connecting, so while any connecting
        // bit is set the screen stays put and neither button changes.
        if(data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            if (data.getMode() == SenaNeoData.MODE_ALEXA_START_INTRO)    {
                ivClose.setVisibility(View.VISIBLE);
                ivBack.setVisibility(View.INVISIBLE);
            }
            else {
                ivClose.setVisibility(View.INVISIBLE);
                ivBack.setVisibility(View.VISIBLE);
            }

        } else if((data.bluetoothAutoConnectStatus & SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING) == 0) {
            ((InterfaceForActivity)getActivity()).switchMode(modePrev);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_alexa, container, false);

        ivBack = linearLayout.findViewById(R.id.iv_alexa_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity)getActivity()).switchMode(modePrev);
            }
        });

        ivClose = linearLayout.findViewById(R.id.iv_alexa_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_HOME);
            }
        });

        // Always moves to things-to-try, whatever modePrev holds.
        tvButton = linearLayout.findViewById(R.id.tv_firmware_notice_button);
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_ALEXA_THINGS_TO_TRY);
            }
        });

        return linearLayout;
    }

    @Override
    public void onResume(){
        updateFragment();

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
        tvButton = null;

    }
}
