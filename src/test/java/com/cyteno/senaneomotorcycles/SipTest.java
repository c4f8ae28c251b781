/*
 * Drives the app's SIP screens under Robolectric through the IntercomTest and ConnectTest helpers.
 * Before each test, one earlier shared headset is written into the app's preferences, the
 * connection is made and the scan sheet is opened. The tests hand QR payloads to Camera.show and
 * read the app's own QR image back by decoding its pixels with ZXing. They then poll c.main and
 * c.data until the expected view or mode appears.
 */
package com.cyteno.senaneomotorcycles;

import static com.cyteno.senaneomotorcycles.ConnectTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import standin.Camera;

/**
 * Job 21 with the stand-in headset and camera: the own headset as a QR code, a buddy's QR code
 * scanned into the pairing list, and a saved headset picked when not connected.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SipTest {
    /**
     * A full payload framed by the SPM and MPS lines. The tests build other cases from it by
     * stripping that frame or by swapping its sixth line, since "\n0\n" occurs only once in it.
     */
    static final String PAL = "SPM\n3A01\nmesh1\nPal\n000195778899\n0\nMPS";
    IntercomTest t = new IntercomTest();
    /**
     * Field initializers run in order, so t already exists here; c is the same ConnectTest that t
     * connects, and c.main and c.data are the activity and data behind it.
     */
    ConnectTest c = t.c;

    @Before
    public void connect() throws Exception {
        // a headset shared from this phone before
        Application app = RuntimeEnvironment.getApplication();
        // Committed before t.connect, so the entry is already there when the app starts; the same
        // name and address come back in the main test's QR code.
        app.getSharedPreferences(app.getString(R.string.app_name) + "PreferencesNameSPM", Context.MODE_PRIVATE).edit()
                .putString("MyDeviceDeviceBDAddress00", "000195999999").putString("MyDeviceDeviceName00", "Old Helmet").commit();
        t.connect();
        // The null check must come first: before the sheet is inflated, findViewById returns null
        // and calling isShown on it would throw.
        t.tap(R.id.iv_home_menu_title_sip, () -> c.main.findViewById(R.id.bs_main_sip_scan) != null && c.main.findViewById(R.id.bs_main_sip_scan).isShown());
    }

    @After
    public void stop() throws Exception {
        t.stop();
    }

    /**
     * Copies the ImageView's bitmap into one int per pixel, with the stride equal to the width.
     * HybridBinarizer turns the pixels to black and white and QRCodeReader decodes the result.
     * QRCodeReader throws if it finds no code, which fails the calling test.
     */
    String qrCode() throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) c.main.findViewById(R.id.iv_main_sip_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void job21_ownQRCodeScannedBuddyAddedToHeadsetAndSavedHeadsetPicked() throws Exception {
        t.tap(R.id.ll_main_sip_bottom_menu_qr, () -> c.main.findViewById(R.id.iv_main_sip_qr).isShown());
        // the advertiser runs (1)
        assertEquals("SPM\n3A01\nmesh1\nNeo Headset\n000195ABCDEF\n1\nMPS", qrCode());

        t.tap(R.id.ll_main_sip_bottom_menu_scan, () -> c.main.findViewById(R.id.bs_main_sip_scan).isShown());
        assertTrue(Camera.show(c.main, PAL, BarcodeFormat.QR_CODE));
        // PAL's fourth line supplies the name that the Add screen fills in.
        waitUntil(() -> c.main.findViewById(R.id.tv_main_sip_add_save) != null);
        assertEquals("Pal", c.text(R.id.tv_main_sip_add_device_name));
        c.main.findViewById(R.id.tv_main_sip_add_save).performClick();
        // the sync writes the record's list to the headset (12), then reads it back
        waitUntil(() -> Arrays.equals(c.headset.pairedDevices[0], new byte[] { 0, 1, (byte) 0x95, 0x77, (byte) 0x88, (byte) 0x99 })
                && c.data.getActionEnabled() && c.main.findViewById(R.id.tv_main_sip_pairing_list_1) != null);
        assertEquals("Pal", c.text(R.id.tv_main_sip_pairing_list_1));
        assertEquals("Buddy", c.text(R.id.tv_main_sip_pairing_list_2));

        // not connected: 80 lists the saved headsets; one is picked, and back returns to the list
        c.headset.close();
        // Waits for the status to leave 16 after the close, before the not-connected path is
        // tapped.
        waitUntil(() -> c.data.bluetoothAutoConnectStatus != 16);
        t.tap(R.id.iv_main_sip_select_device_title_right, () -> c.main.findViewById(R.id.tv_popup_message_ok) != null);
        t.tap(R.id.tv_popup_message_ok, () -> c.main.findViewById(R.id.iv_not_connected_home_title_sip) != null);
        t.tap(R.id.iv_not_connected_home_title_sip, () -> c.main.findViewById(R.id.gv_main_sip_select_device) != null);
        GridView grid = c.main.findViewById(R.id.gv_main_sip_select_device);
        assertEquals(2, grid.getAdapter().getCount());
        // Item 1, the second of the two entries, is built through the adapter and clicked
        // directly; the asserts that follow show it is the headset saved in connect.
        grid.getAdapter().getView(1, null, grid).performClick();
        t.tap(R.id.ll_main_sip_bottom_menu_qr, () -> c.main.findViewById(R.id.iv_main_sip_qr).isShown());
        assertEquals("Old Helmet", c.text(R.id.tv_main_sip_qr_name));
        assertTrue(qrCode().contains("\nOld Helmet\n000195999999\n"));
        t.tap(R.id.iv_main_sip_select_device_title_left, () -> grid.isShown());
        // Leaving through the right title button must end in mode 57.
        t.tap(R.id.iv_main_sip_select_device_title_right, () -> c.data.getMode() == 57);
    }

    @Test
    public void leavingWhileABleBuddyIsSavedKeepsTheScreenLeftTo() throws Exception {
        // Swapping the sixth line from 0 to 1 turns PAL into the BLE variant. Save and Cancel are
        // then clicked back to back, so the Add screen is gone while the save is still pending.
        assertTrue(Camera.show(c.main, PAL.replace("\n0\n", "\n1\n"), BarcodeFormat.QR_CODE));
        waitUntil(() -> c.main.findViewById(R.id.tv_main_sip_add_save) != null && c.data.getActionEnabled());
        c.main.findViewById(R.id.tv_main_sip_add_save).performClick();
        c.main.findViewById(R.id.tv_main_sip_add_cancel).performClick();
        // the wait for a BLE buddy (4 s while connected) ends after the Add screen is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> c.data.getMode() == 76 && c.data.getActionEnabled());
    }

    @Test
    public void payloadWithoutMarkersAndOwnHeadsetAreRejected() throws Exception {
        // Has no SPM and MPS lines; the next payload is this phone's own headset.
        assertTrue(Camera.show(c.main, "3A01\nmesh1\nPal\n000195778899\n0", BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Camera.show(c.main, "SPM\n3A01\nmesh1\nNeo Headset\n000195ABCDEF\n1\nMPS", BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        // Neither payload changes the mode or adds to spmDeviceScanned.
        assertEquals(76, c.data.getMode());
        assertTrue(c.data.spmDeviceScanned.isEmpty());
        // still scanning
        assertTrue(Camera.show(c.main, PAL, BarcodeFormat.QR_CODE));
        // A valid payload still moves the mode from 76 to 77, which shows the scanner kept
        // accepting input after the rejections.
        waitUntil(() -> c.data.getMode() == 77);
    }
}
