package com.cyteno.neo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Looper;

import com.cyteno.senaneomotorcycles.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import standin.Headset;
import standin.HeadsetAT;
import standin.Host;

/**
 * The AT connect during auto-connect, against the stand-in headset: a product id the catalogue
 * does not know (a wrong reply), or no reply at all, makes it give AT up for SMAI.
 */
@RunWith(RobolectricTestRunner.class)
public class SenaNeoATDataTest {
    SenaNeoData data;
    Headset headset;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        data = new SenaNeoData(context);
        String catalogue = context.getString(R.string.xml_file_name_language);
        data.readXML(1, catalogue, catalogue);
        data.bluetoothAutoConnectStatus = 1;
        data.latestProtocolBluetooth = data.protocolBluetoothAutoConnect = 1;
        data.bluetoothDevice.setDeviceBDAddress("000195ABCDEF");
        headset = Host.bondHeadset();
    }

    @After
    public void stop() throws Exception {
        // no further auto-connect steps reach the next test through the shared handler
        data.bluetoothAutoConnectStatus = 0;
        data.stopBluetooth();
        headset.close();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Returns the milliseconds from the connect to the switch. */
    long connectAndWaitForProtocolSwitch() throws Exception {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Host.HEADSET_ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.connect();
        long start = System.currentTimeMillis();
        data.atData.startThreadConnect(socket);
        for (int i = 0; i < 60 && data.protocolBluetoothAutoConnect != 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, data.protocolBluetoothAutoConnect);
        assertEquals(true, data.atData.getEnabledStatusAllCommands());
        return System.currentTimeMillis() - start;
    }

    @Test
    public void unknownProductIdSwitchesProtocol() throws Exception {
        headset.at = true;
        HeadsetAT.of(headset).productId = "FFFF";
        // at once, not after the 1 s timeout of the product id
        assertTrue(connectAndWaitForProtocolSwitch() < 1000);
    }

    @Test
    public void noReplySwitchesProtocolAfterTimeout() throws Exception {
        // playing an SMAI product, the headset leaves AT lines unanswered
        assertTrue(connectAndWaitForProtocolSwitch() >= 1000);
    }
}
