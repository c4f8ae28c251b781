/*
 * Shows a screen for sharing and adding paired devices by QR code. It encodes the selected SPM
 * record's device as a QR bitmap, scans such codes with the camera and stores a valid scan in
 * shared data before switching mode, and lists up to three pairing-list rows. Nearly all state
 * lives in the SenaNeoData singleton and in the static fields subMode and modePrevious;
 * updateFragment rebuilds the shown panel from them, so each handler changes that state and then
 * calls it. onCreateView must run first: it binds the views, creates the scanner managers, arms
 * one decode and then calls moveToSPMPage. The lifecycle methods start and close the BLE
 * advertiser and pause the camera.
 */
package com.cyteno.senaneomotorcycles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.cyteno.neo.data.SenaNeoBluetoothDevice;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoSenaProduct;
import com.cyteno.neo.data.SenaNeoSPMDevice;
import com.cyteno.neo.data.SenaNeoSPMRecord;
import com.cyteno.neo.ui.InterfaceForActivity;
import com.cyteno.neo.ui.InterfaceForFragment;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoArrayAdapterSipDevices;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * updateFragment is this class's InterfaceForFragment method, and the bottom-menu handlers and
 * moveToSPMPage call it after changing state.
 */
public class FragmentMainSip extends Fragment implements InterfaceForFragment {
    /**
     * Root of the inflated layout; each view field below is looked up from it in onCreateView.
     */
    LinearLayout linearLayout;
    LinearLayout llContent;
    LinearLayout llSelectDevice;
    LinearLayout llQR;
    LinearLayout llScan;
    /**
     * In pairing-list mode this panel replaces llPairingList when the selected record has no
     * devices.
     */
    LinearLayout llPairingListEmptyContent;
    LinearLayout llPairingList;
    LinearLayout llPairingList1;
    LinearLayout llPairingList2;
    LinearLayout llPairingList3;
    /**
     * For these three bottom-menu buttons, "selected" marks the current sub-mode and "disabled"
     * marks it as current or blocked. updateFragment resets all three at the start of each call.
     */
    LinearLayout llBottomMenuPairingList;
    LinearLayout llBottomMenuScan;
    LinearLayout llBottomMenuQR;

    /**
     * Built lazily by updateFragment for the device grid and cleared in onDestroyView, so each new
     * view gets a new adapter.
     */
    SenaNeoArrayAdapterSipDevices arrayAdapterSipDevices;

    ImageView ivTitleLeft;
    ImageView ivTitleRight;
    ImageView ivQR;
    ImageView ivPairingList1;
    ImageView ivPairingList2;
    ImageView ivPairingList3;
    ImageView ivHelp;

    TextView tvTitle;
    TextView tvHelpContent;
    TextView tvQRName;
    TextView tvQRBdAddress;
    /**
     * Camera scanner view; resumeScan is posted to it so re-arming runs on the UI thread after
     * barcodeCallback has returned.
     */
    DecoratedBarcodeView bsScan;
    TextView tvPairingList1;
    TextView tvPairingList1Num;
    TextView tvPairingList2;
    TextView tvPairingList2Num;
    TextView tvPairingList3;
    TextView tvPairingList3Num;
    TextView tvPairingListEdit;
    GridView gvDevice;

    /**
     * Static and set only in onCreateView, so moveToSPMPage, onResume and onPause depend on
     * onCreateView having run first.
     */
    private static MainActivity activity;

    /**
     * Both are created in onCreateView. updateFragment pauses captureManager on every call and
     * resumes it only in the scan sub-mode.
     */
    private BeepManager beepManager;
    private CaptureManager captureManager;

    /**
     * Single shared instance: newInstance creates it on the first call and then returns the same
     * object.
     */
    private static FragmentMainSip fragment = null;

    /**
     * Selects the panel that updateFragment shows. SELECT_DEVICE shows the device grid; the other
     * three show llContent with the pairing list, the scanner or the QR code.
     */
    public static final int SUB_MODE_SIP_SELECT_DEVICE = 0x00;
    public static final int SUB_MODE_SIP_PAIRING_LIST = 0x01;
    public static final int SUB_MODE_SIP_SCAN = 0x02;
    public static final int SUB_MODE_SIP_QR = 0x03;

    /**
     * Static, so it outlives the view. The bottom-menu handlers set it, and updateFragment may
     * rewrite it: SELECT_DEVICE becomes SCAN when connected or when only one record exists, and
     * any mode becomes PAIRING_LIST while an intercom is paired.
     */
    public static int subMode = SUB_MODE_SIP_SELECT_DEVICE;
    /**
     * Mode the right title button returns to. When it equals MODE_SIP_SELECT_DEVICE, that button
     * uses modePreviousSelectDevice instead, and the left back arrow is shown.
     */
    public static int modePrevious = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;
    public static int modePreviousSelectDevice = SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME;

    public static boolean isFromSelectDevice = false;

    /**
     * Returns null until newInstance has been called.
     */
    public static FragmentMainSip getFragment() {
        return fragment;
    }

    public static FragmentMainSip newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainSip();
        }
        return fragment;
    }

    public static boolean isNull() {
        return (fragment == null);
    }

    /**
     * Builds seven newline-separated fields: "SPM", product code, product ID, name, BD address,
     * the BLE flag as "1" or "0", and "MPS". barcodeCallback accepts exactly this shape.
     * spmRecordIndex must be a valid index; setSPMQRCode checks this, but other callers must
     * ensure it. Returns null if encoding throws.
     */
    public Bitmap makeQRCodeBitmap() {
        SenaNeoData data = SenaNeoData.getData();
        SenaNeoSPMRecord spmRecord =  data.spmRecords.get(data.spmRecordIndex);

        // Uses the record's stored name unless auto-connect reports connected, in which case it
        // uses the connected device's name. tvQRName in updateFragment uses the same rule.
        String deviceName = spmRecord.spmDevice.deviceName;

        if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
            deviceName = data.bluetoothDevice.deviceName;
        }

        StringBuilder stringBuilder = new StringBuilder();
        String qrContent = stringBuilder.append("SPM\n")
                .append(spmRecord.spmDevice.productCode).append("\n")
                .append(spmRecord.spmDevice.productID).append("\n")
                .append(deviceName).append("\n")
                .append(spmRecord.spmDevice.deviceBDAddress).append("\n")
                .append(data.ble ? "1" : "0").append("\n")
                .append("MPS")
                .toString();

        Bitmap bitmap = null;

        try {
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> encodingHints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            // Version 6 fixes the symbol at 41 modules per side. With error correction Q, longer
            // content makes encode throw; the catch below then leaves bitmap null.
            encodingHints.put(EncodeHintType.QR_VERSION, 6);
            encodingHints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            encodingHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
            encodingHints.put(EncodeHintType.MARGIN, 3);

            // The writer scales by the largest whole multiple that fits. Here that is 41 modules
            // plus a 3-module margin on each side, which is 47 modules; 47 × 12 = 564 px, centred
            // in 580 px with 8 px of padding. The dark area therefore starts at 8 + 3 × 12 = 44 px
            // and spans 41 × 12 = 492 px.
            BitMatrix matrix = writer.encode(qrContent, BarcodeFormat.QR_CODE, 580, 580, encodingHints);
            bitmap = toBitmap(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Draws only when spmRecordIndex lies inside spmRecords. If encoding fails, ivQR keeps
     * whatever image it showed before.
     */
    public void setSPMQRCode() {
        SenaNeoData data = SenaNeoData.getData();
        if (data.spmRecordIndex > -1 && data.spmRecordIndex < data.spmRecords.size()) {
            Bitmap bitmap = makeQRCodeBitmap();

            if (bitmap != null) {
                ivQR.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Copies the matrix pixel by pixel into an RGB_565 bitmap, crops a square from the first dark
     * pixel, then draws the crop onto a white canvas that is one 5 dp frame larger in each
     * dimension. Screen density comes from the data's context.
     */
    public Bitmap toBitmap(BitMatrix matrix) {
        SenaNeoData data = SenaNeoData.getData();

        int imgWidth = matrix.getWidth();
        int imgHeight = matrix.getHeight();
        Bitmap bgBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.RGB_565);
        int startX = 0, startY = 0, endY = 0;
        // isStart stays true until the first dark pixel is seen. isFinish is set once that pixel's
        // column has been fully scanned, so later columns still get copied but no longer move
        // startX, startY or endY.
        boolean isStart = true, isFinish = false;
        // The crop size is taken from the first column that contains dark pixels.
        for (int x = 0; x < imgWidth; x++) {
            for (int y = 0; y < imgHeight; y++) {
                bgBitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                // In the first dark column, each further dark pixel moves endY down, so endY ends
                // at that column's last dark pixel. For a QR code, that pixel is in the
                // bottom-left finder pattern.
                if (matrix.get(x, y) && !isFinish) {
                    if (isStart) {
                        startX = x;
                        startY = y;
                        isStart = false;
                    } else {
                        endY = y;
                    }
                }
            }

            // Checked after the inner loop rather than inside it, so the rest of the first dark
            // column is still scanned for endY.
            if (!isStart)
                isFinish = true;
        }

        // Worked example: if dark pixels in the first dark column run from y=44 to y=535, the crop
        // is a 492-pixel square taken from (startX, 44). The quiet zone asked for by the MARGIN
        // hint is cut away here.
        int distance = endY - startY + 1;
        // The crop is a square of side distance, starting at startX and startY. If the matrix has
        // no dark pixel, all three values stay 0 and the crop is 1 px.
        Bitmap makeBitmap = Bitmap.createBitmap(bgBitmap, startX, startY, distance, distance);

        // Converts 5 dp to pixels; at a density of 2.0 this gives 10 px.
        int frame = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, data.getContext().getResources().getDisplayMetrics());

        // Same config as the source, so the frame pixels come only from the white fill drawn next.
        Bitmap resultBitmap = Bitmap.createBitmap(makeBitmap.getWidth() + frame, makeBitmap.getHeight() + frame, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        canvas.drawRect(new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), paint);
        // The destination rect starts at frame but ends at the crop's own size, so the crop is
        // scaled down by frame. With a 491 px crop and frame 15, the bitmap is 506 px wide and the
        // code fills (15,15)-(491,491). The white fill above shows through as the border, and
        // RGB_565 has no alpha to show instead.
        canvas.drawBitmap(makeBitmap, new Rect(0, 0, makeBitmap.getWidth(), makeBitmap.getHeight()), new Rect(frame, frame, makeBitmap.getWidth(), makeBitmap.getHeight()), null);

        return resultBitmap;
    }

    /**
     * Acts only when the requested state (spmAddScanBarcodeViewPause) differs from the current one
     * (spmAddScanBarcodeViewPaused), so repeated calls with the same request do nothing. Pausing
     * only pauses the capture manager. Resuming also restarts decoding and re-arms decodeSingle,
     * because each decodeSingle delivers one result.
     */
    public void setSPMAddScanBarcodeView() {
        SenaNeoData data = SenaNeoData.getData();
        if (data.spmAddScanBarcodeViewPause != data.spmAddScanBarcodeViewPaused) {
            if (data.spmAddScanBarcodeViewPause) {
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
     * Scanning again after a rejected result: the library stops decoding right after the callback
     * returns (decodeSingle), which would undo a re-arm made inside it, so the re-arm runs after.
     */
    private Runnable resumeScan = new Runnable() {
        @Override
        public void run() {
            setSPMAddScanBarcodeView();
        }
    };

    /**
     * Handles each scanned result. Every rejection path sets the pause request back to false and
     * posts resumeScan, so the camera scans again. An accepted code is stored as spmDeviceScanned,
     * and the screen switches to MODE_SIP_ADD.
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            SenaNeoData data = SenaNeoData.getData();
            // Pauses the camera first, so no further result arrives while this text is being
            // checked.
            data.spmAddScanBarcodeViewPause = true;
            setSPMAddScanBarcodeView();

            String content = result.getText();

            if (content != null) {
                // Beeps for any non-null text, including text rejected below.
                beepManager.playBeepSoundAndVibrate();

                try {
                    // Only text from makeQRCodeBitmap's format passes. For example,
                    // "SPM\nA\nB\nName\nAddr\n1\nMPS" passes this check and splits into seven
                    // fields.
                    if (!content.startsWith("SPM\n") || !content.endsWith("\nMPS")) {
                        data.spmAddScanBarcodeViewPause = false;
                        bsScan.post(resumeScan);
                        return;
                    }

                    // String.split drops trailing empty strings. A device name that contains a
                    // newline adds fields, so this check rejects it.
                    String []contentArr = content.split("\n");

                    // Fields 0 and 6 are the markers, fields 1 to 5 carry the device, and any
                    // other count is rejected.
                    if (contentArr.length != 7) {
                        data.spmAddScanBarcodeViewPause = false;
                        bsScan.post(resumeScan);
                        return;
                    }

                    //Check BD address
                    if (contentArr[4].equals(data.spmRecords.get(data.spmRecordIndex).spmDevice.deviceBDAddress)) {
                        //If current device scanned again.
                        data.spmAddScanBarcodeViewPause = false;
                        // Scanning the code of the device that is already selected is ignored, and
                        // scanning resumes.
                        bsScan.post(resumeScan);
                        return;
                    }

                    // initialize clears the previous scan before the new fields are copied. Field
                    // 5 sets ble only when it is exactly "1".
                    data.spmDeviceScanned.initialize();
                    data.spmDeviceScanned.productCode = contentArr[1];
                    data.spmDeviceScanned.productID = contentArr[2];
                    data.spmDeviceScanned.deviceName = contentArr[3];
                    data.spmDeviceScanned.deviceBDAddress = contentArr[4];
                    data.spmDeviceScanned.ble = contentArr[5].equals("1");

                    // This entry holds only the address and name, and it is saved only on the SMAI
                    // path below.
                    SenaNeoBluetoothDevice device = new SenaNeoBluetoothDevice();

                    device.setDeviceBDAddress(data.spmDeviceScanned.deviceBDAddress);
                    device.deviceName = data.spmDeviceScanned.deviceName;

                    int protocolType = data.getProductMenuTypeURLSizeForIndexSenaProduct(data.getProductIndexSelectedFromProductID(data.spmRecords.get(data.spmRecordIndex).spmDevice.productCode), getResources().getString(R.string.menu_id_protocol)).type;

                    // On the SMAI protocol the scanned device is recorded in smaiData's
                    // saved-device list; on other protocols nothing is saved here.
                    if (data.isSMAIProtocol()) {
                        // An entry saved for the scanned address is replaced by the scanned device,
                        // which is always appended at the end.
                        int index = data.smaiData.getIndexBluetoothDevicesSaved(data.spmDeviceScanned.deviceBDAddress);

                        if (index > -1) {
                            data.smaiData.bluetoothDevicesSaved.remove(index);
                        }
                        data.smaiData.bluetoothDevicesSaved.add(device);
                    }

                    ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_SIP_ADD);
                } catch (Exception e) {
                    // Any exception, for example from an out-of-range spmRecordIndex or a failed
                    // lookup, re-arms the scanner instead of leaving the camera paused.
                    data.spmAddScanBarcodeViewPause = false;
                    bsScan.post(resumeScan);
                    e.printStackTrace();
                }
            }
            else {
                // A result with no text also re-arms the scanner, without a beep.
                data.spmAddScanBarcodeViewPause = false;
                bsScan.post(resumeScan);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Resets data.ble to false and clears the pairing-list selection, then loads records from
     * storage if none are in memory, and redraws. With no records, updateFragment shows the popup
     * and switches home. Otherwise it picks a record, starts the BLE advertiser, copies the ble
     * flag into that record and redraws again.
     */
    public void moveToSPMPage() {
        SenaNeoData data = SenaNeoData.getData();
        data.ble = false;
        data.setSPMRecordPairingListSelected(-1);

        if (data.spmRecords.size() == 0) {
            data.readSPMRecords();
        }

        updateFragment();

        if (data.spmRecords.size() == 0) {

            updateFragment();
        }
        else {
            // While auto-connected, the first record is always used, overriding any earlier
            // choice. Otherwise an existing choice is kept, and only -1 (nothing chosen) is
            // replaced by 0.
            if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                data.spmRecordIndex = 0;
            }
            else if (data.spmRecordIndex == -1) {
                data.spmRecordIndex = 0;
            }

            activity.startBluetoothLeAdvertiser();
            // The record's ble flag follows data.ble, which makeQRCodeBitmap writes into the QR
            // code as field 5.
            data.spmRecords.get(data.spmRecordIndex).spmDevice.ble = data.ble;
            updateFragment();
        }
    }

    @Override
    public void updateFragment() {
        SenaNeoData data = SenaNeoData.getData();

        bsScan.setStatusText("");

        llSelectDevice.setVisibility(View.GONE);
        llContent.setVisibility(View.GONE);
        llPairingList.setVisibility(View.GONE);
        llScan.setVisibility(View.GONE);
        llQR.setVisibility(View.GONE);
        llPairingListEmptyContent.setVisibility(View.GONE);
        llBottomMenuPairingList.setSelected(false);
        llBottomMenuPairingList.setEnabled(true);
        llBottomMenuScan.setSelected(false);
        llBottomMenuScan.setEnabled(true);
        llBottomMenuQR.setSelected(false);
        llBottomMenuQR.setEnabled(true);

        // Paused on every call; only the scan branch resumes it, so leaving the scan sub-mode
        // stops the camera.
        captureManager.onPause();

        // With no records, nothing is shown here: a popup explains the situation and the activity
        // switches to the home mode.
        if (data.spmRecords.size() == 0) {
            data.showPopup(SenaNeoData.POPUP_MODE_DEVICE_SETTING_DESCRIPTION, data.getContext().getResources().getString(R.string.popup_sip_none_paired_device));
            ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_MAIN_NOT_CONNECTED_HOME);
        }
        else {
            // The back arrow appears only when this screen was entered from device selection; the
            // select-device branch below hides it again.
            if (modePrevious == SenaNeoData.MODE_SIP_SELECT_DEVICE) {
                ivTitleLeft.setVisibility(View.VISIBLE);
            }
            else {
                ivTitleLeft.setVisibility(View.INVISIBLE);
            }

            // Example: not connected, subMode SELECT_DEVICE and exactly one record. The single
            // record is chosen (index 0) and the scanner opens, skipping the device grid.
            if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                if (subMode == SUB_MODE_SIP_SELECT_DEVICE) {
                    subMode = SUB_MODE_SIP_SCAN;
                }
            }
            else if (subMode == SUB_MODE_SIP_SELECT_DEVICE && data.spmRecords.size() == 1) {
                data.spmRecordIndex = 0;
                subMode = SUB_MODE_SIP_SCAN;
            }

            if (subMode == SUB_MODE_SIP_SELECT_DEVICE) {
                llSelectDevice.setVisibility(View.VISIBLE);

                // Created once per view; onDestroyView clears it, so a new view builds a new
                // adapter.
                if (arrayAdapterSipDevices == null) {
                    arrayAdapterSipDevices = new SenaNeoArrayAdapterSipDevices(activity, R.layout.grid_series);
                }

                ivTitleLeft.setVisibility(View.INVISIBLE);

                gvDevice.setAdapter(arrayAdapterSipDevices);
                ((SenaNeoArrayAdapterSipDevices) gvDevice.getAdapter()).notifyDataSetChanged();
            }
            else {
                // spmRecordIndex must be valid here. moveToSPMPage replaces -1 with 0, and the
                // one-record case above sets 0.
                SenaNeoSPMRecord spmRecord = data.spmRecords.get(data.spmRecordIndex);

                // While an intercom is paired, the pairing list is forced, and the scan and QR
                // buttons are disabled so neither sub-mode can be opened.
                if (data.isBTIntercomPaired()) {
                    subMode = SUB_MODE_SIP_PAIRING_LIST;

                    llBottomMenuScan.setSelected(false);
                    llBottomMenuScan.setEnabled(false);
                    llBottomMenuQR.setSelected(false);
                    llBottomMenuQR.setEnabled(false);
                }

                if (subMode == SUB_MODE_SIP_PAIRING_LIST) {
                    llContent.setVisibility(View.VISIBLE);
                    llPairingList.setVisibility(View.VISIBLE);
                    llBottomMenuPairingList.setSelected(true);
                    llBottomMenuPairingList.setEnabled(false);

                    // Number of rows comes from the selected record's pairingList, capped below.
                    int qty = spmRecord.pairingList.size();

                    // When the record has no devices, the help text changes and the empty-content
                    // panel is shown instead of the list.
                    if (data.isEmptySPMRecordDevices()) {
                        tvHelpContent.setText(getContext().getResources().getString(R.string.main_sip_pairing_list_help_no_pairing_list_content));
                        llPairingListEmptyContent.setVisibility(View.VISIBLE);
                        llPairingList.setVisibility(View.GONE);
                    }
                    else {
                        tvHelpContent.setText(getContext().getResources().getString(R.string.main_sip_pairing_list_help_content));

                        llPairingListEmptyContent.setVisibility(View.GONE);
                        llPairingList.setVisibility(View.VISIBLE);

                        // Only three row views exist, so at most three entries are shown.
                        if (qty > 3) {
                            qty = 3;
                        }

                        llPairingListEmptyContent.setVisibility(View.GONE);
                        llPairingList.setVisibility(View.VISIBLE);

                        TextView[] textViewListName = {tvPairingList1, tvPairingList2, tvPairingList3};
                        TextView[] textViewListMacAddress = {tvPairingList1Num, tvPairingList2Num, tvPairingList3Num};
                        LinearLayout[] linearLayoutList = {llPairingList1, llPairingList2, llPairingList3};
                        ImageView[] imageViewList = {ivPairingList1, ivPairingList2, ivPairingList3};

                        // All rows are hidden first, so rows beyond qty stay hidden. INVISIBLE
                        // keeps their layout space.
                        for (int i = 0; i < 3; i++) {
                            linearLayoutList[i].setVisibility(View.INVISIBLE);
                        }

                        for (int i = 0; i < qty; i++) {
                            SenaNeoSPMDevice spmDevice = spmRecord.pairingList.get(i);

                            linearLayoutList[i].setVisibility(View.VISIBLE);

                            // Filled entries show the Bluetooth name. When that name is null or
                            // empty, the last four digits of the BD address are used instead and
                            // written back into spmDevice.deviceName before display.
                            if (!spmDevice.isEmpty()) {
                                String deviceName = data.getBluetoothDeviceName(spmDevice);
                                if (deviceName == null || deviceName != null && deviceName.length() < 1) {
                                    deviceName = SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress(spmDevice.deviceBDAddress);
                                }

                                spmDevice.deviceName = deviceName;
                                textViewListName[i].setText(data.getBluetoothDeviceName(spmDevice));
                                textViewListName[i].setTextColor(getContext().getResources().getColor(R.color.text_main, null));
                                textViewListMacAddress[i].setTextColor(getContext().getResources().getColor(R.color.text_point, null));

                                imageViewList[i].setVisibility(View.VISIBLE);
                            }
                            else {
                                textViewListName[i].setText(data.getContext().getResources().getString(R.string.hm_bt_intercom_pairing_empty_content));
                                textViewListName[i].setTextColor(getContext().getResources().getColor(R.color.text_sub, null));
                                textViewListMacAddress[i].setTextColor(getContext().getResources().getColor(R.color.text_sub, null));

                                imageViewList[i].setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // When connected and the product's intercom type is non-zero, the rows are
                    // rebuilt from live intercom data. This replaces the record rows drawn above
                    // whenever the check below passes.
                    if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED && data.getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type != 0) {
                        int protocolType = data.getTypeURLSizeProtocolForIndexSenaProduct().type;
                        // && binds tighter than ||, so this reads as (PROTOCOL_30 and more than
                        // two intercom pairing entries) or the SMAI protocol.
                        if (protocolType == SenaNeoSenaProduct.PROTOCOL_30 && data.atData.pairingListIntercomDevices.size() > 2 || data.isSMAIProtocol()) {
                            TextView[] textViewList = {tvPairingList1, tvPairingList2, tvPairingList3};
                            TextView[] textViewListNum = {tvPairingList1Num, tvPairingList2Num, tvPairingList3Num};
                            LinearLayout[] linearLayoutList = {llPairingList1, llPairingList2, llPairingList3};
                            ImageView[] imageViewList = {ivPairingList1, ivPairingList2, ivPairingList3};

                            for (int i = 0; i < 3; i++) {
                                linearLayoutList[i].setVisibility(View.INVISIBLE);
                            }

                            // Row count comes from the live intercom device count, capped at
                            // three.
                            int qtyConnected = data.getBluetoothIntercomDevicesCount();

                            if (qtyConnected > 3) {
                                qtyConnected = 3;
                            }

                            for (int i = 0; i < qtyConnected; i++) {
                                linearLayoutList[i].setVisibility(View.VISIBLE);

                                // An empty slot is shown greyed out, disabled and without its
                                // icon.
                                if (data.isEmptyBTPairingDevice(i)) {
                                    linearLayoutList[i].setEnabled(false);
                                    linearLayoutList[i].setSelected(false);
                                    textViewList[i].setEnabled(false);

                                    textViewList[i].setText(getContext().getResources().getString(R.string.hm_bt_intercom_pairing_empty_content));
                                    textViewList[i].setTextColor(getContext().getResources().getColor(R.color.text_sub, null));
                                    textViewListNum[i].setTextColor(getContext().getResources().getColor(R.color.text_sub, null));

                                    imageViewList[i].setVisibility(View.INVISIBLE);
                                }
                                else {
                                    // A row is selected when that slot is connected. SMAI asks
                                    // isBTIntercomPaired(i); otherwise a row is selected when
                                    // either of the two connected intercom slots points to pairing
                                    // index i.
                                    if (data.isSMAIProtocol()) {
                                        linearLayoutList[i].setSelected(data.isBTIntercomPaired(i));
                                    }
                                    else {
                                        linearLayoutList[i].setSelected((data.atData.bluetoothIntercomConnected[0].indexPairingList == i) || (data.atData.bluetoothIntercomConnected[1].indexPairingList == i));
                                    }

                                    // Without remote-control support, rows are disabled and
                                    // unselected, and the icon is set to GONE, so it takes no
                                    // space.
                                    if (!data.isSupportedRemoteControl()) {
                                        linearLayoutList[i].setEnabled(false);
                                        linearLayoutList[i].setSelected(false);
                                        textViewList[i].setEnabled(false);

                                        imageViewList[i].setVisibility(View.GONE);
                                    }
                                    else {
                                        linearLayoutList[i].setEnabled(true);
                                        textViewList[i].setEnabled(true);

                                        imageViewList[i].setVisibility(View.VISIBLE);
                                    }

                                    // Checked after the remote-control step, so rows on products
                                    // without remote control always get the point colour, and only
                                    // connected rows get white.
                                    if (linearLayoutList[i].isSelected()) {
                                        textViewListNum[i].setTextColor(getContext().getResources().getColor(R.color.normal_white, null));
                                    }
                                    else {
                                        textViewListNum[i].setTextColor(getContext().getResources().getColor(R.color.text_point, null));
                                    }

                                    textViewList[i].setTextColor(getContext().getResources().getColor(R.color.text_main, null));
                                    textViewList[i].setText(data.getBTPairingDevicesName(i));
                                }
                            }

                            // On a product that allows only one intercom connection and is already
                            // paired, only the selected row stays enabled.
                            if (data.getTypeURLSizeBluetoothIntercomForIndexSenaProduct().type == SenaNeoSenaProduct.TYPE_BLUETOOTH_INTERCOM_CONNECT_ONLY_ONE && data.isBTIntercomPaired()) {
                                llPairingList1.setEnabled(llPairingList1.isSelected());
                                tvPairingList1.setEnabled(llPairingList1.isSelected());

                                llPairingList2.setEnabled(llPairingList2.isSelected());
                                tvPairingList2.setEnabled(llPairingList2.isSelected());

                                llPairingList3.setEnabled(llPairingList3.isSelected());
                                tvPairingList3.setEnabled(llPairingList3.isSelected());
                            }

                            // Editing the pairing list is disabled while any intercom is paired.
                            tvPairingListEdit.setEnabled(!data.isBTIntercomPaired());

                            // On PROTOCOL_30 SFs products, while music plays with audio
                            // multitasking off and audio source priority 1, every filled row is
                            // disabled and its icon hidden.
                            if (protocolType == SenaNeoSenaProduct.PROTOCOL_30
                                    && data.isThisSFs()
                                    && !data.atData.isAudioMultitaskingOn()
                                    && data.getMusicPlayStatus()
                                    && !data.atData.isAudioMultitaskingSettingOn()
                                    && data.atData.getAudioSourcePriority() == 1) {
                                if (data.getMusicPlayStatus()) {
                                    if (!data.atData.isAudioMultitaskingSettingOn()) {
                                        if (data.atData.getAudioSourcePriority() == 1) {
                                            for (int i = 0; i < qtyConnected; i++) {
                                                if (!data.isEmptyBTPairingDevice(i)) {
                                                    linearLayoutList[i].setEnabled(false);
                                                    imageViewList[i].setVisibility(View.INVISIBLE);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // Live intercom data does not apply here, so the rows keep the record
                            // text but cannot be selected or tapped.
                            llPairingList1.setSelected(false);
                            llPairingList1.setEnabled(false);
                            ivPairingList1.setVisibility(View.INVISIBLE);

                            llPairingList2.setSelected(false);
                            llPairingList2.setEnabled(false);
                            ivPairingList2.setVisibility(View.INVISIBLE);

                            llPairingList3.setSelected(false);
                            llPairingList3.setEnabled(false);
                            ivPairingList3.setVisibility(View.INVISIBLE);
                        }
                    }
                    else {
                        // Not connected, or the product has no intercom, so the rows show the
                        // record entries as read-only.
                        llPairingList1.setSelected(false);
                        llPairingList1.setEnabled(false);
                        ivPairingList1.setVisibility(View.INVISIBLE);

                        llPairingList2.setSelected(false);
                        llPairingList2.setEnabled(false);
                        ivPairingList2.setVisibility(View.INVISIBLE);

                        llPairingList3.setSelected(false);
                        llPairingList3.setEnabled(false);
                        ivPairingList3.setVisibility(View.INVISIBLE);
                    }

                    // Runs last, so the global action gate overrides any enabling above. The row
                    // click handlers check the same gate.
                    if (!data.getActionEnabled()) {
                        llPairingList1.setEnabled(false);
                        llPairingList2.setEnabled(false);
                        llPairingList3.setEnabled(false);
                    }
                }
                else if (subMode == SUB_MODE_SIP_SCAN) {
                    tvHelpContent.setText(getContext().getResources().getString(R.string.main_sip_scan_help_content));

                    llContent.setVisibility(View.VISIBLE);
                    llScan.setVisibility(View.VISIBLE);
                    llBottomMenuScan.setSelected(true);
                    llBottomMenuScan.setEnabled(false);

                    // Undoes the pause at the top of this method, so the camera runs only while
                    // this panel is shown.
                    captureManager.onResume();
                }
                else if (subMode == SUB_MODE_SIP_QR){
                    tvHelpContent.setText(getContext().getResources().getString(R.string.main_sip_qr_help_content));
                    llBottomMenuQR.setSelected(true);
                    llBottomMenuQR.setEnabled(false);

                    llContent.setVisibility(View.VISIBLE);
                    llQR.setVisibility(View.VISIBLE);

                    // The name follows the same connected-or-stored rule as makeQRCodeBitmap. Only
                    // the last four digits of the address are shown.
                    if (data.bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED) {
                        tvQRName.setText(data.bluetoothDevice.deviceName);
                    }
                    else {
                        tvQRName.setText(spmRecord.spmDevice.deviceName);
                    }

                    tvQRBdAddress.setText(SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress(spmRecord.spmDevice.deviceBDAddress));

                    // The QR bitmap is regenerated on each refresh in this sub-mode.
                    setSPMQRCode();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_main_sip, container, false);
        // Stored in the static field used by moveToSPMPage, onResume, onPause and the adapter.
        activity = (MainActivity) getActivity();

        tvTitle = linearLayout.findViewById(R.id.tv_main_sip_select_device_title);

        ivTitleRight = linearLayout.findViewById(R.id.iv_main_sip_select_device_title_right);

        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves the screen to the mode stored on entry. After device selection,
                // modePrevious is MODE_SIP_SELECT_DEVICE, so the mode stored before that is used
                // instead.
                if (modePrevious == SenaNeoData.MODE_SIP_SELECT_DEVICE) {
                    ((InterfaceForActivity) getActivity()).switchMode(modePreviousSelectDevice);
                }
                else
                    ((InterfaceForActivity) getActivity()).switchMode(modePrevious);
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

        llQR = linearLayout.findViewById(R.id.ll_main_sip_qr);
        ivQR = linearLayout.findViewById(R.id.iv_main_sip_qr);
        tvQRName = linearLayout.findViewById(R.id.tv_main_sip_qr_name);
        tvQRBdAddress = linearLayout.findViewById(R.id.tv_main_sip_qr_bd);

        llScan = linearLayout.findViewById(R.id.ll_main_sip_scan);
        bsScan = linearLayout.findViewById(R.id.bs_main_sip_scan);

        llPairingListEmptyContent = linearLayout.findViewById(R.id.ll_main_sip_pairing_list_empty_content);
        llPairingList = linearLayout.findViewById(R.id.ll_main_sip_pairing_list);
        tvPairingListEdit = linearLayout.findViewById(R.id.tv_main_sip_pairing_list_edit);

        tvPairingListEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_SIP_EDIT);
            }
        });

        llPairingList1 = linearLayout.findViewById(R.id.ll_main_sip_pairing_list_1);
        tvPairingList1 = linearLayout.findViewById(R.id.tv_main_sip_pairing_list_1);
        tvPairingList1Num = linearLayout.findViewById(R.id.tv_main_sip_pairing_list_1_num);
        ivPairingList1 = linearLayout.findViewById(R.id.iv_main_sip_pairing_list_1);

        llPairingList1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SenaNeoData data = SenaNeoData.getData();
                // Taps are ignored while actions are disabled; otherwise row index 0 is passed on.
                // Rows 2 and 3 pass 1 and 2, the same indexes used for the live intercom rows in
                // updateFragment.
                if (!data.getActionEnabled()) {
                    return;
                }

                FragmentHomeMenuBluetoothIntercom.clickBluetoothIntercom(0);
            }
        });

        llPairingList2 = linearLayout.findViewById(R.id.ll_main_sip_pairing_list_2);
        tvPairingList2 = linearLayout.findViewById(R.id.tv_main_sip_pairing_list_2);
        tvPairingList2Num = linearLayout.findViewById(R.id.tv_main_sip_pairing_list_2_num);
        ivPairingList2 = linearLayout.findViewById(R.id.iv_main_sip_pairing_list_2);

        llPairingList2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }

                FragmentHomeMenuBluetoothIntercom.clickBluetoothIntercom(1);
            }
        });

        llPairingList3 = linearLayout.findViewById(R.id.ll_main_sip_pairing_list_3);
        tvPairingList3 = linearLayout.findViewById(R.id.tv_main_sip_pairing_list_3);
        tvPairingList3Num = linearLayout.findViewById(R.id.tv_main_sip_pairing_list_3_num);

        ivPairingList3 = linearLayout.findViewById(R.id.iv_main_sip_pairing_list_3);

        llPairingList3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SenaNeoData data = SenaNeoData.getData();
                if (!data.getActionEnabled()) {
                    return;
                }

                FragmentHomeMenuBluetoothIntercom.clickBluetoothIntercom(2);
            }
        });

        tvHelpContent = linearLayout.findViewById(R.id.tv_main_sip_help_content);

        llSelectDevice = linearLayout.findViewById(R.id.ll_main_sip_select_device);
        gvDevice = linearLayout.findViewById(R.id.gv_main_sip_select_device);

        ivHelp = linearLayout.findViewById(R.id.iv_main_sip_help);

        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InterfaceForActivity) getActivity()).switchMode(SenaNeoData.MODE_SIP_HELP);
            }
        });

        llBottomMenuPairingList = linearLayout.findViewById(R.id.ll_main_sip_bottom_menu_pairing_list);

        llBottomMenuPairingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each bottom-menu button only sets subMode and redraws; updateFragment may still
                // override the choice, for example forcing the pairing list while an intercom is
                // paired.
                subMode = SUB_MODE_SIP_PAIRING_LIST;
                updateFragment();
            }
        });

        llBottomMenuScan = linearLayout.findViewById(R.id.ll_main_sip_bottom_menu_scan);

        llBottomMenuScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subMode = SUB_MODE_SIP_SCAN;
                updateFragment();
            }
        });

        llBottomMenuQR = linearLayout.findViewById(R.id.ll_main_sip_bottom_menu_qr);

        llBottomMenuQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subMode = SUB_MODE_SIP_QR;
                updateFragment();
            }
        });

        // The decoder accepts QR and CODE_39 results, and any result must still pass the SPM/MPS
        // checks in barcodeCallback.
        List<BarcodeFormat> decodeFormats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);

        beepManager = new BeepManager(getActivity());
        bsScan.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(decodeFormats, null, null, 0));

        captureManager = new CaptureManager(getActivity(), bsScan);
        // Reads settings from the activity's intent and saved state. decodeSingle then delivers
        // one result to barcodeCallback, after which setSPMAddScanBarcodeView re-arms it.
        captureManager.initializeFromIntent(getActivity().getIntent(), savedInstanceState);
        captureManager.decode();

        bsScan.decodeSingle(barcodeCallback);

        // Runs last because it calls updateFragment, which uses the views and captureManager bound
        // above.
        moveToSPMPage();

        return linearLayout;
    }

    @Override
    public void onResume() {
        SenaNeoData data = SenaNeoData.getData();
        // The views are refreshed before the advertiser is started and the scanner resumed.
        // updateFragment itself pauses the scanner, and the lines below resume it only in the scan
        // sub-mode.
        updateFragment();

        // The advertiser starts only when records exist, matching moveToSPMPage, which starts it
        // only in its non-empty branch.
        if (data.spmRecords != null && data.spmRecords.size() > 0) {
            activity.startBluetoothLeAdvertiser();
        }
        // The camera resumes only in the scan sub-mode; in other sub-modes it stays paused by
        // updateFragment.
        if (subMode == SUB_MODE_SIP_SCAN)
            captureManager.onResume();

        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the advertiser and the camera whenever the fragment pauses; onResume starts them
        // again.
        super.onPause();
        activity.closeBluetoothLeAdvertiser();
        captureManager.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the capture manager. onCreateView creates a new one for each new view.
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops the root, the adapter and the title view. With the adapter null, the next view's
        // updateFragment builds a new one; the other view fields keep their old references until
        // onCreateView binds them again.
        super.onDestroyView();
        linearLayout = null;
        arrayAdapterSipDevices = null;
        tvTitle = null;
    }
}
