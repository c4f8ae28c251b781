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
 * Notice shown while bluetoothAutoConnectStatus is 16. In any other status, updateFragment
 * switches back to modePrev.
 */
public class FragmentFirmwareNotice extends Fragment implements InterfaceForFragment{

    LinearLayout linearLayout;
    /**
     * Starts at 57 and is kept across instances because it is static. The close icon and the
     * fallback path both return here.
     */
    public static int modePrev = 57;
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

        // Any exception is dropped and the screen stays as it was. This covers calls made before
        // the views exist or after the fragment has left its activity.
        try{
            if(senaNeoData.bluetoothAutoConnectStatus == 16) {
                // For devices that are not Mesh 2.0 or later and whose mesh intercom type is
                // non-zero, the close icon is hidden and the button to mode 28 is shown instead.
                if (!senaNeoData.isMesh20OrLater() && SenaNeoData.getData().getTypeURLSizeMeshIntercomForIndexSenaProduct().type != 0) {
                    ivClose.setVisibility(View.INVISIBLE);
                    tvContent.setText(getContext().getResources().getString(R.string.mesh10_notice_content));
                    tvButton.setVisibility(View.VISIBLE);
                } else {
                    ivClose.setVisibility(View.VISIBLE);
                    tvContent.setText(getContext().getResources().getString(R.string.firmware_notice_content));
                    tvButton.setVisibility(View.GONE);
                }

                boolean status1 = false;
                boolean status2 = false;

                // A row is shown only when its product type is exactly 1.
                if (SenaNeoData.getData().getTypeURLSizeWAForIndexSenaProduct().type == 1) status1 = true;
                if (SenaNeoData.getData().getTypeURLSizeManagerForIndexSenaProduct().type == 1) status2 = true;

                // The divider appears only when both rows are visible, so it never sits alone.
                int divider = View.GONE;
                if (status1 && status2) {
                    divider = View.VISIBLE;
                }
                llDivider.setVisibility(divider);

                if (status1) {
                    llWifiDevice.setVisibility(View.VISIBLE);
                } else {
                    llWifiDevice.setVisibility(View.GONE);
                }

                if (status2) {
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

                // Mode 48 always closes to mode 8, whatever modePrev holds.
                if(senaNeoData.getMode() == 48){
                    ((InterfaceForActivity)getActivity()).switchMode(8);
                }
                else if(59 <= modePrev && modePrev <= 64){
                    // 연결된 장치의 주소가 이전에 연결된 장치와 같지 않으면 modePrev로 돌아가지 않는다.
                    if(!senaNeoData.bluetoothDevice.deviceBDAddress.equals(senaNeoData.preConnectedDeviceBDAddress)){
                        ((InterfaceForActivity)getActivity()).switchMode(57);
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
        llWifiDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(47);
            }
        });

        llDivider = linearLayout.findViewById(R.id.ll_firmware_notice_content_divider);

        llDeviceManager = linearLayout.findViewById(R.id.ll_firmware_notice_device_manager);

        tvButton = linearLayout.findViewById(R.id.tv_firmware_notice_button);
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((InterfaceForActivity)getActivity()).switchMode(28);


            }
        });


        return  linearLayout;
    }

    @Override
    public void onResume() {
        // The notice is refreshed before super.onResume(), so the content matches the current
        // connection on return.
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
