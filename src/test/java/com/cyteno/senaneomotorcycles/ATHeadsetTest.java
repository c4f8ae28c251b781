package com.cyteno.senaneomotorcycles;

import static com.cyteno.senaneomotorcycles.StartApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cyteno.neo.data.SenaNeoData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.Headset;
import standin.Host;

/**
 * Job 6 from the launcher: the stand-in plays the catalogue's AT product, so the first SMAI try
 * gets no answer and auto-connect falls back to AT, identifies the product and shows the home
 * screen; a rename (write 31) and an FM switch reach the headset.
 */
@RunWith(RobolectricTestRunner.class)
public class ATHeadsetTest {
    Headset headset;

    @After
    public void tearDown() throws Exception {
        // no further auto-connect steps reach the next test through the shared handler
        SenaNeoData.getData().bluetoothAutoConnectStatus = 0;
        SenaNeoData.getData().stopBluetooth();
        headset.close();
        Thread.sleep(100);
        idle(100);
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void fallsBackToATReachesHomeAndActionsReachHeadset() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(FirstRunTest.PERMISSIONS);
        app.getSharedPreferences(app.getString(R.string.preference_agreed), 0).edit().putBoolean("KEY_AGREED", true).commit();
        app.getSharedPreferences(app.getString(R.string.preference_profiled), 0).edit().putBoolean("KEY_PROFILED", true).commit();
        // connected before, so no first naming
        app.getSharedPreferences(app.getString(R.string.app_name) + "AfterConnection", 0).edit()
                .putString("KEY_CONNECTED_DEVICE_BDADDRESS00", "000195ABCDEF").commit();
        headset = Host.bondHeadset();
        headset.at = true;
        StartApp.launch();
        SenaNeoData data = SenaNeoData.getData();

        // the home screen, on the tab of the product's first menu
        waitFor(() -> data.getMode() >= SenaNeoData.MODE_MAIN_HOME && data.getMode() <= SenaNeoData.MODE_MAIN_LED);
        assertEquals(1, data.latestProtocolBluetooth);
        assertEquals("AT Headset", data.senaProducts.get(data.indexSenaProduct).productName);
        assertEquals(headset.name, data.bluetoothDevice.deviceName);

        // rule: a 1-2 character name is not sent, and the app keeps the headset's name
        assertFalse(data.setDeviceName("Jo"));
        assertEquals(headset.name, data.bluetoothDevice.deviceName);
        assertTrue(data.setDeviceName("Trail"));
        waitFor(() -> "Trail".equals(headset.name) && data.getActionEnabled());
        assertEquals("Trail", data.bluetoothDevice.deviceName);
        data.changeFMRadioStatus();
        waitFor(() -> data.isFMRadioOn());
        assertEquals(1, headset.fmStatus);
    }
}
