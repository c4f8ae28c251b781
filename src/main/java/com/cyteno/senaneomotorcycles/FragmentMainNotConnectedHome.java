/*
 * Shows the screen used while no device session is open: a button that opens the system Bluetooth
 * settings, a help line that is one whole link, and title icons for volume, SIP and settings.
 * Every onResume runs updateFragment. Once a device is known and openSetDeviceName is set, it
 * moves the activity on to the next screen; otherwise it starts a connection attempt when none is
 * in progress. All navigation goes through the activity's switchMode, and shared state lives in
 * SenaNeoData.
 */
package com.cyteno.senaneomotorcycles;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoSenaProduct;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentMainNotConnectedHome extends Fragment implements InterfaceForFragment {

    public static FragmentMainNotConnectedHome fragment;

    public LinearLayout linearLayout;
    public LinearLayout llNotConnectedHome;
    public TextView tvNotConnectedHomeButton;
    public TextView tvNotConnectedHelp;
    public ImageView ivNotConnectedTitleVolume;
    public ImageView ivNotConnectedTitleSip;
    public ImageView ivNotConnectedTitleSetting;

    public static FragmentMainNotConnectedHome getFragment() {
        return fragment;
    }

    public static FragmentMainNotConnectedHome newInstance() {
        if(fragment == null) {
            fragment = new FragmentMainNotConnectedHome();
        }
        return fragment;
    }

    /**
     * Switches the activity to connect mode first, then opens the system Bluetooth settings with
     * request code 3.
     */
    public void startBluetoothSetting() {
        ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_CONNECT);
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivityForResult(intent, 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_not_connected_home, container, false);
        llNotConnectedHome = linearLayout.findViewById(R.id.ll_not_connected_home);

        tvNotConnectedHomeButton = linearLayout.findViewById(R.id.tv_not_connected_home_button);
        tvNotConnectedHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBluetoothSetting();
            }
        });
        tvNotConnectedHelp = linearLayout.findViewById(R.id.tv_not_connected_help);
        // The span covers the whole help string, from 0 to its length. LinkMovementMethod is what
        // lets the ClickableSpan receive taps, and the fully transparent highlight keeps a tap
        // from drawing a colored box.
        Spannable spannableString = Spannable.Factory.getInstance().newSpannable(getContext().getResources().getString(R.string.not_connected_home_help));
        int spannableStringLength = spannableString.toString().length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!SenaNeoData.getData().getActionEnabled()) {
                    return;
                }
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_SERIES_HELP);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Sets linkColor before calling super, because ClickableSpan.updateDrawState
                // paints the text in linkColor and underlines it.
                textPaint.linkColor = ContextCompat.getColor(getContext(), R.color.text_point);
                textPaint.setColor(textPaint.linkColor);
                super.updateDrawState(textPaint);
            }
        }, 0, spannableStringLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvNotConnectedHelp.setText(spannableString);
        tvNotConnectedHelp.setHighlightColor(0x00000000);
        tvNotConnectedHelp.setMovementMethod(LinkMovementMethod.getInstance());

        ivNotConnectedTitleVolume = linearLayout.findViewById(R.id.iv_not_connected_home_title_volume);
        ivNotConnectedTitleVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                if (!senaNeoData.getActionEnabled()) {
                    return;
                } else {
                    senaNeoData.showPopup(SenaNeoData.POPUP_MODE_VOLUME, null);
                }
            }
        });
        ivNotConnectedTitleSip = linearLayout.findViewById(R.id.iv_not_connected_home_title_sip);
        ivNotConnectedTitleSip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                if (!senaNeoData.getActionEnabled()) {
                    return;
                }

                // The sub-mode is set before the switch; unlike the connected home screen, this
                // icon asks for MODE_SIP_SELECT_DEVICE rather than MODE_MAIN_SIP.
                FragmentMainSip.subMode = FragmentMainSip.SUB_MODE_SIP_SELECT_DEVICE;
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_SIP_SELECT_DEVICE);
            }
        });
        ivNotConnectedTitleSetting = linearLayout.findViewById(R.id.iv_not_connected_home_title_setting);
        ivNotConnectedTitleSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                if (!senaNeoData.getActionEnabled()) {
                    return;
                }

                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_SETTINGS);
            }
        });

        return linearLayout;
    }

    @Override
    public void updateFragment() {
        SenaNeoData senaNeoData = SenaNeoData.getData();

        // Routing chain: OTA first; then, for mesh 2.0 or later or a product with mesh disabled,
        // the update notice, then the Alexa intro, else home. Example: no OTA is needed, the mesh
        // version is older and mesh is enabled, so the final else opens the update notice.
        if (senaNeoData.bluetoothDevice != null && SenaNeoData.getData().openSetDeviceName) {
            if (SenaNeoData.getData().needToShowOTA()) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_OTA_START);
            } else if (SenaNeoData.getData().isMesh20OrLater() || senaNeoData.getTypeURLSizeMeshIntercomForIndexSenaProduct().type == SenaNeoSenaProduct.TYPE_MESH_DISABLED) {
                if (SenaNeoData.getData().needToShowNotice()) {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_FW_UPDATE_NOTICE);
                } else if (SenaNeoData.getData().needToShowAlexa()) {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_ALEXA_START_INTRO);
                } else {
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_HOME);
                }
            } else {
                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_FW_UPDATE_NOTICE);
            }
        } else if ((senaNeoData.bluetoothAutoConnectStatus & SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING) == 0) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
            senaNeoData.tryToConnectToBluetoothDevice(false);
        }
    }

    @Override
    public void onResume() {
        updateFragment();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The static field still refers to this object, so newInstance hands it out again and
        // onCreateView rebinds these fields.
        linearLayout = null;
        llNotConnectedHome = null;
        tvNotConnectedHomeButton = null;
        ivNotConnectedTitleVolume = null;
        ivNotConnectedTitleSip = null;
        ivNotConnectedTitleSetting = null;
        super.onDestroy();
    }
}
