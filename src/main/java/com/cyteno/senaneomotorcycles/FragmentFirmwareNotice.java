/*
 * Shows a firmware notice while the headset is auto-connected, and picks its text and buttons from
 * the product data in SenaNeoData. On resume, updateFragment first checks the auto-connect status
 * and switches to modePrev if it is not connected. Otherwise it chooses between the mesh notice,
 * which has no close icon but has a button to the mesh 2.0 viewer, and the general firmware notice
 * with a close icon. It then shows the Wi-Fi device and device manager rows according to each
 * product type flag. The close icon picks its target from the current mode, the modePrev range and
 * whether the connected address matches the previously connected one.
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
import com.cyteno.neo.data.SenaNeoSenaProduct;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentFirmwareNotice extends Fragment implements InterfaceForFragment{

    LinearLayout linearLayout;
    /**
     * Mode to return to. It starts as the not-connected home and is used both when auto-connect
     * drops and when the close icon is pressed.
     */
    public static int modePrev = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;
    ImageView ivClose;
    TextView tvTitle;
    TextView tvContent;
    LinearLayout llWifiDevice;
    LinearLayout llDivider;
    LinearLayout llDeviceManager;
    TextView tvButton;

    private static FragmentFirmwareNotice fragment;

    public static FragmentFirmwareNotice getFragment(){
        return fragment;
    }

    public static FragmentFirmwareNotice newInstance(){
        if(fragment == null)fragment = new FragmentFirmwareNotice();
        return fragment;
    }

    public static boolean isNull(){
        if(fragment == null)return true;
        else return false;
    }

    @Override
    public void updateFragment(){
        final SenaNeoData senaNeoData = SenaNeoData.getData();

        try{
            if(senaNeoData.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                // The mesh notice appears only when the device is not Mesh 2.0 or later and its
                // mesh type is not TYPE_MESH_DISABLED. In that case the close icon is hidden and
                // the button is the way forward.
                if (!senaNeoData.isMesh20OrLater() && SenaNeoData.getData().getTypeURLSizeMeshIntercomForIndexSenaProduct().type != SenaNeoSenaProduct.TYPE_MESH_DISABLED) {
                    ivClose.setVisibility(View.INVISIBLE);
                    tvContent.setText(getContext().getResources().getString(R.string.mesh10_notice_content));
                    tvButton.setVisibility(View.VISIBLE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                    tvContent.setText(getContext().getResources().getString(R.string.firmware_notice_content));
                    tvButton.setVisibility(View.GONE);
                }

                boolean showWifiDevice = false;
                boolean showDeviceManager = false;

                // Each row is shown only when the matching product type equals 1.
                if (SenaNeoData.getData().getTypeURLSizeWAForIndexSenaProduct().type == 1) showWifiDevice = true;
                if (SenaNeoData.getData().getTypeURLSizeManagerForIndexSenaProduct().type == 1) showDeviceManager = true;

                // The divider separates the two rows, so it is visible only when both are shown.
                // With only the Wi-Fi row, the divider is GONE.
                int divider = View.GONE;
                if (showWifiDevice && showDeviceManager) {
                    divider = View.VISIBLE;
                }
                llDivider.setVisibility(divider);

                if (showWifiDevice) {
                    llWifiDevice.setVisibility(View.VISIBLE);
                } else {
                    llWifiDevice.setVisibility(View.GONE);
                }

                if (showDeviceManager) {
                    llDeviceManager.setVisibility(View.VISIBLE);
                } else {
                    llDeviceManager.setVisibility(View.GONE);
                }


            }
            else {
                ((InterfaceForActivity)getActivity()).switchMode(modePrev);
            }
        }
        catch (Exception e){}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState){
        linearLayout = (LinearLayout)inflater.inflate(R.layout.fragment_firmware_notice, parent, false);

        ivClose = linearLayout.findViewById(R.id.iv_firmware_notice_close);
        ivClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                final SenaNeoData senaNeoData = SenaNeoData.getData();

                // A close during MODE_OTA_START goes to the set-device-name-finished mode rather
                // than to modePrev.
                if(senaNeoData.getMode() == SenaNeoData.MODE_OTA_START){
                    ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_SET_DEVICE_NAME_FINISHED);
                }
                else if(SenaNeoData.MODE_MAIN_INTERCOM_MESH <= modePrev && modePrev <= SenaNeoData.MODE_MAIN_LED){
                    // 연결된 장치의 주소가 이전에 연결된 장치와 같지 않으면 modePrev로 돌아가지 않는다.
                    if(!senaNeoData.bluetoothDevice.deviceBDAddress.equals(senaNeoData.preConnectedDeviceBDAddress)){
                        ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
                    }else{
                        ((InterfaceForActivity)getActivity()).switchMode(modePrev);
                    }
                }
                else{
                    ((InterfaceForActivity)getActivity()).switchMode(modePrev);
                }
            }
        });

        tvTitle = linearLayout.findViewById(R.id.tv_firmware_notice_title);
        tvContent = linearLayout.findViewById(R.id.tv_firmware_notice_content);

        llWifiDevice = linearLayout.findViewById(R.id.ll_firmware_notice_wifi_device);
        // The Wi-Fi device row opens the firmware update help screen.
        llWifiDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_FW_UPDATE_NOTICE_HELP);
            }
        });

        llDivider = linearLayout.findViewById(R.id.ll_firmware_notice_content_divider);

        llDeviceManager = linearLayout.findViewById(R.id.ll_firmware_notice_device_manager);

        tvButton = linearLayout.findViewById(R.id.tv_firmware_notice_button);
        // The button, visible only with the mesh notice, opens the mesh 2.0 viewer.
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((InterfaceForActivity)getActivity()).switchMode(SenaNeoData.MODE_VIEWER_ABOUT_MESH20);


            }
        });


        return  linearLayout;
    }

    @Override
    public void onResume() {
        // Re-evaluates the connection and product flags each time the screen resumes.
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
