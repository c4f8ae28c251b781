/*
 * Runs the firmware install screen. onCreateView keeps the screen on, hands a PowerManager to
 * smaiData and starts the download thread. updateFragment either shows progress or, once
 * smaiData.otaSucceeded is set, moves on: it finishes, or starts the next download with otaIndex
 * advanced. The wake lock is turned off while the fragment is resumed and turned on when it
 * pauses.
 */
package com.cyteno.senaneomotorcycles;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

public class FragmentOTAInstall extends Fragment implements InterfaceForFragment {

    private static FragmentOTAInstall fragment;

    LinearLayout linearLayout;

    ProgressBar pbMain;
    ProgressBar pbSub;

    TextView tvProgress;
    TextView tvStep;

    public FragmentOTAInstall() {
        // Required empty public constructor
    }

    public static FragmentOTAInstall getFragment() {
        return fragment;
    }

    public static FragmentOTAInstall newInstance() {
        if(fragment == null) {
            fragment = new FragmentOTAInstall();
        }
        return fragment;
    }

    @Override
    public void updateFragment() {
        // Any exception, such as a null device address or views not yet created, is ignored and
        // leaves the screen unchanged.
        try {
            SenaNeoData data = SenaNeoData.getData();
            if(data.smaiData.otaSucceeded) {
                // While not connected, a succeeded update waits here with nothing changed until a
                // later call finds the connection back.
                if(data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                    // A connection to a different device than the one being updated also ends the
                    // flow with the finished mode.
                    if(data.otaConnectedDeviceBDAddress.equals(data.bluetoothDevice.deviceBDAddress)) {
                        // A null or empty otaUrlList ends the update. Otherwise the success flag
                        // is cleared and otaIndex advanced before the next download thread starts,
                        // so later calls show progress instead of re-entering this branch.
                        if(data.otaUrlList == null || data.otaUrlList.isEmpty() || data.otaUrlList.size() <= 0) {
                            ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_OTA_FINISHED);

                        } else{
                            data.smaiData.otaSucceeded = false;
                            data.otaIndex ++;

                            data.smaiData.startThreadDownload();
                        }

                    } else {
                        ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_OTA_FINISHED);
                    }
                }

            } else {
                // otaProgress is used directly as a percentage, so a value of 42 fills the bar to
                // 42 and shows "42%".
                pbMain.setProgress(data.smaiData.otaProgress);
                tvProgress.setText(data.smaiData.otaProgress + "%");

                // The step counter appears only when more than one image is involved. For example,
                // otaIndex 2 with otaSize 3 shows "2/3", while otaSize 1 hides it.
                if(data.otaSize > 1) {
                    tvStep.setVisibility(View.VISIBLE);
                    String text = data.otaIndex + "/" + data.otaSize;
                    tvStep.setText(text);
                } else {
                    tvStep.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        SenaNeoData data = SenaNeoData.getData();
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_ota_install, container, false);

        pbMain = linearLayout.findViewById(R.id.pb_ota_install_progress);
        pbSub = linearLayout.findViewById(R.id.pb_ota_install_progress_sub);

        tvProgress = linearLayout.findViewById(R.id.tv_ota_install_progress);

        tvStep = linearLayout.findViewById(R.id.tv_ota_install_step);

        (getActivity()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The PowerManager is stored before the download thread starts, so smaiData has it when
        // handling the wake lock.
        data.smaiData.powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);

        // A download thread starts every time the view is created.
        data.smaiData.startThreadDownload();

        return linearLayout;
    }

    @Override
    public void onResume() {
        updateFragment();
        SenaNeoData data = SenaNeoData.getData();
        // The wake lock is released while this screen is visible and the window flag keeps the
        // screen on.
        data.smaiData.turnOffWakeLock();
        super.onResume();
    }

    @Override
    public void onPause() {
        SenaNeoData data = SenaNeoData.getData();
        // The wake lock is taken when the fragment pauses, while the download may still be
        // running.
        data.smaiData.turnOnWakeLock();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        linearLayout = null;
    }

}
