/*
 * Robolectric tests for the intercom pages: the mesh on/off switch, channel, grouping and reset,
 * mesh stations added from camera scans, and Bluetooth intercom slots that are paired, connected,
 * reordered and renamed. Each test connects through connect(), either with ConnectTest.start or,
 * for the AT variant, by starting the intro activity and handing its next intent to MainActivity.
 * The taps go through settle(), which polls a private field of SenaNeoSMAIData until no request is
 * waiting for its reply, so that a tap never crosses the app's own reads. After each test, stop()
 * closes the link and joins the app's connect thread, so that the next test's connection does not
 * meet a late link-down report.
 */
package com.cyteno.senaneomotorcycles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoSMAIData;
import com.cyteno.senaneomotorcycles.adapter.SenaNeoItemTouchHelper;
import com.google.zxing.BarcodeFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.Camera;
import standin.Host;

/**
 * Jobs 9-11 (mesh intercom, mesh stations, Bluetooth intercom) on the connected home with the
 * stand-in headset and the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {
    /**
     * Shared helper giving access to the activity, the app data and the headset object; the AT
     * path of connect fills these fields itself.
     */
    ConnectTest c = new ConnectTest();

    void connect() throws Exception {
        connect(false);
    }

    /** Connected to the stand-in playing the SMAI product (ConnectTest.start), or the AT one. */
    void connect(boolean at) throws Exception {
        if (!at) {
            // This is the same start as the other suites; the AT path below builds the same state
            // by hand.
            c.start(true);
        } else {
            // Both permissions are granted and the last-connected address is stored before any
            // activity starts, so the app finds a device to connect to at launch.
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
            app.getSharedPreferences(app.getString(R.string.app_name) + "AfterConnection", Context.MODE_PRIVATE).edit().putString("KEY_CONNECTED_DEVICE_BDADDRESS00", "000195ABCDEF").commit();
            c.headset = Host.bondHeadset();
            c.headset.at = true;
            // Slot 1 is given a second paired device, so the AT edit list later shows three rows.
            c.headset.pairedDevices[1] = new byte[] { 0, 1, (byte) 0x95, 0x44, 0x55, 0x66 };
            SenaNeoCyclingActivity intro = Robolectric.buildActivity(SenaNeoCyclingActivity.class).setup().get();
            // The intro activity hands over by starting the next activity; that intent is needed
            // below, so the test waits until it exists.
            ConnectTest.waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
            SenaNeoData.getData().setAgreed(true);
            SenaNeoData.getData().setProfiled(true);
            // MainActivity is built from the intro's started intent, with agreed and profiled set
            // first, so that the app goes on towards the home.
            c.controller = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
            c.main = c.controller.get();
            c.data = SenaNeoData.getData();
        }
        // Both connection paths end with the same wait, for auto-connect status 16 and the home
        // title view.
        ConnectTest.waitUntil(() -> c.data.bluetoothAutoConnectStatus == 16 && c.main.findViewById(R.id.tv_home_menu_title) != null);
    }

    @After
    public void stop() throws Exception {
        // The join below waits at most 10 s for each thread whose class name ends in
        // $ThreadConnect.
        c.stop();
        // The app's socket thread notices the closed stand-in socket only seconds later (piped
        // streams), and then reports the link down: it must end before the next test connects.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getName().endsWith("$ThreadConnect"))
                thread.join(10000);
    }

    /**
     * Waits until no SMAI request waits for its reply (for a few polls in a row): the app sends one
     * request at a time, and a tap while the app's own reads run would cross them.
     */
    void settle() throws Exception {
        // threadInputStreamCheck is private, so it is read through reflection; a non-null value is
        // taken to mean that a reply is still awaited.
        Field check = SenaNeoSMAIData.class.getDeclaredField("threadInputStreamCheck");
        check.setAccessible(true);
        int quiet = 0;
        // At most 500 polls of 20 ms each, about 10 s, and the loop stops early once three quiet
        // polls come in a row.
        for (int i = 0; i < 500 && quiet < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Any busy poll resets the count to 0, so a request that starts between two polls is
            // not missed.
            quiet = c.data.getActionEnabled() && check.get(c.data.smaiData) == null ? quiet + 1 : 0;
        }
        // If the quiet count never reached 3 within the limit, the test fails here instead of
        // tapping into a busy link.
        assertEquals(3, quiet);
    }

    void tap(View view, BooleanSupplier condition) throws Exception {
        // Settling both before and after the wait keeps every tap from overlapping with reads that
        // the previous reply set off.
        settle();
        view.performClick();
        // the progress bar the request shows must come before the reply's hide, as on a phone
        shadowOf(Looper.getMainLooper()).idle();
        ConnectTest.waitUntil(condition);
        settle();
    }

    void tap(int id, BooleanSupplier condition) throws Exception {
        // Only lookup is added here: once the view exists, the View overload does the settle and
        // the waits.
        ConnectTest.waitUntil(() -> c.main.findViewById(id) != null);
        tap(c.main.findViewById(id), condition);
    }

    View row(int listId, int index) {
        return ((ViewGroup) c.main.findViewById(listId)).getChildAt(index);
    }

    /** A tap on row position of the scan's list (bound as the list binds it). */
    void tapFound(int position) {
        // The holder is made and bound by the adapter itself rather than taken from the list's
        // laid-out children, so the click goes through the binding's own listener for that
        // position.
        RecyclerView.Adapter adapter = ((RecyclerView) c.main.findViewById(R.id.rv_hm_bluetooth_add_content)).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) c.main.findViewById(R.id.rv_hm_bluetooth_add_content), 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    int meshChannel() {
        // The channel is the high nibble of basic configuration byte 15, for example 0x20 gives 2,
        // which the page shows as "Channel 3".
        return (c.headset.basicConfiguration[15] & 0xF0) >> 4;
    }

    @Test
    public void job9_meshOnOffChannelGroupingAndResetChangeTheHeadset() throws Exception {
        connect();
        // Mode 59 is the value whose page holds the mesh switch, the channel, the grouping entry
        // and the station tab used below.
        FragmentMainHomeMenu.getFragment().updateMode(59);
        // The first tap turns mesh off, so the headset is expected to start with mesh on; the
        // second tap turns it back on.
        tap(R.id.tv_hm_mesh_intercom_on_off, () -> !c.headset.meshOn && !c.data.getMeshIntercomStatus());
        assertEquals(c.main.getString(R.string.hm_mesh_off), c.text(R.id.tv_hm_mesh_intercom_on_off));
        tap(R.id.tv_hm_mesh_intercom_on_off, () -> c.headset.meshOn && c.data.getMeshIntercomStatus());

        tap(R.id.tv_hm_mesh_intercom_channel, () -> c.main.findViewById(R.id.lv_popup_mesh_channel) != null);
        ListView channels = c.main.findViewById(R.id.lv_popup_mesh_channel);
        // Item position 2 selects channel index 2, which the wait below expects as the headset's
        // nibble and as "Channel 3" on the page.
        channels.performItemClick(null, 2, 2);
        ConnectTest.waitUntil(() -> meshChannel() == 2 && "Channel 3".equals(c.text(R.id.tv_hm_mesh_intercom_channel)));

        // the headset reports grouping: popup 0 until it is cancelled
        tap(R.id.tv_hm_mesh_intercom_group, () -> c.main.findViewById(R.id.tv_popup_confirm_cancel) != null);
        // While grouping runs, bit 0x40 of the headset's control command byte 3 stays set, until
        // cancel clears it.
        assertTrue((c.headset.controlCommands[3] & 0x40) != 0);
        tap(R.id.tv_popup_confirm_cancel, () -> (c.headset.controlCommands[3] & 0x40) == 0 && !c.data.openedPopup);

        // The reset popup is opened directly; OK must bring the channel back to 0, shown as
        // "Channel 1".
        c.main.showPopup(SenaNeoData.POPUP_MODE_RESET_MESH, null);
        tap(R.id.tv_popup_confirm_ok, () -> meshChannel() == 0 && "Channel 1".equals(c.text(R.id.tv_hm_mesh_intercom_channel)));
    }

    @Test
    public void job10_scannedStationIsAddedListedThenRemoved() throws Exception {
        connect();
        FragmentMainHomeMenu.getFragment().updateMode(59);
        // The empty station tab offers the add entry, which opens the scanner view
        // bs_main_sip_scan.
        tap(R.id.ll_hm_mesh_intercom_tab_mesh_station, () -> c.main.findViewById(R.id.tv_hm_mesh_station_no_list_add) != null);
        tap(R.id.tv_hm_mesh_station_no_list_add, () -> c.main.findViewById(R.id.bs_main_sip_scan) != null);
        // rule: a code that is no station address (a headset's sharing code, another range) is
        // rejected and the scanner reads on
        assertTrue(Camera.show(c.main, "SPM\n3A01\nmesh1\nRider\n000195445566\n0\nMPS", BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Camera.show(c.main, "000196778899", BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
        // After both rejected codes, the mode is still 70 and no station has been scanned.
        assertEquals(70, c.data.getMode());
        assertTrue(c.data.meshStationScanned.isEmpty());

        // The same kind of address in another barcode format is accepted, and the add page opens.
        assertTrue(Camera.show(c.main, "000195778899", BarcodeFormat.CODE_39));
        ConnectTest.waitUntil(() -> c.main.findViewById(R.id.tv_main_sip_add_save) != null);
        // The add page shows only the last four characters of the scanned address.
        assertEquals("8899", c.text(R.id.tv_main_sip_add_device_address));
        // Saving writes the address into the headset's station table, where byte 5 ends up as
        // 0x99, and the home returns to the station list.
        tap(R.id.tv_main_sip_add_save, () -> c.headset.meshStations[5] == (byte) 0x99 && c.main.findViewById(R.id.lv_hm_mesh_station_list) != null);
        ListView list = c.main.findViewById(R.id.lv_hm_mesh_station_list);
        ConnectTest.waitUntil(() -> list.getChildCount() > 0);
        assertEquals("8899", ((TextView) list.getChildAt(0).findViewById(R.id.tv_row_mesh_station_name)).getText().toString());

        tap(R.id.tv_hm_mesh_station_list_edit, () -> c.main.findViewById(R.id.lv_mesh_station_edit_list) != null);
        ListView edit = c.main.findViewById(R.id.lv_mesh_station_edit_list);
        ConnectTest.waitUntil(() -> edit.getChildCount() > 0);
        // Delete from the edit list clears that headset byte back to 0 and leaves the app with no
        // stations.
        tap(edit.getChildAt(0).findViewById(R.id.iv_row_mesh_station_delete), () -> c.headset.meshStations[5] == 0 && c.data.isEmptyMeshStationDevices());
    }

    @Test
    public void job11_slotConnectsAndDisconnectsAndAScanAddsABuddy() throws Exception {
        connect();
        FragmentMainHomeMenu.getFragment().updateMode(61);
        ConnectTest.waitUntil(() -> c.main.findViewById(R.id.ll_hm_bt_intercom_list) != null);
        // Row 0 of the Bluetooth intercom list is the device already paired in slot 0, labelled
        // with a name ending in "Buddy".
        assertTrue(((TextView) row(R.id.ll_hm_bt_intercom_list, 0)).getText().toString().endsWith("Buddy"));
        // Tapping the row connects that slot: bit 0 of the headset's intercom status byte 1 is set
        // and the app marks slot 0 as paired; a second tap clears both.
        tap(row(R.id.ll_hm_bt_intercom_list, 0), () -> (c.headset.intercomStatus[1] & 1) == 1 && c.data.isBTIntercomPaired(0));
        assertTrue(row(R.id.ll_hm_bt_intercom_list, 0).isSelected());
        tap(row(R.id.ll_hm_bt_intercom_list, 0), () -> (c.headset.intercomStatus[1] & 1) == 0 && !c.data.isBTIntercomPaired(0));

        tap(R.id.tv_hm_bt_intercom_add, () -> c.main.findViewById(R.id.tv_hm_bluetooth_add_scan) != null);
        // The scan lists the already paired Buddy together with one found device, two edits in
        // all.
        tap(R.id.tv_hm_bluetooth_add_scan, () -> c.data.smaiData.pairedDeviceEdits.size() == 2);
        tapFound(1);    // Rider, after the paired Buddy
        // The found Rider takes the first free slot, which is 1, because Buddy holds slot 0.
        assertEquals(1, c.data.smaiData.pairedDeviceEdits.get(1).indexPairedDevicesNew);
        // Save writes Rider's address bytes into the headset's slot 1, the same bytes the AT
        // connect path uses.
        tap(R.id.tv_hm_bluetooth_add_save, () -> Arrays.equals(c.headset.pairedDevices[1], new byte[] { 0, 1, (byte) 0x95, 0x44, 0x55, 0x66 }));
        ConnectTest.waitUntil(() -> c.main.findViewById(R.id.ll_hm_bt_intercom_list) != null
                && ((TextView) row(R.id.ll_hm_bt_intercom_list, 1)).getText().toString().endsWith("Rider"));
    }

    @Test
    public void fullPairingListGivesNoSlotUntilOneIsFreed() throws Exception {
        connect();
        // Slots 1 and 2 are filled on the headset, so with Buddy in slot 0 every slot is taken.
        c.headset.pairedDevices[1] = new byte[] { 0, 1, (byte) 0x95, 0, 0, 1 };
        c.headset.pairedDevices[2] = new byte[] { 0, 1, (byte) 0x95, 0, 0, 2 };
        settle();
        // The app rereads the pairing list, and the test waits until slot 2 is known as held,
        // before opening the add page with switchMode(66).
        c.data.getBTPairingList();
        ConnectTest.waitUntil(() -> !c.data.isEmptyBTPairingDevice(2));
        settle();
        c.main.switchMode(66);
        // Four edits: the three paired devices plus the found Rider.
        tap(R.id.tv_hm_bluetooth_add_scan, () -> c.data.smaiData.pairedDeviceEdits.size() == 4);
        tapFound(3);    // Rider: every slot is held
        // With no free slot, Rider's new index stays -1 and the app shows the full-list message.
        assertEquals(-1, c.data.smaiData.pairedDeviceEdits.get(3).indexPairedDevicesNew);
        assertEquals(c.main.getString(R.string.hm_bt_intercom_add_full), ShadowToast.getTextOfLatestToast());
        // Unselecting Buddy frees slot 0, so the next tap on Rider gets slot 0.
        tapFound(0);    // Buddy frees slot 0
        tapFound(3);
        // Rider now sits in slot 0, while slot 2 keeps its earlier bytes, as the assertion below
        // checks.
        tap(R.id.tv_hm_bluetooth_add_save, () -> c.headset.pairedDevices[0][3] == 0x44);
        assertArrayEquals(new byte[] { 0, 1, (byte) 0x95, 0, 0, 2 }, c.headset.pairedDevices[2]);
    }

    @Test
    public void job11_atListReorderedAndRenamed() throws Exception {
        connect(true);
        FragmentMainHomeMenu.getFragment().updateMode(61);
        tap(R.id.tv_hm_bt_intercom_edit, () -> c.main.findViewById(R.id.rv_hm_bluetooth_edit_content) != null);
        RecyclerView list = c.main.findViewById(R.id.rv_hm_bluetooth_edit_content);
        // The AT headset has three paired slots, so the edit list shows three rows.
        ConnectTest.waitUntil(() -> list.getChildCount() == 3);

        // Buddy dragged below Rider, then dropped
        SenaNeoItemTouchHelper drag = new SenaNeoItemTouchHelper((SenaNeoItemTouchHelper.OnItemMoveListener) list.getAdapter());
        // onMove moves Buddy from position 0 to 1, and clearView, the drop, is what sends the new
        // order to the headset.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, list.findViewHolderForAdapterPosition(1));
        // After the drop the headset's slots are swapped (byte 3 of slot 0 is 0x44 and of slot 1
        // is 0x11), and the list is laid out again.
        ConnectTest.waitUntil(() -> c.headset.pairedDevices[0][3] == 0x44 && c.headset.pairedDevices[1][3] == 0x11
                && list.findViewHolderForAdapterPosition(1) != null);

        // Row 1 is now Buddy, so its rename popup opens filled in with "Buddy".
        tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_row_bluetooth_intercom_edit_edit_name), () -> c.main.findViewById(R.id.et_popup_wa_edit) != null);
        assertEquals("Buddy", c.text(R.id.et_popup_wa_edit));
        ((android.widget.EditText) c.main.findViewById(R.id.et_popup_wa_edit)).setText("Lead");
        // OK counts as done once the popup is closed; the alias is then read back from the
        // app-name preferences.
        tap(R.id.tv_popup_wa_edit_ok, () -> !c.data.openedPopup);
        // the alias is saved for the next start
        assertEquals("Lead", c.main.getSharedPreferences(c.main.getString(R.string.app_name), Context.MODE_PRIVATE).getString("KeyAliasBluetoothDeviceDeviceAlias00", null));
        tap(R.id.tv_hm_bluetooth_edit_done, () -> c.main.findViewById(R.id.ll_hm_bt_intercom_list) != null);
        // Done returns to the intercom list, where row 1 shows the new alias.
        assertTrue(((TextView) row(R.id.ll_hm_bt_intercom_list, 1)).getText().toString().endsWith("Lead"));
    }
}
