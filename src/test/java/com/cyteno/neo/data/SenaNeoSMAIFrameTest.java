package com.cyteno.neo.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

import java.io.DataInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The SMAI framing the connect jobs rest on, with the test playing the headset on the raw socket:
 * requests are whole frames, a reply split across two reads is dropped, and a reply of the wrong
 * length or no reply at all makes auto-connect give SMAI up for the other protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class SenaNeoSMAIFrameTest {
    SenaNeoData data;
    BluetoothSocket socket;
    DataInputStream fromApp;
    PipedOutputStream toApp;
    /** the headset's side writes from one thread that lives as long as the link */
    ExecutorService device = Executors.newSingleThreadExecutor();

    @Before
    public void connect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        data = new SenaNeoData(context);
        String catalogue = context.getString(R.string.xml_file_name_language);
        data.readXML(1, catalogue, catalogue);
        data.bluetoothAutoConnectStatus = 1;
        data.bluetoothDevice.setDeviceBDAddress("000195ABCDEF");
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:01:95:AB:CD:EF")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.connect();
        fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        toApp = shadowOf(socket).getInputStreamFeeder();
        data.smaiData.startThreadConnect(socket);
    }

    @After
    public void stop() throws Exception {
        data.stopBluetooth();
        // the app's socket thread ends once the headset's writing thread has gone
        device.shutdown();
        device.awaitTermination(1, TimeUnit.SECONDS);
        com.cyteno.senaneomotorcycles.ConnectTest.endSocketThreads();
    }

    void send(byte[] bytes, int offset, int length) throws Exception {
        device.submit(() -> {
            toApp.write(bytes, offset, length);
            return null;
        }).get();
    }

    byte[] request() throws Exception {
        byte[] header = new byte[6];
        fromApp.readFully(header);
        byte[] frame = Arrays.copyOf(header, 6 + (header[3] & 0xFF));
        fromApp.readFully(frame, 6, header[3] & 0xFF);
        return frame;
    }

    static byte[] reply(int id, int length) {
        byte[] frame = new byte[6 + length];
        frame[0] = (byte) 0xFF;
        frame[1] = 3;
        frame[3] = (byte) length;
        frame[5] = (byte) id;
        return frame;
    }

    void waitForProtocolSwitch() throws Exception {
        for (int i = 0; i < 60 && data.protocolBluetoothAutoConnect != 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, data.protocolBluetoothAutoConnect);
    }

    @Test
    public void replySplitAcrossReadsIsDroppedWholeReplyIsTaken() throws Exception {
        assertArrayEquals(new byte[] { -1, 1, 0, 0, 0, 1 }, request());
        byte[] cookies = reply(1, 12);
        send(cookies, 0, 4);
        Thread.sleep(300);
        send(cookies, 4, cookies.length - 4);
        Thread.sleep(500);
        assertEquals(0, fromApp.available());

        send(cookies, 0, cookies.length);
        // the next request carries the version the headset answered with
        assertArrayEquals(new byte[] { -1, 3, 0, 0, 0, 101 }, request());
    }

    @Test
    public void replyOfWrongLengthSwitchesProtocol() throws Exception {
        request();
        send(reply(1, 11), 0, 17);
        waitForProtocolSwitch();
        assertEquals(0, fromApp.available());
    }

    @Test
    public void noReplySwitchesProtocolAfterTimeout() throws Exception {
        request();
        waitForProtocolSwitch();
    }
}
