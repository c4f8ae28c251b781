/*
 * Runs the app from the intro activity into MainActivity with a headset bonded through
 * Host.bondHeadset, then checks auto-connect, device naming and the disconnect popup through views
 * and the shared SenaNeoData. start() seeds preferences and permissions, lets the intro choose the
 * next activity and builds MainActivity from that intent. The tests poll with waitUntil, which
 * also runs the main looper so that work posted from the socket thread reaches the views. stop()
 * closes the headset before joining the socket threads, and only then destroys the activity.
 */
package com.cyteno.senaneomotorcycles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Headset;
import standin.Host;

/**
 * Jobs 5, 7 and 8 from the start, with the stand-in headset bonded: auto-connect to the connected
 * home, naming on the first connection and renaming through popup 18, and the disconnect popup.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    Headset headset;
    ActivityController<MainActivity> controller;
    MainActivity main;
    SenaNeoData data;

    /** Starts at the intro; a known headset skips the first-connection pages. */
    void start(boolean known) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        if (known) {
            String name = app.getString(R.string.app_name);
            // Both records carry the address 000195ABCDEF; start(false) leaves them out, which is
            // what sends job 7 to the naming page.
            app.getSharedPreferences(name + "AfterConnection", Context.MODE_PRIVATE).edit().putString("KEY_CONNECTED_DEVICE_BDADDRESS00", "000195ABCDEF").commit();
            app.getSharedPreferences(name + "Alexa", Context.MODE_PRIVATE).edit().putString("KEY_SHOWED_ALEXA00", "000195ABCDEF").commit();
        }
        headset = Host.bondHeadset();
        SenaNeoCyclingActivity intro = Robolectric.buildActivity(SenaNeoCyclingActivity.class).setup().get();
        // The intro starts its next activity asynchronously, so the loop polls for it. The intent
        // is then reused, so MainActivity starts with whatever extras the intro gave it.
        waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Intent next = shadowOf(intro).getNextStartedActivity();
        // These flags are set on the shared data before MainActivity is built, so the terms and
        // profile steps of the first run count as done.
        SenaNeoData.getData().setAgreed(true);
        SenaNeoData.getData().setProfiled(true);
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        data = SenaNeoData.getData();
    }

    @After
    public void stop() throws Exception {
        // Closing the headset first ends the link, which lets each socket thread finish so that
        // the join below can return before its 5 s limit.
        headset.close();
        // the app's socket thread sees the link go down before the next test's data replaces this one
        endSocketThreads();
        controller.pause().stop().destroy();
    }

    /**
     * Joins each live thread whose class name ends in $ThreadConnect, waiting at most 5 s for
     * each. It does not fail if one is still running; the SMAI frame test calls it too.
     */
    public static void endSocketThreads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getClass().getName().endsWith("$ThreadConnect"))
                thread.join(5000);
    }

    /**
     * Polls up to 500 times, each round sleeping 20 ms and advancing the main looper by 100 ms.
     * That allows about 10 s of real time and 50 s of looper time before the final assert fails.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void job5_bondedHeadsetConnectsAndHomeShows() throws Exception {
        start(true);
        waitUntil(() -> data.bluetoothAutoConnectStatus == 16 && main.findViewById(R.id.tv_home_menu_title) != null);
        // These values come from what the headset reports over the link: product id, name, minor
        // version, battery and music volume.
        assertEquals("mesh1", data.senaProducts.get(data.indexSenaProduct).productID);
        assertEquals("Neo Headset", data.bluetoothDevice.deviceName);
        assertEquals(1, data.bluetoothDeviceVersion.versionMinor);
        assertEquals(80, data.smaiData.batteryLevel);
        assertEquals(6, data.smaiData.volumeMusic);
        assertEquals(main.getString(R.string.hm_intercom_title), text(R.id.tv_home_menu_title));
    }

    @Test
    public void job7_firstConnectionNamesHeadsetAndPopup18RenamesIt() throws Exception {
        start(false);
        waitUntil(() -> main.findViewById(R.id.et_set_device_name) != null && data.getActionEnabled());
        ((EditText) main.findViewById(R.id.et_set_device_name)).setText("Blue Rider");
        // a refresh while the name is typed (a headset report brings one) keeps it
        SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
        // Runs the posted refresh now, so the assert below sees the page after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blue Rider", text(R.id.et_set_device_name));
        main.findViewById(R.id.tv_main_set_device_name_save).performClick();
        waitUntil(() -> main.findViewById(R.id.tv_main_set_device_name_finished_device_name) != null);
        assertEquals("Blue Rider", headset.name);
        assertEquals("Blue Rider", text(R.id.tv_main_set_device_name_finished_device_name));

        // Popup 18 opens filled with the name set on the first connection.
        main.showPopup(SenaNeoData.POPUP_MODE_SET_DEVICE_NAME, null);
        assertEquals("Blue Rider", text(R.id.et_popup_wa_edit));
        ((EditText) main.findViewById(R.id.et_popup_wa_edit)).setText("Red Rider");
        main.findViewById(R.id.tv_popup_wa_edit_ok).performClick();
        waitUntil(() -> "Red Rider".equals(data.bluetoothDevice.deviceName));
        assertEquals("Red Rider", headset.name);
    }

    @Test
    public void job8_headsetGoneShowsPopup19ThenNotConnectedHome() throws Exception {
        start(true);
        waitUntil(() -> main.findViewById(R.id.tv_home_menu_title) != null);
        headset.close();
        waitUntil(() -> main.findViewById(R.id.tv_popup_message_ok) != null);
        assertEquals(main.getString(R.string.popup_device_disconnected_content), text(R.id.tv_popup_message_content));
        main.findViewById(R.id.tv_popup_message_ok).performClick();
        waitUntil(() -> main.findViewById(R.id.tv_not_connected_home_button) != null);
        // 57 is the not-connected home, the same mode FirstRunTest reaches.
        assertEquals(57, data.getMode());
    }
}
