/*
 * Shows the device's image and its Bluetooth name after a rename, refreshed from SenaNeoData on
 * each resume. The button sets openSetDeviceName and then picks the next screen in a fixed order:
 * the firmware update notice, then the Alexa intro. Otherwise it goes to
 * FragmentMainSetDeviceName.modePrev when the connected address equals preconnectedDevices, or
 * else to the not-connected home.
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
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentMainSetDeviceNameFinished extends Fragment implements InterfaceForFragment {
    public LinearLayout linearLayout;

    public static FragmentMainSetDeviceNameFinished fragment = null;

    public static FragmentMainSetDeviceNameFinished getFragment() {
        return fragment;
    }

    public static FragmentMainSetDeviceNameFinished newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainSetDeviceNameFinished();
        }
        return fragment;
    }

    @Override
    public void updateFragment() {
        // The progress bar is hidden before the views are filled, so it clears even if the lookups
        // below fail.
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);

        SenaNeoData data = SenaNeoData.getData();

        // A bad product index or a null device ends the refresh quietly, and the views keep what
        // they showed before.
        try {
            ivDevice.setImageDrawable(data.senaProducts.get(data.indexSenaProduct).productImage);
            tvDeviceName.setText(data.bluetoothDevice.deviceName);
        }
        catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_set_device_name_finished, container, false);

        ivDevice = linearLayout.findViewById(R.id.iv_main_set_device_name_finished_device);
        tvDeviceName = linearLayout.findViewById(R.id.tv_main_set_device_name_finished_device_name);
        tvButton = linearLayout.findViewById(R.id.tv_main_set_device_name_finished_button);
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData data = SenaNeoData.getData();

                // Set before any branch, so it holds for whichever screen comes next.
                data.openSetDeviceName = true;

                if (data.needToShowNotice()) {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_FW_UPDATE_NOTICE);
                }
                else if (SenaNeoData.getData().needToShowAlexa()) {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_ALEXA_START_INTRO);
                }
                else {
                    // Returning to the screen that opened the rename needs the connected address
                    // to equal preconnectedDevices; any other device goes to the home mode.
                    if (data.bluetoothDevice.deviceBDAddress.equals(data.preconnectedDevices)) {
                        ((InterfaceForActivity) getActivity()).switchMode(FragmentMainSetDeviceName.modePrev);
                    }
                    else {
                        ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
                    }
                }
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
        // The view fields stay set after the view is destroyed and are replaced in the next
        // onCreateView.
        super.onDestroyView();
    }

    public ImageView ivDevice;
    public TextView tvDeviceName;
    public TextView tvButton;
}
