/*
 * Takes the app from launch() through the first-run pages and checks the mode after each step: 2
 * for permissions, 3 for the terms dialog, 4 for the terms viewer, 12 for the profile page and 57
 * for the not-connected home. start() grants PERMISSIONS only when asked and keeps the controller
 * so tearDown can destroy it. tap presses a button of the newest AlertDialog and runs the looper
 * for 1000 ms. cutShort serves one truncated HTTP response to test a catalogue download that
 * breaks off.
 */
package com.cyteno.senaneomotorcycles;

import static com.cyteno.senaneomotorcycles.StartApp.idle;
import static com.cyteno.senaneomotorcycles.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Jobs 1-4: start, permissions, terms, profile; from the launcher through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * Shared with ATHeadsetTest, which grants the same two permissions before launching.
     */
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
    ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /**
     * Without the grant the app opens on the permission page, mode 2.
     */
    SenaNeoData start(boolean granted) throws Exception {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        main = launch();
        return SenaNeoData.getData();
    }

    void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(1000);
    }

    String loaded() {
        return shadowOf((WebView) main.get().findViewById(R.id.wv_main_viewer)).getLastLoadedUrl();
    }

    @Test
    public void startReadsCatalogueFromAssetsThenWeb() throws Exception {
        SenaNeoData data = start(false);
        assertEquals(2, data.getVersionXML()); // assets say 1, the web server's copy 2
        assertFalse(data.senaProducts.isEmpty());
        // The data holds the MainActivity as its context, not the application.
        assertEquals(main.get(), data.getContext());
    }

    /** A web server that sends the first bytes of a file, then drops the connection. */
    static String cutShort(byte[] file, int sent) throws IOException {
        // Port 0 lets the system pick a free port, which goes into the returned URL.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            // The server socket closes with the try, so exactly one connection is accepted.
            try (ServerSocket listening = server; Socket socket = listening.accept(); OutputStream out = socket.getOutputStream()) {
                socket.getInputStream().read(new byte[4096]);
                // The chunk header announces the whole file length in hex, for example 3e8 for
                // 1000 bytes, but only `sent` bytes follow before the socket closes. The reader
                // therefore meets an early end of stream; I/O errors are ignored so the thread
                // just ends.
                out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(file.length) + "\r\n").getBytes());
                out.write(file, 0, sent);
            } catch (IOException e) {
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    @Test
    public void catalogueRefreshCutShortIsReadWholeNextTime() throws Exception {
        start(false);
        // the web refresh as the intro runs it, on data that has not read this catalogue yet
        SenaNeoData data = new SenaNeoData(main.get());
        String name = main.get().getString(R.string.xml_file_name_language);
        byte[] catalogue = Files.readAllBytes(Paths.get("stubs/web", name));
        // A cut-short download returns 0 and leaves the catalogue unread, so the full download
        // right after still parses it and returns 1.
        assertEquals(0, data.readXML(2, cutShort(catalogue, catalogue.length / 2) + name, name));
        assertEquals(1, data.readXML(2, main.get().getString(R.string.xml_file_uri) + name, name));
        assertEquals(2, data.getVersionXML());
        assertEquals(2, data.senaProducts.size());
    }

    @Test
    public void permissionPageGoesOnWhenGranted() throws Exception {
        SenaNeoData data = start(false);
        assertEquals(2, data.getMode());
        main.get().findViewById(R.id.tv_ok).performClick();
        String[] asked = shadowOf(main.get()).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(PERMISSIONS)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The zeros in the results equal PackageManager.PERMISSION_GRANTED, so every permission
        // asked for counts as granted.
        main.get().onRequestPermissionsResult(SenaNeoData.ACTIVITY_REQUEST_ASK_PERMISSIONS, asked, new int[asked.length]);
        idle(1000);
        assertEquals(3, data.getMode());
    }

    @Test
    public void termsAgreedAndSaved() throws Exception {
        SenaNeoData data = start(true);
        assertEquals(3, data.getMode());
        // The neutral button opens the terms in the viewer; back returns to the dialog, whose
        // positive button agrees.
        tap(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(4, data.getMode());
        assertEquals(data.tuUrl, loaded());
        main.get().onBackPressed();
        idle(1000);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(data.getAgreed());
        // Destroying and launching again shows that the agreement was saved, since the app goes
        // straight to 57.
        tearDown();
        assertEquals(57, start(true).getMode());
    }

    @Test
    public void profilePageFollowsThenNotConnectedHome() throws Exception {
        SenaNeoData data = start(true);
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(12, data.getMode());
        assertEquals(data.profileUrl, loaded());
        assertEquals(main.get().getString(R.string.main_setting_mailing_list_title), ((TextView) main.get().findViewById(R.id.tv_main_viewer_title)).getText().toString());
        // The title's right icon closes the profile page.
        main.get().findViewById(R.id.iv_main_viewer_title_right).performClick();
        idle(1000);
        assertEquals(57, data.getMode());
        assertTrue(main.get().findViewById(R.id.tv_not_connected_home_button).isShown());
    }
}
