package standin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: brings up the stand-ins of what a phone would reach (the maker's web
 * server, the headset, the Wi-Fi accessory) on this machine.
 */
public class Host {
    /** The stand-in headset's address; the app only auto-connects to addresses starting 00:01:95. */
    public static final String HEADSET_ADDRESS = "00:01:95:AB:CD:EF";

    /**
     * Turns the Bluetooth adapter on, bonds the stand-in headset, lets the HEADSET and A2DP
     * proxies report it connected and starts the headset serving the app's RFCOMM socket.
     */
    public static Headset bondHeadset() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        shadowAdapter.setState(BluetoothAdapter.STATE_ON);
        BluetoothDevice device = adapter.getRemoteDevice(HEADSET_ADDRESS);
        Headset headset = new Headset(device);
        shadowOf(device).setName(headset.name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowAdapter.setBondedDevices(Collections.singleton(device));
        setProfileProxies(device);
        headset.start();
        return headset;
    }

    /**
     * Lets the HEADSET and A2DP proxies report the device connected. The app closes each proxy
     * once it has looked at it (closeProfileProxy drops it from the shadow adapter), so the headset
     * calls this again on every connection, as the phone's system would serve the next request.
     */
    static void setProfileProxies(BluetoothDevice device) {
        ShadowBluetoothAdapter shadowAdapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        BluetoothHeadset headsetProxy = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headsetProxy).addConnectedDevice(device);
        shadowAdapter.setProfileProxy(BluetoothProfile.HEADSET, headsetProxy);
        BluetoothA2dp a2dpProxy = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dpProxy).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowAdapter.setProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
    }

    public static void setUp() throws Exception {
        WebServer.start();
        Accessory.start();
    }
}
