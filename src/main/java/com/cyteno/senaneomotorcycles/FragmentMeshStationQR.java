/*
 * Shows a camera scanner that decodes QR and Code 39 barcodes. When it reads a 12-character code
 * with the expected six-character prefix, it stores the code as the scanned mesh station's device
 * address and asks the host activity to switch to the mesh-station add mode. Scanning is one-shot.
 * onCreateView arms a single decode, barcodeCallback pauses scanning through the pause/paused
 * flags in SenaNeoData and setSPMAddScanBarcodeView, and a rejected code re-arms scanning by
 * posting resumeScan. The CaptureManager built in onCreateView must exist before updateFragment or
 * the lifecycle methods use it.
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

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;

import java.util.Arrays;
import java.util.List;

public class FragmentMeshStationQR extends Fragment implements InterfaceForFragment {
    /**
     * Single shared instance: newInstance creates it on first call, then getFragment and
     * newInstance return it and isNull reports whether it exists yet.
     */
    private static FragmentMeshStationQR fragment;
    /**
     * Set in onCreateView by casting the host activity, so attaching this fragment to any activity
     * other than MainActivity throws there.
     */
    private static MainActivity activity;

    LinearLayout linearLayout;
    TextView tvTitle;
    ImageView ivTitleRight;
    ImageView ivTitleLeft;
    LinearLayout llContent;
    LinearLayout llScan;
    DecoratedBarcodeView bsScan;
    LinearLayout llBottomMenuScan;

    private CaptureManager captureManager;
    private BeepManager beepManager;

    public static int modePrevious = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;
    public static int modePreviousSelectDevice = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;
    public final static int SUB_MODE_SIP_SELECT_DEVICE = 0;
    public final static int SUB_MODE_SIP_PAIRING_LIST = 1;
    public final static int SUB_MODE_SIP_SCAN = 2;
    public final static int SUB_MODE_SIP_QR = 3;
    public static int subMode;
    public static boolean isFromSelectDevice;


    public FragmentMeshStationQR() {
    }

    public static FragmentMeshStationQR getFragment() {
        return fragment;
    }

    public static FragmentMeshStationQR newInstance() {
        if(fragment == null) {
            fragment = new FragmentMeshStationQR();
        }
        return fragment;
    }

    public static boolean isNull() {
        return fragment == null;
    }

    /**
     * Acts only when the requested state (spmAddScanBarcodeViewPause) differs from the recorded
     * one (spmAddScanBarcodeViewPaused), so repeated calls with the same request do nothing.
     * Pausing stops the capture manager, while resuming restarts it and arms a new single decode
     * with barcodeCallback. Both flags live in the shared SenaNeoData, and captureManager and
     * bsScan must already be set by onCreateView.
     */
    public void setSPMAddScanBarcodeView() {
        SenaNeoData data = SenaNeoData.getData();
        if(data.spmAddScanBarcodeViewPause != data.spmAddScanBarcodeViewPaused) {
            if(data.spmAddScanBarcodeViewPause) {
                captureManager.onPause();
                data.spmAddScanBarcodeViewPaused = true;
            } else {
                captureManager.onResume();
                captureManager.decode();
                bsScan.decodeSingle(barcodeCallback);
                data.spmAddScanBarcodeViewPaused = false;
            }
        }
    }

    /**
     * Scanning again after a result: the library stops decoding right after this callback returns
     * (decodeSingle), which would undo a re-arm made inside it, so the re-arm runs after that.
     */
    private Runnable resumeScan = new Runnable() {
        @Override
        public void run() {
            setSPMAddScanBarcodeView();
        }
    };

    /**
     * Called once per armed decode. It pauses scanning first and then either accepts the code or
     * clears the pause request and posts resumeScan so the scanner restarts.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult result) {

            SenaNeoData data = SenaNeoData.getData();

            // Pause scanning while the result is handled
            data.spmAddScanBarcodeViewPause = true;
            setSPMAddScanBarcodeView();

            String barcode = result.getText();
            // No text means nothing to check, so the pause request is lifted and scanning re-arms
            // after this callback returns.
            if(barcode == null) {
                data.spmAddScanBarcodeViewPause = false;
                bsScan.post(resumeScan);
                return;
            }
            // The beep plays for any non-null text, before the format check, so rejected codes
            // beep too.
            beepManager.playBeepSoundAndVibrate();
            // Parse barcode
            try {
                // Check barcode
                if(barcode.length() == 12 && barcode.substring(0, 6).equals("000195")) {
                    // Reached only for a 12-character text whose first six characters are
                    // "000195". An 11-character code, or one with another prefix, goes to the else
                    // branch. The scanned station record is reset before the new address is
                    // stored.
                    data.meshStationScanned.initialize();
                    // The whole 12-character text, prefix included, becomes the address. Scanning
                    // stays paused here because the mode switch takes over the screen.
                    data.meshStationScanned.deviceBDAddress = barcode;
                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_INTERCOM_MESH_STATION_ADD);
                } else {
                    // A code in the wrong format leaves the pause recorded but lifts the request,
                    // so the posted resumeScan sees a difference and restarts decoding.
                    data.spmAddScanBarcodeViewPause = false;
                    bsScan.post(resumeScan);
                    return;
                }

            }
            catch (Exception e) {
                // Any exception while accepting, such as a failed cast of the host activity,
                // re-arms scanning the same way a rejected code does.
                data.spmAddScanBarcodeViewPause = false;
                bsScan.post(resumeScan);
                e.printStackTrace();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Resets the screen to the scan view and resumes the camera. The scan tab is both selected and
     * disabled, so tapping it while it is shown does nothing.
     */
    @Override
    public void updateFragment() {
        bsScan.setStatusText("");
        ivTitleLeft.setVisibility(View.INVISIBLE);

        llContent.setVisibility(LinearLayout.VISIBLE);
        llScan.setVisibility(View.VISIBLE);
        llBottomMenuScan.setSelected(true);
        llBottomMenuScan.setEnabled(false);
        captureManager.onResume();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_mesh_station_qr, container, false);
        activity = (MainActivity) getActivity();

        tvTitle = linearLayout.findViewById(R.id.tv_main_sip_select_device_title);

        ivTitleRight = linearLayout.findViewById(R.id.iv_main_sip_select_device_title_right);
        // The right title button leaves the scanner for the mesh-station main mode.
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_INTERCOM_MESH_STATION);
            }
        });

        ivTitleLeft = linearLayout.findViewById(R.id.iv_main_sip_select_device_title_left);
        ivTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        llContent = linearLayout.findViewById(R.id.ll_main_sip_content);

        llScan = linearLayout.findViewById(R.id.ll_main_sip_scan);
        bsScan = linearLayout.findViewById(R.id.bs_main_sip_scan);

        llBottomMenuScan = linearLayout.findViewById(R.id.ll_main_sip_bottom_menu_scan);
        llBottomMenuScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // subMode is recorded before the view is reset to the scan layout.
                subMode = SUB_MODE_SIP_SCAN;
                updateFragment();
            }
        });

        // Only QR and Code 39 are decoded. The factory is set on the inner barcode view before the
        // CaptureManager wraps it.
        List<BarcodeFormat> barcodeFormats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        beepManager = new BeepManager(getActivity());

        bsScan.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(barcodeFormats, null, null, 0));
        captureManager = new CaptureManager(getActivity(), bsScan);
        // Reads the host activity's intent and any saved state into the capture manager.
        captureManager.initializeFromIntent(getActivity().getIntent(), savedInstanceState);

        // Arms the first one-shot decode. Later decodes are armed only by
        // setSPMAddScanBarcodeView.
        captureManager.decode();
        bsScan.decodeSingle(barcodeCallback);

        return linearLayout;
    }

    @Override
    public void onResume() {
        updateFragment();
        captureManager.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is paused after the fragment's own pause and resumed in onResume through
        // updateFragment.
        captureManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the root and title references are cleared. The other view fields keep their old
        // values until the next onCreateView replaces them.
        linearLayout = null;
        tvTitle = null;
    }
}
