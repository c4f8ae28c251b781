/*
 * Tests the Wi-Fi accessory screens of MainActivity against an Accessory server on 127.0.0.1. The
 * tests set the server's public fields to force a failure or take it offline, and read them to
 * check what the app sent. setUp starts and resets the server, clears SenaNeoData, builds the
 * activity and switches to mode 81 to reach the FragmentMainWifiAccessory under test. The packet
 * work tracked in threadWAPacket runs while real time passes, so the helpers pump the main looper
 * in 100 ms steps. tearDown waits for that work to finish before destroying the activity.
 */
package com.cyteno.senaneomotorcycles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Accessory;

/** Job 22 from Settings → Wi-Fi accessory, against the stand-in accessory. */
@RunWith(RobolectricTestRunner.class)
public class WifiAccessoryTest {
    Accessory accessory;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /**
     * Looked up only after switchMode and one idle, so the switch's posted work has already run.
     */
    FragmentMainWifiAccessory wa;

    @Before
    public void setUp() throws Exception {
        accessory = Accessory.start();
        accessory.reset();
        // SenaNeoData is reached through the static getData and so outlives any one activity;
        // setNull runs before the activity is built.
        SenaNeoData.setNull();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.switchMode(81);
        idle();
        wa = FragmentMainWifiAccessory.getFragment();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is destroyed only once no packet work is left running.
        waitFor(() -> wa.threadWAPacket == null);
        controller.pause().stop().destroy();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 20 ms of real time and advances the main looper by 100 ms, so both
        // worker threads and delayed main-thread work move forward. An app wait of 30 s takes 300
        // rounds, about 6 s of real time, well inside the 60 s (60_000_000_000 ns) deadline. Once
        // the deadline passes, the final assert fails.
        for (long end = System.nanoTime() + 60_000_000_000L; !condition.getAsBoolean() && System.nanoTime() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void click(int id) {
        idle();
        // performClick returns true only when a click listener is set, so a view with no listener
        // fails here. The idles on either side let the click's posted work run.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    SenaNeoData data() {
        return SenaNeoData.getData();
    }

    void connect() throws InterruptedException {
        click(R.id.tv_wa_start_btn);
        waitForConnect();
    }

    /** Found and all its queries answered (106-109 and 124). */
    void waitForConnect() throws InterruptedException {
        // Requires mode CONNECT, no packet work still running, exactly one discovered accessory
        // with its headset version filled in, and actions enabled again.
        waitFor(() -> wa.waMode == FragmentMainWifiAccessory.WA_MODE_CONNECT && wa.threadWAPacket == null
                && data().waWifiModes.size() == 1 && data().waWifiModes.get(0).hsVersionCurrent != null && data().getActionEnabled());
        idle();
    }

    @Test
    public void discoveredAccessoryShowsVersionsNameAndLanguage() throws Exception {
        connect();
        // The accessory is found at the server's loopback address.
        assertEquals("127.0.0.1", data().waWifiModes.get(0).ipAddress);
        assertEquals("Cradle-7F21", text(R.id.tv_wa_connect_name));
        assertEquals("v1.0", text(R.id.tv_wa_connect_wa_version));
        assertEquals("Mesh Headset", text(R.id.tv_wa_connect_hs_name));
        assertEquals("v1.0", text(R.id.tv_wa_connect_hs_version));
        assertEquals("English", text(R.id.tv_wa_connect_language));
    }

    @Test
    public void renameLanguageAndAutoUpdateReachTheAccessory() throws Exception {
        connect();
        click(R.id.iv_wa_connect_setting);
        click(R.id.ll_wa_setting_device_name);
        ((EditText) activity.findViewById(R.id.et_popup_wa_edit)).setText("Garage");
        click(R.id.tv_popup_wa_edit_ok);
        // Passes only once the server has stored the new name and the settings row shows it.
        waitFor(() -> "Garage".equals(accessory.name) && text(R.id.tv_wa_setting_device_name).equals("Garage"));

        click(R.id.ll_wa_setting_voice_prompt);
        RecyclerView list = activity.findViewById(R.id.rv_device_setting_radio_button_content);
        // Creates a row holder of view type 0 and binds it to position 1 without laying out the
        // list, then clicks that row; the later asserts show position 1 is French and waLanguage
        // 1.
        RecyclerView.ViewHolder french = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(french, 1);
        assertTrue(french.itemView.findViewById(R.id.ll_row_device_setting_radio).performClick());
        waitFor(() -> "fr".equals(accessory.language) && data().waLanguage == 1 && data().getActionEnabled());
        click(R.id.iv_device_setting_radio_button_back);
        assertEquals("French", text(R.id.tv_wa_setting_voice_prompt_content));

        click(R.id.iv_wa_setting_auto_firmware_update_button);
        // Toggling from the default turns auto update off on the server, and the row is no longer
        // selected.
        waitFor(() -> !accessory.autoUpdate && data().getActionEnabled());
        assertFalse(activity.findViewById(R.id.ll_wa_setting_auto_firmware_update).isSelected());
    }

    @Test
    public void apModeListsNetworksAndJoinsOneWithPassword() throws Exception {
        // The phone has joined the accessory's own hotspot.
        Context context = activity.getApplicationContext();
        // The shadows report a connected Wi-Fi network whose SSID matches the accessory's name.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("Cradle-7F21");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        wa.moveToWAHelp();
        click(R.id.tv_wa_help_btn);
        // The help button is clicked twice before the flow reaches APMODE_CONNECT_COMPLETE.
        click(R.id.tv_wa_help_btn);
        waitFor(() -> wa.waMode == FragmentMainWifiAccessory.WA_MODE_APMODE_CONNECT_COMPLETE);
        click(R.id.tv_ap_connect_complete_button);
        // The server reports two networks, and HomeNet comes first with its bitrate text.
        waitFor(() -> data().scannedAPs.size() == 2 && data().getActionEnabled());
        assertEquals("HomeNet", data().scannedAPs.get(0).ssid);
        assertEquals("54 Mb/s", data().scannedAPs.get(0).bitrates);

        ListView networks = activity.findViewById(R.id.lv_ap_scan);
        // The first network row, clicked directly, opens the password popup that the next line
        // fills in.
        assertTrue(networks.getAdapter().getView(0, null, networks).performClick());
        idle();
        ((EditText) activity.findViewById(R.id.et_popup_wa_edit)).setText("secret123");
        click(R.id.tv_popup_wa_edit_ok);
        waitFor(() -> wa.waMode == FragmentMainWifiAccessory.WA_MODE_APMODE_SETTINGS && data().getActionEnabled());
        assertEquals("HomeNet", accessory.joinedNetwork);
        click(R.id.tv_ap_setting_button);
        assertEquals("HomeNet", text(R.id.tv_ap_network_connect_complete_network));
    }

    @Test
    public void headsetAndCradleUpdatesRunWithProgressToCompletion() throws Exception {
        connect();
        click(R.id.tv_wa_connect_hs_update);
        click(R.id.tv_wa_firmware_update_button);
        // Waits for waUpdateStatus 2 with some step progress while the fragment is in UPDATING.
        waitFor(() -> data().waUpdateStatus == 2 && data().waUpdateStepProgress > 0 && wa.waMode == FragmentMainWifiAccessory.WA_MODE_WIFIMODE_UPDATING);
        waitFor(() -> wa.waMode == FragmentMainWifiAccessory.WA_MODE_WIFIMODE_NOTIFICATION_UPDATED);
        idle();
        assertEquals("Mesh Headset", text(R.id.tv_wa_update_complete_device_name));
        // The server now reports headset version 1.1, up from the 1.0 shown after discovery.
        assertEquals("1.1", accessory.hsVersionCurrent);

        click(R.id.tv_wa_update_complete_button);
        waitForConnect();
        click(R.id.tv_wa_connect_wa_update);
        click(R.id.tv_wa_firmware_update_button);
        // The cradle update is watched at waUpdateStatus 3, step 1.
        waitFor(() -> data().waUpdateStatus == 3 && data().waUpdateStepCurrent == 1);
        // Last step done: the app waits 30 s for the accessory to restart, then finds it again.
        waitFor(() -> wa.waMode == FragmentMainWifiAccessory.WA_MODE_WIFIMODE_NOTIFICATION_UPDATED);
        idle();
        assertEquals("Cradle-7F21", text(R.id.tv_wa_update_complete_device_name));
        assertEquals("1.1", accessory.waVersionCurrent);
    }

    @Test
    public void failedUpdateShowsFailureAndRetryWorks() throws Exception {
        // The server fails only the next headset update, so the version stays 1.0 until the retry
        // moves it to 1.1.
        accessory.failNextHeadsetUpdate = true;
        connect();
        click(R.id.tv_wa_connect_hs_update);
        click(R.id.tv_wa_firmware_update_button);
        waitFor(() -> wa.waMode == FragmentMainWifiAccessory.WA_MODE_UPDATE_FAILED);
        assertEquals("1.0", accessory.hsVersionCurrent);
        click(R.id.tv_wa_update_failed_update_button);
        waitFor(() -> wa.waMode == FragmentMainWifiAccessory.WA_MODE_WIFIMODE_NOTIFICATION_UPDATED);
        assertEquals("1.1", accessory.hsVersionCurrent);

        // a configuration change builds the activity anew from its first page (permissions here)
        controller.recreate();
        idle();
        // After recreate, mode 2 shows the activity started again from its first page.
        assertEquals(2, data().getMode());
    }

    @Test
    public void helpQuickGuideAndViewerOpen() throws Exception {
        // With the server offline, the start button ends in SCAN with no accessory found.
        accessory.offline = true;
        click(R.id.tv_wa_start_btn);
        waitFor(() -> wa.waMode == FragmentMainWifiAccessory.WA_MODE_SCAN && wa.threadWAPacket == null && data().getActionEnabled());
        idle();
        TextView help = activity.findViewById(R.id.tv_wa_scan_help);
        ((Spanned) help.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(help);
        idle();
        assertEquals(activity.getString(R.string.wa_help_page_1_title), text(R.id.tv_wa_help_title));

        click(R.id.iv_wa_help_close);
        click(R.id.iv_wa_scan_setting);
        click(R.id.ll_wa_setting_qg);
        click(R.id.ll_wa_quickguide_wa);
        assertEquals(FragmentMainWifiAccessory.WA_MODE_VIEWER_WA, wa.waMode);
        assertTrue(FragmentWAViewer.getFragment().isResumed());
    }

    @Test
    public void quickGuideClosedWhileItsPdfDownloads() throws Exception {
        accessory.offline = true;
        click(R.id.tv_wa_start_btn);
        waitFor(() -> wa.waMode == FragmentMainWifiAccessory.WA_MODE_SCAN && wa.threadWAPacket == null && data().getActionEnabled());
        click(R.id.iv_wa_scan_setting);
        click(R.id.ll_wa_setting_qg);
        // Port 0 picks a free port. The socket accepts connections but never answers, so the PDF
        // download stalls until the try block closes the socket.
        try (ServerSocket stalled = new ServerSocket(0)) {
            data().waUrl = "http://127.0.0.1:" + stalled.getLocalPort() + "/wa_slow.pdf";
            click(R.id.ll_wa_quickguide_wa);
            assertTrue(FragmentWAViewer.getFragment().isResumed());
            FragmentWAViewer.getFragment().ivTitleRight.performClick();
            idle();
            // A null activity shows the viewer is already detached before the download fails.
            assertNull(FragmentWAViewer.getFragment().getActivity());
        }
        // the download fails only now, with the viewer gone
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(FragmentMainWifiAccessory.WA_MODE_SETTING, wa.waMode);
    }

    @Test
    public void discoveryWithTargetIgnoresOtherSsids() throws Exception {
        // With the quotes and another name, discovery ends in SCAN and the list stays empty; the
        // matching name then connects.
        data().waWifiModeTarget = "\"Other-Cradle\"";
        wa.startWAPacket(0, true);
        waitFor(() -> wa.threadWAPacket == null && wa.waMode == FragmentMainWifiAccessory.WA_MODE_SCAN);
        assertTrue(data().waWifiModes.isEmpty());

        data().waWifiModeTarget = "\"Cradle-7F21\"";
        wa.startWAPacket(0, true);
        waitForConnect();
        assertEquals("Cradle-7F21", data().waWifiModes.get(0).ssid);
    }

    @Test
    public void malformedVersionReplyIsRetried() throws Exception {
        connect();
        // The retry counter is set before the reply is injected, and the reply "SUCCESS|1.2" to
        // query 106 then counts as exactly one retry. The stored cradle version stays 1.0.
        wa.setWAPacketRetriedCount();
        wa.triggerHandler(106, "SUCCESS|1.2");
        idle();
        assertEquals(1, wa.waPacketRetriedCount);
        assertEquals("1.0", data().waWifiModes.get(0).waVersionCurrent);
    }

    @Test
    public void lostPingsRestartDiscovery() throws Exception {
        connect();
        accessory.offline = true;
        // With the server offline, one ping is enough to return to SCAN with the accessory list
        // cleared.
        wa.doPing(0);
        waitFor(() -> wa.waMode == FragmentMainWifiAccessory.WA_MODE_SCAN && wa.threadWAPacket == null);
        assertTrue(data().waWifiModes.isEmpty());
    }
}
