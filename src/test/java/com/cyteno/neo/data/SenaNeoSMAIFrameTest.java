package com.cyteno.neo.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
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
    /** how long a test waits for the app before it fails */
    static final long WAIT_MS = 10_000;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void await(String what, Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline)
                fail("no " + what + " within " + WAIT_MS + " ms");
            Thread.sleep(10);
        }
    }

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
            // wakes the app's read, which otherwise looks at the pipe only once a second
            toApp.flush();
            return null;
        }).get(WAIT_MS, TimeUnit.MILLISECONDS);
    }

    /** The app has taken all that was sent and waits in its next read. */
    void awaitAppRead() throws Exception {
        Thread reader = data.smaiData.threadConnect;
        await("read by the app", () -> socket.getInputStream().available() == 0
                && reader.getState() == Thread.State.TIMED_WAITING);
    }

    byte[] request() throws Exception {
        await("request from the app", () -> fromApp.available() >= 6);
        byte[] header = new byte[6];
        fromApp.readFully(header);
        int length = header[3] & 0xFF;
        await("whole request from the app", () -> fromApp.available() >= length);
        byte[] frame = Arrays.copyOf(header, 6 + length);
        fromApp.readFully(frame, 6, length);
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
        await("switch to the other protocol", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return data.protocolBluetoothAutoConnect == 1;
        });
        assertEquals(1, data.protocolBluetoothAutoConnect);
    }

    @Test
    public void replySplitAcrossReadsIsDroppedWholeReplyIsTaken() throws Exception {
        assertArrayEquals(new byte[] { -1, 1, 0, 0, 0, 1 }, request());
        byte[] cookies = reply(1, 12);
        send(cookies, 0, 4);
        awaitAppRead();
        send(cookies, 4, cookies.length - 4);
        awaitAppRead();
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
