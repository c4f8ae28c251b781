/*
 * Drives the accessory screens. It finds accessories by UDP broadcast, queries the chosen one
 * through a chain of numbered requests, and swaps the one child fragment shown in its container
 * according to an integer mode. Discovery runs on a background thread that stores what it finds in
 * the shared data and posts a result code to the handler. Requests go out through
 * AsyncTaskWARequest, and the handler's cases use the same numbers as the request types that lead
 * to them. A successful discovery starts the chain 106, 107, 108, 124, 109, which ends on a screen
 * chosen by the mode. While waDoPing is set, a ping cycle re-reads the same values through 115 and
 * the 116 to 119 and 126 variants, firmware update progress is polled with 114, and one shared
 * retry counter decides how often each step repeats.
 */
package com.cyteno.senaneomotorcycles;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyteno.neo.comm.AsyncTaskWARequest;
import com.cyteno.neo.comm.WAPacketReceiver;
import com.cyteno.neo.data.SenaNeoAP;
import com.cyteno.neo.data.SenaNeoData;
import com.cyteno.neo.data.SenaNeoHandler;
import com.cyteno.neo.data.SenaNeoProgressHandler;
import com.cyteno.neo.data.SenaNeoWAWifiMode;
import com.cyteno.neo.ui.InterfaceForFragment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Keeps the current screen mode in waMode and maps each mode to one child fragment. The mode
 * constants below run from 0 to 21, and each one has its own branch in replaceSubFragment.
 */
public class FragmentMainWifiAccessory extends Fragment implements InterfaceForFragment {
    /**
     * The what-code of the per-second wait reports that the discovery thread posts. It is kept
     * apart from the request numbers (101 and up) and from the discovery result codes 1003, 10001
     * and 10002 that the same handler receives.
     */
    private static final int HANDLER_WA_UPDATE_PROGRESS = 1;
    /**
     * Request code passed when the system Wi-Fi settings activity is started; onActivityResult
     * acts only when this code comes back.
     */
    static final int SUBACTIVITY_WIFI_SETTING = 1002;
    static final int START_WA_PACKET_RETRIED_COUNT_LIMIT = 1;
    /**
     * Default limit set by setWAPacketRetriedCount() and setWAPacketRetriedCount(int). A failing
     * step repeats while the count is below 5, so a reset count allows five repeats and a count
     * preset to 4 allows one.
     */
    static final int WA_PACKET_RETRIED_COUNT_LIMIT = 5;
    /**
     * Screen modes stored in waMode. replaceSubFragment turns each into a child fragment, and the
     * reply handling reads the mode to decide where a finished request leads next.
     */
    public static final int WA_MODE_START = 0;
    public static final int WA_MODE_SCAN = 1;
    public static final int WA_MODE_HELP = 2;
    public static final int WA_MODE_SETTING = 3;
    public static final int WA_MODE_CONNECT = 4;
    public static final int WA_MODE_FIRMWARE_UPDATE = 5;
    public static final int WA_MODE_UPDATE_FAILED = 6;
    public static final int WA_MODE_UPDATE_COMPLETE = 7;
    public static final int WA_MODE_SETTINGS_WA_LANGUAGE = 8;
    public static final int WA_MODE_WIFIMODE_UPDATING = 9;
    public static final int WA_MODE_WIFIMODE_NOTIFICATION_UPDATED = 10;
    public static final int WA_MODE_APMODE_SETTINGS = 11;
    public static final int WA_MODE_APMODE_SCAN = 12;
    public static final int WA_MODE_APMODE_CONNECT_COMPLETE = 13;
    public static final int WA_MODE_APMODE_CONNECT_FAILED = 14;
    public static final int WA_MODE_APMODE_NETWORK_CONNECT_COMPLETE = 15;
    public static final int WA_MODE_VIEWER_WDS = 16;
    public static final int WA_MODE_VIEWER_WSC = 17;
    public static final int WA_MODE_VIEWER_WA = 18;
    public static final int WA_MODE_VIEWER_WIM = 19;
    public static final int WA_MODE_VIEWER_WST = 20;
    public static final int WA_MODE_SELECT_PRODUCT = 21;

    /**
     * Copy of waMode taken in onPause; being static, it outlives this instance.
     */
    public static int waModeOnPaused;
    TextView tvButton;
    LinearLayout llWifiAccessory;
    FrameLayout flWifiAccessoryWithTitle;
    FrameLayout flPage;
    FrameLayout frameLayout;
    /**
     * Current screen mode, one of the WA_MODE_ constants. setWAMode only stores it, so callers
     * follow it with replaceSubFragment to change what is shown.
     */
    int waMode;
    /**
     * Shared retry counter for whichever step is running. A failing step compares it to
     * waPacketRetriedCountLimit, increments it and repeats, and setWAPacketRetriedCount resets
     * both before a new step starts.
     */
    int waPacketRetriedCount;
    int waPacketRetriedCountLimit;
    /**
     * The running discovery thread, or null. startWAPacket creates a new thread only while this is
     * null, and both the thread itself and result code 10001 clear it again.
     */
    public ThreadWAPacket threadWAPacket;
    /**
     * In this class it is only cancelled and cleared by the discovery thread after a normal end of
     * its receive loop, and tested by startWAPacket when deciding whether to hide the progress
     * bar.
     */
    public WAPacketReceiver waPacketReceiver;
    /**
     * Read when the update status comes back idle on the updated-notice screen; only when true
     * does the code move to the connect screen and ping.
     */
    public boolean btWAClicked;

    // Dispatches the replies of the accessory requests and the discovery thread
    Handler handler = new Handler() {
        // Each case handles one request type or discovery result. message.obj carries the reply
        // text, or null when there is none, and every case catches its own exceptions, so a
        // malformed reply is dropped without a mode change. Handler() binds to the looper of the
        // thread that constructs the fragment, so messages posted from the discovery thread are
        // handled on that thread.
        @Override
        public void handleMessage(Message message) {
            // Shared data read and written by every case. The selected accessory is the entry of
            // waWifiModes at waWifiModeSelectedIndex, and most cases index it directly.
            SenaNeoData data = SenaNeoData.getData();
            switch (message.what) {
                case HANDLER_WA_UPDATE_PROGRESS: {
                    // seconds waited while the accessory restarts
                    int progress = ((Integer)message.obj).intValue();
                    // The progress screen may not exist at this moment, so the update is skipped
                    // when getFragment returns null.
                    FragmentWAProgress fragmentProgress = FragmentWAProgress.getFragment();
                    if (fragmentProgress != null) fragmentProgress.updateFragment(progress);
                    break;
                }
                case 101:
                    // AP scan result, one access point per "-" block
                    try {
                        String result = (String)message.obj;
                        if (result != null) {
                            // Reply lines: a line of just "-" starts a new access point, and the
                            // KEY|value lines after it fill that object in.
                            String [] lines = result.split("\n");
                            SenaNeoAP ap = null;
                            // An access point is added to scannedAPs only when its QUALITY line is
                            // read, so a block without one never appears in the list. A second
                            // QUALITY line in the same block would add the same object again.
                            for (int i = 0; i < lines.length; i++) {
                                Log.i("zo", i + "[" + lines[i] + "]");
                                if (lines[i].equals("-")) {
                                    ap = new SenaNeoAP();
                                }
                                else if (lines[i].startsWith("ADDRESS|")) {
                                    ap.bdAddress = lines[i].substring("ADDRESS|".length());
                                }
                                else if (lines[i].startsWith("ESSID|")) {
                                    ap.ssid = lines[i].substring("ESSID|".length());
                                }
                                else if (lines[i].startsWith("PROTOCOL|")) {
                                    ap.protocol = lines[i].substring("PROTOCOL|".length());
                                }
                                else if (lines[i].startsWith("FREQUENCY|")) {
                                    ap.frequency = lines[i].substring("FREQUENCY|".length());
                                }
                                else if (lines[i].startsWith("ENCRYPTION|")) {
                                    // Any value other than on, in any letter case, marks the
                                    // access point as open, and connectAp then sends no password
                                    // for it.
                                    if (lines[i].substring("ENCRYPTION|".length()).equalsIgnoreCase("on")) {
                                        ap.encryption = true;
                                    }
                                    else {
                                        ap.encryption = false;
                                    }
                                }
                                else if (lines[i].startsWith("BITRATES|")) {
                                    ap.bitrates = lines[i].substring("BITRATES|".length());
                                }
                                else if (lines[i].startsWith("QUALITY|")) {
                                    ap.quality = lines[i].substring("QUALITY|".length());
                                    data.scannedAPs.add(ap);
                                }
                            }
                        }
                        // The list screen is refreshed and the progress bar that scanAp showed is
                        // hidden, also when the reply was null and nothing was added.
                        FragmentAPScan fragmentApScan = FragmentAPScan.getFragment();
                        if (fragmentApScan != null) fragmentApScan.updateFragment();
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 103:
                    // AP connect result
                    try {
                        String result = (String)message.obj;
                        // A null reply counts as success, and so does one starting with SUCCESS|;
                        // any other text leads to the connect-failed screen.
                        boolean success = result == null;
                        if (result != null) {
                            if (result.startsWith("SUCCESS|")) {
                                success = true;
                            }
                        }
                        if (success) {
                            // After the accessory joins an access point it is searched for again.
                            // Discovery waits 6000 ms before broadcasting, clears waUpdating,
                            // resets the count and sets its limit to 10.
                            startWAPacket(6000, true, 10);
                        }
                        else {
                            moveToConnectFailed();
                        }
                    }
                    catch (Exception exception) {
                        moveToConnectFailed();
                    }
                    break;
                case 106:
                case 116:
                    // accessory versions and type
                    try {
                        String result = (String)message.obj;
                        boolean success = false;
                        if (result != null) {
                            if (result.startsWith("SUCCESS|")) {
                                // Example: SUCCESS|A|B|1 splits into A, B and 1, which gives
                                // current version A, latest version B and type WA_TYPE_WC. With
                                // only A|B the type keeps the WA_TYPE_WAN2 set before the loop,
                                // and a single field fails.
                                result = result.substring("SUCCESS|".length());
                                String [] results = result.split("\\|");
                                if (results.length < 2) {
                                    success = false;
                                }
                                else {
                                    // Default type for a reply without a third field. A third
                                    // field outside 0 to 6 also falls back to this value in the
                                    // last branch of the loop.
                                    data.waWifiModes.get(data.waWifiModeSelectedIndex).type = SenaNeoData.WA_TYPE_WAN2;
                                    for (int i = 0; i < results.length; i++) {
                                        // waVersionCurrent
                                        if (i == 0) {
                                            // N/A from the accessory is stored as null, and it
                                            // also makes success false at the end, which sends 106
                                            // into its retry path.
                                            if (results[i] != null &&!results[i].equals("N/A")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionCurrent = results[i];
                                            }
                                            else {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionCurrent = null;
                                            }
                                        }
                                        // waVersionLatest
                                        else if (i == 1) {
                                            if (results[i] != null &&!results[i].equals("N/A")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionLatest = results[i];
                                            }
                                            else {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionLatest = null;
                                            }
                                        }
                                        // type
                                        else if (i == 2) {
                                            if (results[i] != null && results[i].equals("1")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).type = SenaNeoData.WA_TYPE_WC;
                                            }
                                            else if (results[i] != null && results[i].equals("0")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).type = SenaNeoData.WA_TYPE_WDS;
                                            }
                                            else if (results[i] != null && results[i].equals("2")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).type = SenaNeoData.WA_TYPE_WA;
                                            }
                                            else if (results[i] != null && results[i].equals("3")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).type = SenaNeoData.WA_TYPE_WAN;
                                            }
                                            else if (results[i] != null && results[i].equals("4")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).type = SenaNeoData.WA_TYPE_WAN2;
                                            }
                                            else if (results[i] != null && results[i].equals("5")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).type = SenaNeoData.WA_TYPE_WIM;
                                            }
                                            else if (results[i] != null && results[i].equals("6")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).type = SenaNeoData.WA_TYPE_WST;
                                            }
                                            else {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).type = SenaNeoData.WA_TYPE_WAN2;
                                            }
                                        }
                                    }
                                    // Success needs both versions present and not N/A; the type
                                    // field plays no part in it.
                                    success = results[0] != null && !results[0].equals("N/A") && results[1] != null && !results[1].equals("N/A");
                                }
                            }
                            else if (result.startsWith("ERROR|Update in progress")) {
                                moveToWifiModeProgress();
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(114);
                                asyncTask.execute();
                                break;
                            }
                            else if (result.startsWith("ERROR|")) {
                                data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionCurrent = null;
                                data.waWifiModes.get(data.waWifiModeSelectedIndex).waVersionLatest = null;
                                success = true;
                            }
                        }
                        // In the discovery chain, success resets the count and sends 107 at once.
                        // On failure, 106 repeats after one second until the count reaches the
                        // limit, and then 107 is sent anyway.
                        if (message.what == 106) {
                            if (success) {
                                setWAPacketRetriedCount();
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(107);
                                asyncTask.execute();
                            }
                            else {
                                // Example with the default limit 5: counts 0 to 4 each allow one
                                // more try, so up to five repeats follow the first attempt before
                                // the chain moves on.
                                if (waPacketRetriedCount < waPacketRetriedCountLimit) {
                                    waPacketRetriedCount++;
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(106);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                                else {
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setWAPacketRetriedCount();
                                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(107);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                            }
                        }
                        else if (data.waDoPing) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setWAPacketRetriedCount();
                                    AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                    asyncTask.setType(117);
                                    asyncTask.execute();
                                }
                            }, 1000);
                        }
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 107:
                case 117:
                    // headset versions, product id and language
                    try {
                        String result = (String)message.obj;
                        boolean success = false;
                        if (result != null) {
                            if (result.startsWith("SUCCESS|")) {
                                result = result.substring("SUCCESS|".length());
                                String [] results = result.split("\\|");
                                // Two to four fields are accepted: current and latest headset
                                // version, then product ID, then a language code passed to
                                // getHSLanguageFromCode with the selected index. hsLanguage is
                                // reset to 0 first, so a reply without the fourth field leaves it
                                // at 0.
                                if (results.length == 2 || results.length == 3 || results.length == 4) {
                                    data.waWifiModes.get(data.waWifiModeSelectedIndex).hsLanguage = 0;
                                    for (int i = 0; i < results.length; i++) {
                                        // hsVersionCurrent
                                        if (i == 0) {
                                            if (results[i] != null &&!results[i].equals("N/A")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).hsVersionCurrent = results[i];
                                            }
                                            else {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).hsVersionCurrent = null;
                                            }
                                        }
                                        // hsVersionLatest
                                        else if (i == 1) {
                                            if (results[i] != null &&!results[i].equals("N/A")) {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).hsVersionLatest = results[i];
                                            }
                                            else {
                                                data.waWifiModes.get(data.waWifiModeSelectedIndex).hsVersionLatest = null;
                                            }
                                        }
                                        else if (i == 2) {
                                            data.waWifiModes.get(data.waWifiModeSelectedIndex).hsProductID = results[i];
                                        }
                                        else {
                                            data.getHSLanguageFromCode(results[i], data.waWifiModeSelectedIndex);
                                        }
                                    }
                                    success = results[0] != null && !results[0].equals("N/A") && results[1] != null && !results[1].equals("N/A");
                                }
                            }
                            else if (result.startsWith("ERROR|Update in progress")) {
                                moveToWifiModeProgress();
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(114);
                                asyncTask.execute();
                                break;
                            }
                            else if (result.startsWith("ERROR|")) {
                                data.waWifiModes.get(data.waWifiModeSelectedIndex).hsVersionCurrent = null;
                                data.waWifiModes.get(data.waWifiModeSelectedIndex).hsVersionLatest = null;
                                success = true;
                            }
                        }
                        // Success sets the count to 4, so the next step, 108, gets a single retry.
                        // Failure repeats 107 each second up to the limit and then goes on to 108
                        // with the same count of 4.
                        if (message.what == 107) {
                            if (success) {
                                setWAPacketRetriedCount(4);
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(108);
                                asyncTask.execute();
                            }
                            else {
                                if (waPacketRetriedCount < waPacketRetriedCountLimit) {
                                    waPacketRetriedCount++;
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(107);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                                else {
                                    setWAPacketRetriedCount(4);
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(108);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                            }
                        }
                        else if (data.waDoPing) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setWAPacketRetriedCount();
                                    AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                    asyncTask.setType(118);
                                    asyncTask.execute();
                                }
                            }, 1000);
                        }
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 108:
                case 118:
                    // auto update setting
                    try {
                        String result = (String)message.obj;
                        boolean success = false;
                        if (result != null) {
                            if (result.startsWith("SUCCESS|")) {
                                result = result.substring("SUCCESS|".length());
                                // Only the exact values 0 and 1 succeed. Other text, or an error
                                // other than an update in progress, counts as a failure, because
                                // this case has no general ERROR| branch.
                                if (result.equals("0")) {
                                    data.waAutoUpdate = false;
                                    success = true;
                                }
                                else if (result.equals("1")) {
                                    data.waAutoUpdate = true;
                                    success = true;
                                }
                            }
                            else if (result.startsWith("ERROR|Update in progress")) {
                                moveToWifiModeProgress();
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(114);
                                asyncTask.execute();
                                break;
                            }
                        }
                        if (message.what == 108) {
                            if (success) {
                                // In the help or AP scan screens, every pending runnable and
                                // message on this handler is dropped first, which cancels queued
                                // pings and delayed requests from earlier steps.
                                if (waMode == WA_MODE_HELP || waMode == WA_MODE_APMODE_SCAN) {
                                    removeCallbacksAndMessages(null);
                                }
                                setWAPacketRetriedCount();
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(124);
                                asyncTask.execute();
                            }
                            else {
                                if (waPacketRetriedCount < waPacketRetriedCountLimit) {
                                    waPacketRetriedCount++;
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(108);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                                else {
                                    if (waMode == WA_MODE_HELP) {
                                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                    }
                                    else if (waMode == WA_MODE_APMODE_SCAN) {
                                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                        moveToWAHelp();
                                        // Set after moveToWAHelp, which resets the page to 1.
                                        FragmentWAHelp.subMode = FragmentWAHelp.WA_HELP_SUB_MODE_PAGE_3;
                                    }
                                    else {
                                        setWAPacketRetriedCount(4);
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                                asyncTask.setType(124);
                                                asyncTask.execute();
                                            }
                                        }, 1000);
                                    }
                                }
                            }
                        }
                        else if (data.waDoPing) {
                            if (success) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setWAPacketRetriedCount();
                                        AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                        asyncTask.setType(126);
                                        asyncTask.execute();
                                    }
                                }, 1000);
                            }
                            else {
                                setWAPacketRetriedCount();
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(114);
                                asyncTask.execute();
                                doPing();
                            }
                        }
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 109:
                case 119:
                    // accessory language
                    try {
                        String result = (String)message.obj;
                        boolean success = false;
                        if (result != null) {
                            if (result.startsWith("SUCCESS|")) {
                                result = result.substring("SUCCESS|".length());
                                // getWALanguageFromCode returns -1 for a code it does not know,
                                // and that counts as a failure.
                                if (data.getWALanguageFromCode(result) != -1) {
                                    success = true;
                                }
                            }
                            else if (result.startsWith("ERROR|Update in progress")) {
                                moveToWifiModeProgress();
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(114);
                                asyncTask.execute();
                                break;
                            }
                        }
                        if (message.what == 109) {
                            // End of the discovery chain, so the progress bar is hidden and the
                            // mode picks the screen. Help goes to connect complete, AP scan goes
                            // to AP settings and the connect screen only refreshes. The updating
                            // mode opens connect, and modes without a branch open connect and poll
                            // the update status after one second.
                            if (success) {
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                if (waMode == WA_MODE_HELP)
                                    moveToConnectComplete();
                                else if (waMode == WA_MODE_APMODE_SCAN)
                                    moveToAPSetting();
                                else if (waMode == WA_MODE_CONNECT) {
                                    FragmentWAConnect fragmentConnect = FragmentWAConnect.getFragment();
                                    if (fragmentConnect != null) fragmentConnect.updateFragment();
                                }
                                else if (waMode == WA_MODE_WIFIMODE_NOTIFICATION_UPDATED) {
                                    moveToWAConnect();
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setWAPacketRetriedCount();
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(114);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                                else if (waMode == WA_MODE_WIFIMODE_UPDATING) {
                                    moveToWAConnect();
                                }
                                else if (waMode == WA_MODE_APMODE_CONNECT_COMPLETE || waMode == WA_MODE_APMODE_CONNECT_FAILED) {
                                    // nothing to do
                                }
                                else {
                                    moveToWAConnect();
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setWAPacketRetriedCount();
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(114);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                            }
                            else {
                                // Language retries are sent at once, not after a one-second delay
                                // like the other steps.
                                if (waPacketRetriedCount < waPacketRetriedCountLimit) {
                                    waPacketRetriedCount++;
                                    AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                    asyncTask.setType(109);
                                    asyncTask.execute();
                                }
                                else {
                                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                    if (waMode == WA_MODE_HELP) {
                                        // nothing to do
                                    }
                                    else if (waMode == WA_MODE_APMODE_SCAN) {
                                        moveToWAHelp();
                                        // Set after moveToWAHelp, which resets the page to 1.
                                        FragmentWAHelp.subMode = FragmentWAHelp.WA_HELP_SUB_MODE_PAGE_3;
                                    }
                                    else if (waMode == WA_MODE_WIFIMODE_UPDATING) {
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setWAPacketRetriedCount();
                                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                                asyncTask.setType(114);
                                                asyncTask.execute();
                                            }
                                        }, 1000);
                                    }
                                    else if (waMode == WA_MODE_WIFIMODE_NOTIFICATION_UPDATED) {
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setWAPacketRetriedCount();
                                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                                asyncTask.setType(114);
                                                asyncTask.execute();
                                            }
                                        }, 1000);
                                    }
                                    else {
                                        moveToWAConnect();
                                        postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                setWAPacketRetriedCount();
                                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                                asyncTask.setType(114);
                                                asyncTask.execute();
                                            }
                                        }, 1000);
                                    }
                                }
                            }
                        }
                        else if (success) {
                            if (data.waDoPing) {
                                setWAPacketRetriedCount();
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(114);
                                asyncTask.execute();
                                doPing();
                            }
                        }
                        else {
                            if (data.waDoPing) {
                                setWAPacketRetriedCount();
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(114);
                                asyncTask.execute();
                                doPing();
                            }
                        }
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 110:
                    // auto update setting changed
                    try {
                        String result = (String)message.obj;
                        if (result != null) {
                            // The stored flag changes only on a reply with the SUCCESS|autoupdate|
                            // prefix and a value of 0 or 1. The progress bar is hidden in every
                            // case.
                            if (result.startsWith("SUCCESS|autoupdate|")) {
                                result = result.substring("SUCCESS|autoupdate|".length());
                                if (result.equals("0")) {
                                    data.waAutoUpdate = false;
                                }
                                else if (result.equals("1")) {
                                    data.waAutoUpdate = true;
                                }
                            }
                        }
                        // Screens are refreshed only while the app is in accessory mode and the
                        // matching settings screen is the one shown.
                        if (data.getMode() == SenaNeoData.MODE_WIFI_ACCESSORY) {
                            if (waMode == WA_MODE_APMODE_SETTINGS) {
                                FragmentAPSettings fragmentAPSettings = FragmentAPSettings.getFragment();
                                if (fragmentAPSettings != null) fragmentAPSettings.updateFragment();
                            }
                            else if (waMode == WA_MODE_SETTING) {
                                FragmentWASettings fragmentWASettings = FragmentWASettings.getFragment();
                                if (fragmentWASettings != null) fragmentWASettings.updateFragment();
                            }
                        }
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 111:
                    // accessory language changed
                    try {
                        String result = (String)message.obj;
                        if (result != null) {
                            if (result.startsWith("SUCCESS|language|")) {
                                data.getWALanguageFromCode(result.substring("SUCCESS|language|".length()));
                            }
                        }
                        // Refreshes only the three screens that show the language, and only while
                        // the app is in accessory mode.
                        if (data.getMode() == SenaNeoData.MODE_WIFI_ACCESSORY && (waMode == WA_MODE_CONNECT || waMode == WA_MODE_SETTING || waMode == WA_MODE_SETTINGS_WA_LANGUAGE)) {
                            if (!data.waWifiModes.get(data.waWifiModeSelectedIndex).supportUnitLanguage()) {
                                if (waMode == WA_MODE_CONNECT) {
                                    FragmentWAConnect fragmentConnect = FragmentWAConnect.getFragment();
                                    if (fragmentConnect != null) fragmentConnect.updateFragment();
                                }
                                else if (waMode == WA_MODE_SETTING) {
                                    FragmentWASettings fragmentWASettings = FragmentWASettings.getFragment();
                                    if (fragmentWASettings != null) fragmentWASettings.updateFragment();
                                }
                                else if (waMode == WA_MODE_SETTINGS_WA_LANGUAGE) {
                                    FragmentWASettingsRadioButton fragmentWASettingsRadioButton = FragmentWASettingsRadioButton.getFragment();
                                    if (fragmentWASettingsRadioButton != null) fragmentWASettingsRadioButton.updateFragment();
                                }
                            }
                            else {
                                // the unit language takes a while to apply
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (waMode == WA_MODE_CONNECT) {
                                            FragmentWAConnect fragmentConnect = FragmentWAConnect.getFragment();
                                            if (fragmentConnect != null) fragmentConnect.updateFragment();
                                        }
                                        else if (waMode == WA_MODE_SETTING) {
                                            FragmentWASettings fragmentWASettings = FragmentWASettings.getFragment();
                                            if (fragmentWASettings != null) fragmentWASettings.updateFragment();
                                        }
                                        else if (waMode == WA_MODE_SETTINGS_WA_LANGUAGE) {
                                            FragmentWASettingsRadioButton fragmentWASettingsRadioButton = FragmentWASettingsRadioButton.getFragment();
                                            if (fragmentWASettingsRadioButton != null) fragmentWASettingsRadioButton.updateFragment();
                                        }
                                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                    }
                                }, 5000);
                                // Leaving the switch here keeps the progress bar up until the
                                // delayed refresh hides it five seconds later.
                                break;
                            }
                        }
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 112:
                    // update start result
                    try {
                        String result = (String)message.obj;
                        boolean success = false;
                        String errorMessage = null;
                        // A null reply or SUCCESS| means the update started. An ERROR| reply keeps
                        // its text in errorMessage, and any other reply fails with no message.
                        if (result == null || result.startsWith("SUCCESS|")) {
                            success = true;
                        }
                        else if (result.startsWith("ERROR|")) {
                            success = false;
                            errorMessage = result.substring("ERROR|".length());
                        }
                        if (success) {
                            try {
                                // The selected accessory's SSID becomes the target and pinging
                                // stops while the update runs. If the selection is out of range,
                                // get throws and the target is cleared instead.
                                data.waWifiModeTarget = data.waWifiModes.get(data.waWifiModeSelectedIndex).ssid;
                                data.waDoPing = false;
                            }
                            catch (Exception exception) {
                                data.waWifiModeTarget = null;
                            }
                            // When the progress screen is already shown it is only refreshed;
                            // otherwise it is opened.
                            if (waMode == WA_MODE_WIFIMODE_UPDATING) {
                                FragmentWAProgress fragmentWAProgress = FragmentWAProgress.getFragment();
                                if (fragmentWAProgress != null) fragmentWAProgress.updateFragment();
                            }
                            else {
                                moveToWifiModeProgress();
                            }
                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                            // The status is first polled two seconds after the update starts, with
                            // a fresh retry count.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setWAPacketRetriedCount();
                                    AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                    asyncTask.setType(114);
                                    asyncTask.execute();
                                }
                            }, 2000);
                        }
                        else {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                            // With an error text the status is polled again two seconds later, and
                            // that reply moves the screen on according to what the accessory
                            // reports.
                            if (errorMessage != null && errorMessage.length() > 0) {
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setWAPacketRetriedCount();
                                        AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                        asyncTask.setType(114);
                                        asyncTask.execute();
                                    }
                                }, 2000);
                            }
                            else {
                                if (waMode == WA_MODE_WIFIMODE_UPDATING) {
                                    // moveToApModeFirst clears waWifiModeTarget, so the value is
                                    // saved before the call and put back after it, which leaves
                                    // the target set once discovery has restarted.
                                    String ssid = data.waWifiModeTarget;
                                    moveToApModeFirst(true);
                                    data.waWifiModeTarget = ssid;
                                }
                            }
                        }
                    }
                    catch (Exception exception) {
                        moveToUpdateFailed();
                    }
                    break;
                case 113:
                    // update start result
                    try {
                        String result = (String)message.obj;
                        boolean success = false;
                        String errorMessage = null;
                        // Same reply rules as 112. The difference is that success always opens the
                        // progress screen, and an error text ends on the update-failed screen
                        // instead of polling.
                        if (result == null || result.startsWith("SUCCESS|")) {
                            success = true;
                        }
                        else if (result.startsWith("ERROR|")) {
                            success = false;
                            errorMessage = result.substring("ERROR|".length());
                        }
                        if (success) {
                            try {
                                data.waWifiModeTarget = data.waWifiModes.get(data.waWifiModeSelectedIndex).ssid;
                                data.waDoPing = false;
                            }
                            catch (Exception exception) {
                                data.waWifiModeTarget = null;
                            }
                            moveToWifiModeProgress();
                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setWAPacketRetriedCount();
                                    AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                    asyncTask.setType(114);
                                    asyncTask.execute();
                                }
                            }, 2000);
                        }
                        else {
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                            // A failure without error text only clears keep-screen-on and hides
                            // the progress bar, leaving the current screen as it is.
                            if (errorMessage != null && errorMessage.length() > 0) {
                                moveToUpdateFailed();
                            }
                        }
                    }
                    catch (Exception exception) {
                        moveToUpdateFailed();
                    }
                    break;
                case 114:
                    // update status
                    try {
                        String result = (String)message.obj;
                        // Defaults for a reply that matches none of the statuses below. A value of
                        // -1 in the step fields means no progress is known, and parsed records
                        // whether step values were read.
                        int updateStatus = SenaNeoData.WA_UPDATE_STATUS_UNKNOWN;
                        int stepProgress = -1;
                        int stepsCount = -1;
                        int stepCurrent = -1;
                        boolean parsed = false;
                        if (result != null) {
                            // This prefix must be tested before the plain SUCCESS|IDLE prefix,
                            // which would also match this reply.
                            if (result.startsWith("SUCCESS|IDLE|UPDATE_BT_FW_ERROR")) {
                                // outside the progress screen the error counts as idle
                                if (waMode == WA_MODE_WIFIMODE_UPDATING) {
                                    updateStatus = SenaNeoData.WA_UPDATE_STATUS_IDLE_UPDATE_BT_ERROR;
                                }
                                else {
                                    updateStatus = SenaNeoData.WA_UPDATE_STATUS_IDLE;
                                }
                            }
                            else if (result.startsWith("SUCCESS|IDLE")) {
                                updateStatus = SenaNeoData.WA_UPDATE_STATUS_IDLE;
                            }
                            else if (result.startsWith("SUCCESS|UPDATE_APP")) {
                                updateStatus = SenaNeoData.WA_UPDATE_STATUS_UPDATE_APP;
                            }
                            else if (result.startsWith("SUCCESS|UPDATE_BT_FW|")) {
                                updateStatus = SenaNeoData.WA_UPDATE_STATUS_UPDATE_BT;
                                result = result.substring("SUCCESS|UPDATE_BT_FW|".length());
                                String [] results = result.split("\\|");
                                if (results.length == 5) {
                                    data.waDoPing = false;
                                    stepProgress = Integer.parseInt(results[1]);
                                    stepCurrent = Integer.parseInt(results[3]);
                                    stepsCount = Integer.parseInt(results[4]);
                                    parsed = true;
                                }
                                // A running Bluetooth update clears the flag that is checked
                                // before the update-failed screen opens for a BT error.
                                data.waUpdateBtErrorDialogOpened = false;
                            }
                            else if (result.startsWith("SUCCESS|UPDATE_CRADLE_FW|")) {
                                // parsed is set before the field count is checked, so a cradle
                                // reply of any length refreshes the progress screen, even with
                                // step values of -1.
                                updateStatus = SenaNeoData.WA_UPDATE_STATUS_UPDATE_CRADLE;
                                parsed = true;
                                result = result.substring("SUCCESS|UPDATE_CRADLE_FW|".length());
                                String [] results = result.split("\\|");
                                if (results.length == 5) {
                                    data.waDoPing = false;
                                    stepProgress = Integer.parseInt(results[1]);
                                    stepCurrent = Integer.parseInt(results[3]);
                                    // The step count gets one added. Example: the fields
                                    // x|100|y|2|2 give progress 100, step 2 and count 3, so step 2
                                    // is the last one (count minus 1).
                                    stepsCount = Integer.parseInt(results[4]) + 1;
                                    // A reply with all three values 0 (a count of 0 is 1 here)
                                    // carries no progress, so the last stored values are kept.
                                    if (stepProgress == 0 && stepCurrent == 0 && stepsCount == 1) {
                                        stepProgress = data.waUpdateStepProgress;
                                        stepsCount = data.waUpdateStepsCount;
                                        stepCurrent = data.waUpdateStepCurrent;
                                    }
                                    // The last step at 100 percent must be seen twice in a row
                                    // before discovery restarts: the stored status must already be
                                    // cradle, with equal step and progress. The first such reply
                                    // only stores its values below.
                                    if (SenaNeoData.WA_UPDATE_STATUS_UPDATE_CRADLE == data.waUpdateStatus && stepCurrent == stepsCount - 1) {
                                        if (stepCurrent == data.waUpdateStepCurrent) {
                                            if (stepProgress == 100 && stepProgress == data.waUpdateStepProgress) {
                                                // last cradle step done: wait for the accessory to come back
                                                startWAPacket(30000, true, 10, true, true);
                                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                                // The break leaves the switch without storing this
                                                // reply or refreshing the screen.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if (data.waUpdateStatus == SenaNeoData.WA_UPDATE_STATUS_UPDATE_CRADLE) {
                            if (waPacketRetriedCount < waPacketRetriedCountLimit) {
                                waPacketRetriedCount++;
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(114);
                                asyncTask.execute();
                            }
                            else {
                                // no reply during the cradle update: wait for the accessory to come back
                                startWAPacket(30000, true, 10, true, true);
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                            }
                            break;
                        }
                        // The previous status is copied to preWaUpdateStatus, then the status and
                        // the expected status both take the parsed value. The expected-status
                        // checks below therefore see this reply's status, not the UPDATE_BT set by
                        // startWAPacket.
                        data.preWaUpdateStatus = data.waUpdateStatus;
                        data.waUpdateStatus = updateStatus;
                        data.waUpdateStatusExpected = updateStatus;
                        data.waUpdateStepProgress = stepProgress;
                        data.waUpdateStepsCount = stepsCount;
                        data.waUpdateStepCurrent = stepCurrent;
                        if (data.getMode() == SenaNeoData.MODE_WIFI_ACCESSORY) {
                            if (data.waWifiModeSelectedIndex >= 0 && data.waWifiModeSelectedIndex < data.waWifiModes.size()) {
                                // Prepares what the update-complete screen shows. A headset update
                                // uses the stored product ID, or hsProductIDUpdateBT when that is
                                // empty. A cradle update uses the SSID with no product code. An
                                // empty name falls back to the empty_text string.
                                if (data.waUpdateStatusExpected == SenaNeoData.WA_UPDATE_STATUS_UPDATE_BT) {
                                    if (data.waWifiModes.get(data.waWifiModeSelectedIndex).hsProductID == null || data.waWifiModes.get(data.waWifiModeSelectedIndex).hsProductID.length() < 1)
                                        FragmentWAUpdateComplete.productCode = data.hsProductIDUpdateBT;
                                    else
                                        FragmentWAUpdateComplete.productCode = data.waWifiModes.get(data.waWifiModeSelectedIndex).hsProductID;
                                    String name = data.waWifiModes.get(data.waWifiModeSelectedIndex).getHSProductName();
                                    if (name == null || name.length() <= 0) FragmentWAUpdateComplete.deviceName = getContext().getResources().getString(R.string.empty_text);
                                    else FragmentWAUpdateComplete.deviceName = name;
                                }
                                else if (data.waUpdateStatusExpected == SenaNeoData.WA_UPDATE_STATUS_UPDATE_CRADLE) {
                                    String ssid = data.waWifiModes.get(data.waWifiModeSelectedIndex).ssid;
                                    FragmentWAUpdateComplete.productCode = null;
                                    if (ssid == null || ssid.length() <= 0) FragmentWAUpdateComplete.deviceName = getContext().getResources().getString(R.string.empty_text);
                                    else FragmentWAUpdateComplete.deviceName = ssid;
                                }
                            }
                            // Help mode ignores status replies, and AP scan moves on to the AP
                            // settings screen whatever the status is.
                            if (waMode == WA_MODE_HELP) {
                                // nothing to do
                            }
                            else if (waMode == WA_MODE_APMODE_SCAN) {
                                moveToAPSetting();
                            }
                            else if (waMode == WA_MODE_CONNECT || waMode == WA_MODE_SETTING || waMode == WA_MODE_SETTINGS_WA_LANGUAGE || waMode == WA_MODE_UPDATE_FAILED) {
                                if (data.waUpdateStatus == SenaNeoData.WA_UPDATE_STATUS_IDLE) {
                                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                    FragmentWAConnect fragmentConnect = FragmentWAConnect.getFragment();
                                    if (fragmentConnect != null) fragmentConnect.updateFragment();
                                }
                                else if (data.waUpdateStatus == SenaNeoData.WA_UPDATE_STATUS_UPDATE_BT || data.waUpdateStatus == SenaNeoData.WA_UPDATE_STATUS_UPDATE_CRADLE) {
                                    moveToWifiModeProgress();
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setWAPacketRetriedCount();
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(114);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                            }
                            else if (waMode == WA_MODE_WIFIMODE_UPDATING) {
                                if (parsed) {
                                    FragmentWAProgress fragmentWAProgress = FragmentWAProgress.getFragment();
                                    if (fragmentWAProgress != null) fragmentWAProgress.updateFragment();
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                            setWAPacketRetriedCount();
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(114);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                                else {
                                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                    // A BT error ends on the update-failed screen unless the error
                                    // dialog flag is already set. Idle shows the updated notice,
                                    // and both cases clear keep-screen-on.
                                    if (data.waUpdateStatus == SenaNeoData.WA_UPDATE_STATUS_IDLE_UPDATE_BT_ERROR) {
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                        if (!data.waUpdateBtErrorDialogOpened) {
                                            moveToUpdateFailed();
                                        }
                                    }
                                    else {
                                        if (data.waUpdateStatus == SenaNeoData.WA_UPDATE_STATUS_IDLE) {
                                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                            moveToWifiModeNotificationUpdated();
                                        }
                                        else {
                                            // Any other status, such as unknown or an app update,
                                            // is polled again at once until the count reaches the
                                            // limit, and then the update-failed screen opens.
                                            if (waPacketRetriedCount < waPacketRetriedCountLimit) {
                                                waPacketRetriedCount++;
                                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                                asyncTask.setType(114);
                                                asyncTask.execute();
                                            }
                                            else {
                                                if (waMode == WA_MODE_WIFIMODE_UPDATING) {
                                                    moveToUpdateFailed();
                                                }
                                                else {
                                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                                    moveToApModeFirst(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else if (waMode == WA_MODE_WIFIMODE_NOTIFICATION_UPDATED) {
                                if (data.waUpdateStatus == SenaNeoData.WA_UPDATE_STATUS_IDLE) {
                                    if (btWAClicked) {
                                        moveToWAConnect();
                                        doPing(0);
                                    }
                                }
                                else if (data.waUpdateStatus == SenaNeoData.WA_UPDATE_STATUS_UPDATE_BT || data.waUpdateStatus == SenaNeoData.WA_UPDATE_STATUS_UPDATE_CRADLE) {
                                    moveToWifiModeProgress();
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                            setWAPacketRetriedCount();
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(114);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                                else {
                                    moveToWAConnect();
                                    doPing(0);
                                }
                            }
                        }
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 115:
                case 120:
                case 121:
                case 122:
                case 123:
                    // ping reply, retried up to four times
                    try {
                        String result = (String)message.obj;
                        boolean success = false;
                        if (result != null) {
                            // Any reply starting with PONG is a success, which restarts the value
                            // reads with 116 after one second.
                            if (result.startsWith("PONG")) {
                                success = true;
                            }
                        }
                        if (success) {
                            if (data.waDoPing) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setWAPacketRetriedCount();
                                        AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                        asyncTask.setType(116);
                                        asyncTask.execute();
                                    }
                                }, 1000);
                            }
                        }
                        else {
                            if (data.waDoPing) {
                                // Each missed reply moves to the next ping code after one second,
                                // from 115 through 120, 121 and 122 to 123. A miss on 123 restarts
                                // discovery from the scan screen. All of this applies only while
                                // waDoPing is set.
                                if (message.what == 115) {
                                    redoPing(120);
                                }
                                else if (message.what == 120) {
                                    redoPing(121);
                                }
                                else if (message.what == 121) {
                                    redoPing(122);
                                }
                                else if (message.what == 122) {
                                    redoPing(123);
                                }
                                else {
                                    moveToApModeFirst(true);
                                }
                            }
                        }
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 124:
                case 126:
                    // accessory SSID
                    try {
                        String result = (String)message.obj;
                        boolean success = false;
                        if (result != null) {
                            if (result.startsWith("SUCCESS|")) {
                                // Newline characters are removed from the SSID. It is written to
                                // the selected entry only when the index is in range, and it
                                // replaces the target only when a target is set, so the target
                                // follows the name the accessory now reports.
                                data.waSSID = result.substring("SUCCESS|".length());
                                data.waSSID = data.waSSID.replaceAll("\n", "");
                                if (data.waWifiModeSelectedIndex > -1 && data.waWifiModeSelectedIndex < data.waWifiModes.size()) {
                                    data.waWifiModes.get(data.waWifiModeSelectedIndex).ssid = data.waSSID;
                                }
                                if (data.waWifiModeTarget != null && data.waWifiModeTarget.length() > 0) {
                                    data.waWifiModeTarget = data.waSSID;
                                }
                                success = true;
                            }
                            else if (result.startsWith("ERROR|Update in progress")) {
                                moveToWifiModeProgress();
                                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(114);
                                asyncTask.execute();
                                break;
                            }
                        }
                        // In the discovery chain, success moves on to 109 at once with a fresh
                        // count. Failure repeats 124 each second up to the limit and then sends
                        // 109 after one second with one retry left.
                        if (message.what == 124) {
                            if (success) {
                                setWAPacketRetriedCount();
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(109);
                                asyncTask.execute();
                            }
                            else {
                                if (waPacketRetriedCount < waPacketRetriedCountLimit) {
                                    waPacketRetriedCount++;
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(124);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                                else {
                                    setWAPacketRetriedCount(4);
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                            asyncTask.setType(109);
                                            asyncTask.execute();
                                        }
                                    }, 1000);
                                }
                            }
                        }
                        else if (data.waDoPing) {
                            if (success) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setWAPacketRetriedCount();
                                        AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                        asyncTask.setType(119);
                                        asyncTask.execute();
                                    }
                                }, 1000);
                            }
                            else {
                                setWAPacketRetriedCount();
                                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                                asyncTask.setType(114);
                                asyncTask.execute();
                                doPing();
                            }
                        }
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 125:
                    // accessory SSID changed
                    try {
                        String result = (String)message.obj;
                        if (result != null) {
                            if (result.startsWith("SUCCESS|")) {
                                // Same SSID handling as 124, followed by a refresh of the AP
                                // settings or accessory settings screen when that screen is the
                                // one shown.
                                data.waSSID = result.substring("SUCCESS|".length());
                                data.waSSID = data.waSSID.replaceAll("\n", "");
                                if (data.waWifiModeSelectedIndex > -1 && data.waWifiModeSelectedIndex < data.waWifiModes.size()) {
                                    data.waWifiModes.get(data.waWifiModeSelectedIndex).ssid = data.waSSID;
                                }
                                if (data.waWifiModeTarget != null && data.waWifiModeTarget.length() > 0) {
                                    data.waWifiModeTarget = data.waSSID;
                                }
                            }
                        }
                        if (data.getMode() == SenaNeoData.MODE_WIFI_ACCESSORY) {
                            if (waMode == WA_MODE_APMODE_SETTINGS) {
                                FragmentAPSettings fragmentAPSettings = FragmentAPSettings.getFragment();
                                if (fragmentAPSettings != null) fragmentAPSettings.updateFragment();
                            }
                            else if (waMode == WA_MODE_SETTING) {
                                FragmentWASettings fragmentWASettings = FragmentWASettings.getFragment();
                                if (fragmentWASettings != null) fragmentWASettings.updateFragment();
                            }
                        }
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 10001:
                    // discovery found accessories
                    try {
                        // The thread has left its receive loop when this code arrives. Cancelling
                        // and clearing the field lets the next startWAPacket create a new thread.
                        if (threadWAPacket != null) {
                            threadWAPacket.cancel();
                            threadWAPacket = null;
                        }
                        if (data.getMode() == SenaNeoData.MODE_WIFI_ACCESSORY) {
                            // In a run started with waUpdating set on the progress screen, finding
                            // any accessory shows the updated notice and skips the query chain.
                            if (waMode == WA_MODE_WIFIMODE_UPDATING && waUpdating) {
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                moveToWifiModeNotificationUpdated();
                                break;
                            }
                        }
                        // With a target set, the thread keeps at most the one matching reply, so
                        // index 0 is chosen. With multi support and no target, -1 leads to the
                        // scan screen instead of the chain. Otherwise the first found accessory is
                        // used.
                        if (data.waWifiModeTarget != null && data.waWifiModeTarget.length() > 0) {
                            data.waWifiModeSelectedIndex = 0;
                        }
                        else if (data.waMultiSupport) {
                            data.waWifiModeSelectedIndex = -1;
                        }
                        else {
                            data.waWifiModeSelectedIndex = 0;
                        }
                        // The chain starts only with a valid selection; otherwise the scan screen
                        // opens and the progress bar is hidden.
                        if (data.waWifiModeSelectedIndex > -1 && data.waWifiModeSelectedIndex < data.waWifiModes.size()) {
                            setWAPacketRetriedCount();
                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                            asyncTask.setType(106);
                            asyncTask.execute();
                            // doPing sets waDoPing at once and sends the first ping 15 seconds
                            // later. The chain's own replies are routed by message.what, so they
                            // are not affected by the flag.
                            doPing(15);
                        }
                        else {
                            moveToApModeSelectWa();
                            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                        }
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 10002:
                    // discovery found nothing
                    try {
                        // Nothing answered during the receive window: the update wait flag is
                        // cleared and the screen is refreshed through the global handler, with the
                        // mode left unchanged.
                        waUpdating = false;
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                        SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
                case 1003:
                    // discovery failed: retry or give up
                    try {
                        // A failed discovery run is repeated after a one-second wait, keeping the
                        // count. Example: after moveToApModeFirst(true) the limit is 0, so the
                        // first failure goes straight to the give-up branch; after an AP connect
                        // the limit is 10.
                        if (waPacketRetriedCount < waPacketRetriedCountLimit)
                        {
                            waPacketRetriedCount++;
                            if (data.getMode() == SenaNeoData.MODE_WIFI_ACCESSORY) {
                                if (waMode == WA_MODE_WIFIMODE_UPDATING && waUpdating) {
                                    FragmentWAProgress fragmentProgress = FragmentWAProgress.getFragment();
                                    if (fragmentProgress != null) fragmentProgress.updateFragment();
                                }
                            }
                            // No count reset, and updateWaUpdating false, so both the count and
                            // waUpdating carry over into the next run. A limit of 0 gives a thread
                            // with repetitionLimit 1.
                            startWAPacket(1000, false, 0, false, false);
                        }
                        else {
                            if (data.getMode() == SenaNeoData.MODE_WIFI_ACCESSORY) {
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                // After giving up, an AP scan ends on the connect-failed screen,
                                // an update ends on the update-failed screen, and anything else
                                // ends on the scan screen without a new discovery.
                                if (waMode == WA_MODE_APMODE_SCAN) {
                                    moveToConnectFailed();
                                }
                                else if (waMode == WA_MODE_WIFIMODE_UPDATING) {
                                    moveToUpdateFailed();
                                }
                                else {
                                    moveToApModeFirst(false);
                                }
                            }
                        }
                    }
                    catch (Exception exception) {
                        ;
                    }
                    break;
            }
        }
    };

    /**
     * Only stores the mode; the shown screen changes on the next replaceSubFragment call.
     */
    public void setWAMode(int newMode)
    {
        waMode = newMode;
    }

    public int getWAMode()
    {
        return waMode;
    }

    /**
     * Returns the root view's height. It returns -1 before onCreateView or after onDestroyView,
     * when frameLayout is null and the call throws.
     */
    public int getViewHeight() {
        try {
            return frameLayout.getHeight();
        }
        catch (Exception exception) {
        }
        return -1;
    }


    /**
     * Resets the count to 0 with the default limit of 5 before a new step starts.
     */
    public void setWAPacketRetriedCount() {
        setWAPacketRetriedCount(0, WA_PACKET_RETRIED_COUNT_LIMIT);
    }

    /**
     * Presets the count under the default limit; a count of 4 leaves exactly one retry.
     */
    public void setWAPacketRetriedCount(int count) {
        setWAPacketRetriedCount(count, WA_PACKET_RETRIED_COUNT_LIMIT);
    }

    /**
     * Both values are replaced together, so a step started after this call never sees an old
     * limit.
     */
    public void setWAPacketRetriedCount(int count, int limit) {
        waPacketRetriedCount = count;
        waPacketRetriedCountLimit = limit;
    }

    /**
     * Keeps pinging on and sends the given ping code after one second with a fresh count. The ping
     * reply case uses it to step through the ping codes after each miss.
     */
    public void redoPing(final int nextType) {
        SenaNeoData data = SenaNeoData.getData();
        data.waDoPing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setWAPacketRetriedCount();
                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                asyncTask.setType(nextType);
                asyncTask.execute();
            }
        }, 1000);
    }

    /**
     * Turns pinging on at once, so the 116 to 126 replies follow the ping cycle from then on. Ping
     * 115 is sent now when the delay is 0 or less, otherwise after that many seconds (15 gives
     * 15000 ms).
     */
    public void doPing(int delayInSeconds) {
        SenaNeoData data = SenaNeoData.getData();
        data.waDoPing = true;
        if (delayInSeconds <= 0) {
            setWAPacketRetriedCount();
            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
            asyncTask.setType(115);
            asyncTask.execute();
        }
        else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setWAPacketRetriedCount();
                    AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                    asyncTask.setType(115);
                    asyncTask.execute();
                }
            }, delayInSeconds * 1000);
        }
    }

    /**
     * The five-second ping used between cycles.
     */
    public void doPing() {
        doPing(5);
    }

    // Starts the UDP discovery of accessories
    public void startWAPacket(int timeout, boolean resetRetriedCount, int retriedCountLimit, boolean waUpdatingIfSet, boolean updateWaUpdating) {
        // waUpdating decides whether the thread counts its wait second by second for the progress
        // screen, and whether result 10001 ends an update. It changes only when updateWaUpdating
        // is true.
        if (updateWaUpdating) waUpdating = waUpdatingIfSet;
        if (resetRetriedCount) {
            setWAPacketRetriedCount(0, retriedCountLimit);
        }
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        SenaNeoData data = SenaNeoData.getData();
        // The shared list and selection are cleared before the thread starts, because the thread
        // adds found accessories to that same list. If a thread is already running, no new one
        // starts, but the list is still cleared and the count still reset when asked.
        data.waWifiModes.clear();
        data.waWifiModeSelectedIndex = -1;
        data.waWifiModeDashboardFromWhere = -1;
        data.waUpdateStatusExpected = SenaNeoData.WA_UPDATE_STATUS_UPDATE_BT;
        if (threadWAPacket == null) {
            // A limit of 0 or less gives a thread built with repetitionLimit 1.
            if (retriedCountLimit > 0)
                threadWAPacket = new ThreadWAPacket(timeout, retriedCountLimit);
            else
                threadWAPacket = new ThreadWAPacket(timeout);
            threadWAPacket.start();
        }
        // Hides the progress bar shown above when neither a receiver nor a discovery thread is
        // present at this point.
        if (waPacketReceiver == null && threadWAPacket == null) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
        }
    }

    /**
     * Three-argument form: always clears waUpdating, so it starts a plain discovery.
     */
    public void startWAPacket(int timeout, boolean resetRetriedCount, int retriedCountLimit) {
        startWAPacket(timeout, resetRetriedCount, retriedCountLimit, false, true);
    }

    /**
     * Two-argument form: limit 0, so after a reset count a failed run is not retried.
     */
    public void startWAPacket(int timeout, boolean resetRetriedCount) {
        startWAPacket(timeout, resetRetriedCount, 0);
    }
    /**
     * Set through startWAPacket. It is true while discovery waits for an accessory after an
     * update, and result 10002 clears it.
     */
    boolean waUpdating;

    /**
     * Also called from the discovery thread. Any pending message with the same code is removed
     * first, so only the newest result of each kind waits in the queue. A null message leaves obj
     * null, which the cases treat as no reply.
     */
    public void triggerHandler(int what, String message) {
        if (handler.hasMessages(what))
            handler.removeMessages(what);
        Message handlerMessage = handler.obtainMessage();
        handlerMessage.what = what;
        if (message != null) handlerMessage.obj = message;
        handler.sendMessage(handlerMessage);
    }

    /**
     * True only when an active network exists and it is Wi-Fi; onActivityResult uses it to decide
     * whether to search after the Wi-Fi settings close.
     */
    public boolean wifiConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)getActivity().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Clears the target and stops pinging before the system Wi-Fi settings open, so ping replies
     * stop continuing the cycle. The result comes back through onActivityResult.
     */
    public void startWifiSetting() {
        SenaNeoData data = SenaNeoData.getData();
        data.waWifiModeTarget = null;
        data.waDoPing = false;
        startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), SUBACTIVITY_WIFI_SETTING);
    }
    public boolean isWaModeWifiMode() {
        return false;
    }

    /**
     * Single shared instance; getFragment returns null until newInstance has run.
     */
    private static FragmentMainWifiAccessory fragment;

    public static FragmentMainWifiAccessory getFragment() {
        return fragment;
    }

    /**
     * Creates the instance once and returns the same object on later calls.
     */
    public static FragmentMainWifiAccessory newInstance() {
        if (fragment == null) {
            fragment = new FragmentMainWifiAccessory();
        }
        return fragment;
    }

    /**
     * Removes the start, scan and help child fragments if they exist; onDestroyView calls it.
     */
    public void removeSubFragment() {
        FragmentWAStart fragmentStart = FragmentWAStart.getFragment();
        if (fragmentStart != null) {
            getFragmentManager().beginTransaction().remove(fragmentStart).commitAllowingStateLoss();
        }
        FragmentWAScan fragmentScan = FragmentWAScan.getFragment();
        if (fragmentScan != null) {
            getFragmentManager().beginTransaction().remove(fragmentScan).commitAllowingStateLoss();
        }
        FragmentWAHelp fragmentHelp = FragmentWAHelp.getFragment();
        if (fragmentHelp != null) {
            getFragmentManager().beginTransaction().remove(fragmentHelp).commitAllowingStateLoss();
        }
    }

    // Shows the sub fragment of the current mode
    public void replaceSubFragment() {
        // Each mode from 0 to 21 replaces the child in fl_wa_main_container with a new fragment
        // that receives the shared instance. The five viewer modes share one viewer fragment, and
        // the updated notice reuses the update-complete fragment. A value outside 0 to 21 leaves
        // the child unchanged. Commits allow state loss, so calls made after the activity saved
        // its state do not throw.
        if (waMode == WA_MODE_START) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAStart fragmentWAStart = FragmentWAStart.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAStart).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_SCAN) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAScan fragmentWAScan = FragmentWAScan.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAScan).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_HELP) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAHelp fragmentWAHelp = FragmentWAHelp.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAHelp).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_SETTING) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWASettings fragmentWASettings = FragmentWASettings.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWASettings).commitAllowingStateLoss();
        }

        else if (waMode == WA_MODE_SETTINGS_WA_LANGUAGE) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWASettingsRadioButton fragmentWASettingsRadioButton = FragmentWASettingsRadioButton.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWASettingsRadioButton).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_CONNECT) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAConnect fragmentWAConnect = FragmentWAConnect.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAConnect).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_FIRMWARE_UPDATE) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAFirmwareUpdate fragmentFirmwareUpdate = FragmentWAFirmwareUpdate.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentFirmwareUpdate).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_UPDATE_FAILED) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAUpdateFailed fragmentWAUpdateFailed = FragmentWAUpdateFailed.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAUpdateFailed).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_UPDATE_COMPLETE) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAUpdateComplete fragmentWAUpdateComplete = FragmentWAUpdateComplete.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAUpdateComplete).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_WIFIMODE_UPDATING) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAProgress fragmentWAProgress = FragmentWAProgress.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAProgress).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_WIFIMODE_NOTIFICATION_UPDATED) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAUpdateComplete fragmentWAUpdateComplete = FragmentWAUpdateComplete.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAUpdateComplete).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_APMODE_SCAN) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentAPScan fragmentAPScan = FragmentAPScan.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentAPScan).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_APMODE_SETTINGS) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentAPSettings fragmentAPSettings = FragmentAPSettings.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentAPSettings).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_APMODE_CONNECT_COMPLETE) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentAPConnectComplete fragmentAPConnectComplete = FragmentAPConnectComplete.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentAPConnectComplete).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_APMODE_CONNECT_FAILED) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentAPConnectFailed fragmentAPConnectFailed = FragmentAPConnectFailed.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentAPConnectFailed).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_APMODE_NETWORK_CONNECT_COMPLETE) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentAPNetworkConnectComplete fragmentAPNetworkConnectComplete = FragmentAPNetworkConnectComplete.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentAPNetworkConnectComplete).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_VIEWER_WDS) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAViewer fragmentWAViewer = FragmentWAViewer.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAViewer).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_VIEWER_WSC) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAViewer fragmentWAViewer = FragmentWAViewer.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAViewer).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_VIEWER_WIM) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAViewer fragmentWAViewer = FragmentWAViewer.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAViewer).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_VIEWER_WST) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAViewer fragmentWAViewer = FragmentWAViewer.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAViewer).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_VIEWER_WA) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAViewer fragmentWAViewer = FragmentWAViewer.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAViewer).commitAllowingStateLoss();
        }
        else if (waMode == WA_MODE_SELECT_PRODUCT) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentWAQuickguideProduct fragmentWAQuickguideProduct = FragmentWAQuickguideProduct.newInstance(FragmentMainWifiAccessory.getFragment());
            fragmentManager.beginTransaction().replace(R.id.fl_wa_main_container, fragmentWAQuickguideProduct).commitAllowingStateLoss();
        }
        updateFragment();
    }


    /**
     * Empty in this class, so the calls from replaceSubFragment and onResume have no effect here.
     */
    @Override
    public void updateFragment() {
    }
    /**
     * Rebuilds the screen for the stored mode. START shows the scan screen without discovery, SCAN
     * shows it with discovery, and an update in progress keeps the screen on, polls with 114 and
     * reopens the progress screen. Modes without a case, such as AP settings and the viewers, fall
     * back to the scan screen without discovery.
     */
    public void moveToWifiAccessoryFragment() {
        switch (waMode) {
            case WA_MODE_START:
                moveToApModeFirst(false);
                break;
            case WA_MODE_SCAN:
                moveToApModeFirst(true);
                break;
            case WA_MODE_HELP:
                moveToWAHelp();
                break;
            case WA_MODE_SETTING:
                moveToWASetting();
                break;
            case WA_MODE_CONNECT:
                moveToWAConnect();
                break;
            case WA_MODE_FIRMWARE_UPDATE:
                moveToFirmwareUpdate();
                break;
            case WA_MODE_UPDATE_FAILED:
                moveToUpdateFailed();
                break;
            case WA_MODE_UPDATE_COMPLETE:
                moveToWAUpdateComplete();
                break;
            case WA_MODE_SETTINGS_WA_LANGUAGE:
                moveToWASettingsWALanguage();
                break;
            case WA_MODE_WIFIMODE_UPDATING:
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
                asyncTask.setType(114);
                asyncTask.execute();
                moveToWifiModeProgress();
                break;
            case WA_MODE_WIFIMODE_NOTIFICATION_UPDATED:
                moveToWifiModeNotificationUpdated();
                break;
            case WA_MODE_APMODE_SCAN:
                moveToApModeSelectAp();
                break;
            default:
                moveToApModeFirst(false);
                break;
        }
    }

    /**
     * Sets the scan mode and shows it, then clears the target and stops pinging in both cases.
     * With auto, discovery starts at once with no wait, a reset count and a limit of 0, so one
     * failed run ends in the give-up branch of result 1003.
     */
    public void moveToApModeFirst(boolean auto) {
        setWAMode(WA_MODE_SCAN);
        replaceSubFragment();
        SenaNeoData data = SenaNeoData.getData();
        if (auto) {
            data.waWifiModeTarget = null;
            data.waDoPing = false;
            startWAPacket(0, true);
        }
        else {
            data.waWifiModeTarget = null;
            data.waDoPing = false;
        }

    }

    /**
     * Only redraws the child for the mode already stored.
     */
    public void moveToApModeNotificationConnectedWa() {
        replaceSubFragment();
    }

    public void moveToApModeSelectAp() {
        setWAMode(WA_MODE_APMODE_SCAN);
        replaceSubFragment();
    }

    /**
     * Used when discovery leaves no valid selection. After the replace, the scan screen is asked
     * to refresh if it already exists.
     */
    public void moveToApModeSelectWa() {
        setWAMode(WA_MODE_SCAN);
        replaceSubFragment();
        FragmentWAScan fragmentScan = FragmentWAScan.getFragment();
        if (fragmentScan != null) fragmentScan.updateFragment();
    }

    /**
     * Page 1 is set before the replace, so callers that want another page set subMode after this
     * call.
     */
    public void moveToWAHelp() {
        setWAMode(WA_MODE_HELP);
        FragmentWAHelp.subMode = FragmentWAHelp.WA_HELP_SUB_MODE_PAGE_1;
        replaceSubFragment();
    }

    /**
     * After the replace, the update-failed fragment is refreshed if getFragment returns one.
     */
    public void moveToUpdateFailed() {
        setWAMode(WA_MODE_UPDATE_FAILED);
        replaceSubFragment();
        FragmentWAUpdateFailed fragmentUpdateFailed = FragmentWAUpdateFailed.getFragment();
        if (fragmentUpdateFailed != null) {
            fragmentUpdateFailed.updateFragment();
        }
    }

    /**
     * The previous mode is recorded only when coming from the connect or settings screen; from
     * elsewhere the earlier value stays.
     */
    public void moveToFirmwareUpdate() {
        if (waMode == WA_MODE_CONNECT || waMode == WA_MODE_SETTING) {
            FragmentWAFirmwareUpdate.modePrev = waMode;
        }
        setWAMode(WA_MODE_FIRMWARE_UPDATE);
        replaceSubFragment();
        FragmentWAFirmwareUpdate fragmentFirmwareUpdate = FragmentWAFirmwareUpdate.getFragment();
        if (fragmentFirmwareUpdate != null) {
            fragmentFirmwareUpdate.updateFragment();
        }
    }

    public void moveToWAUpdateComplete() {
        setWAMode(WA_MODE_UPDATE_COMPLETE);
        replaceSubFragment();
        FragmentWAUpdateComplete fragmentUpdateComplete = FragmentWAUpdateComplete.getFragment();
        if (fragmentUpdateComplete != null) {
            fragmentUpdateComplete.updateFragment();
        }
    }

    /**
     * modePrev is updated only from the connect and scan screens; from elsewhere the earlier value
     * stays.
     */
    public void moveToWASetting() {
        if (waMode == WA_MODE_CONNECT || waMode == WA_MODE_SCAN) {
            FragmentWASettings.modePrev = waMode;
        }
        setWAMode(WA_MODE_SETTING);
        replaceSubFragment();
    }

    /**
     * modePrev records only settings or firmware update as the screen shown before the language
     * list.
     */
    public void moveToWASettingsWALanguage() {
        if (waMode == WA_MODE_SETTING || waMode == WA_MODE_FIRMWARE_UPDATE) {
            FragmentWASettingsRadioButton.modePrev = waMode;
        }
        setWAMode(WA_MODE_SETTINGS_WA_LANGUAGE);
        replaceSubFragment();

    }

    public void moveToWAConnect() {
        setWAMode(WA_MODE_CONNECT);
        replaceSubFragment();
    }

    public void moveToAPSetting() {
        setWAMode(WA_MODE_APMODE_SETTINGS);
        replaceSubFragment();
    }

    public void moveToConnectComplete() {
        setWAMode(WA_MODE_APMODE_CONNECT_COMPLETE);
        replaceSubFragment();
    }

    public void moveToConnectFailed() {
        setWAMode(WA_MODE_APMODE_CONNECT_FAILED);
        replaceSubFragment();
    }

    public void moveToNetworkConnectComplete() {
        setWAMode(WA_MODE_APMODE_NETWORK_CONNECT_COMPLETE);
        replaceSubFragment();
    }

    /**
     * The viewer records whatever mode it was opened from.
     */
    public void moveToViewerWds() {
        FragmentWAViewer.modePrev = waMode;
        setWAMode(WA_MODE_VIEWER_WDS);
        replaceSubFragment();
    }

    /**
     * Besides the viewer's previous mode, an entry from connect or scan is also stored as the
     * settings screen's previous mode.
     */
    public void moveToViewerWsc() {
        FragmentWAViewer.modePrev = waMode;
        if (waMode == WA_MODE_CONNECT || waMode == WA_MODE_SCAN) {
            FragmentWASettings.modePrev = waMode;
        }
        setWAMode(WA_MODE_VIEWER_WSC);
        replaceSubFragment();
    }

    /**
     * Same recording as moveToViewerWsc, for the WIM viewer.
     */
    public void moveToViewerWim() {
        FragmentWAViewer.modePrev = waMode;
        if (waMode == WA_MODE_CONNECT || waMode == WA_MODE_SCAN) {
            FragmentWASettings.modePrev = waMode;
        }
        setWAMode(WA_MODE_VIEWER_WIM);
        replaceSubFragment();
    }

    /**
     * Same recording as moveToViewerWsc, for the WST viewer.
     */
    public void moveToViewerWst() {
        FragmentWAViewer.modePrev = waMode;
        if (waMode == WA_MODE_CONNECT || waMode == WA_MODE_SCAN) {
            FragmentWASettings.modePrev = waMode;
        }
        setWAMode(WA_MODE_VIEWER_WST);
        replaceSubFragment();
    }

    /**
     * Records only the viewer's previous mode, like moveToViewerWds.
     */
    public void moveToViewerWa() {
        FragmentWAViewer.modePrev = waMode;
        setWAMode(WA_MODE_VIEWER_WA);
        replaceSubFragment();
    }

    public void moveToSelectProduct() {
        setWAMode(WA_MODE_SELECT_PRODUCT);
        replaceSubFragment();
    }

    /**
     * Clears the update-complete screen's product code and name, which 114 replies fill in again.
     * The progress screen opens only with a valid selection; without one, discovery restarts from
     * the scan screen.
     */
    public void moveToWifiModeProgress() {
        SenaNeoData data = SenaNeoData.getData();
        FragmentWAUpdateComplete.productCode = null;
        FragmentWAUpdateComplete.deviceName = null;
        if (data.waWifiModeSelectedIndex >= 0 && data.waWifiModeSelectedIndex < data.waWifiModes.size()) {
            setWAMode(WA_MODE_WIFIMODE_UPDATING);
            replaceSubFragment();
        }
        else {
            moveToApModeFirst(true);
        }
    }

    public void moveToWifiModeNotificationUpdated() {
        setWAMode(WA_MODE_WIFIMODE_NOTIFICATION_UPDATED);
        replaceSubFragment();
    }

    /**
     * Does nothing unless apIndexSelected is inside scannedAPs. The password is sent only for an
     * encrypted access point, and the reply is handled by case 103.
     */
    public void connectAp() {
        SenaNeoData data = SenaNeoData.getData();
        if (data.apIndexSelected > -1 && data.apIndexSelected < data.scannedAPs.size()) {
            SenaNeoAP ap = data.scannedAPs.get(data.apIndexSelected);
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
            asyncTask.setType(103);
            asyncTask.strArg1 = ap.ssid;
            if (ap.encryption) {
                asyncTask.strArg2 = data.apPassword;
            }
            else {
                asyncTask.strArg2 = null;
            }
            asyncTask.execute();
        }
    }

    /**
     * Clears the previous list, selection and password, and refreshes the list screen so it shows
     * empty before request 101 is sent. The reply then adds the new access points.
     */
    public void scanAp() {
        SenaNeoData data = SenaNeoData.getData();
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        data.scannedAPs.clear();
        data.apIndexSelected = -1;
        data.apPassword = null;
        FragmentAPScan fragmentApScan = FragmentAPScan.getFragment();
        if (fragmentApScan != null) fragmentApScan.updateFragment();
        AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
        asyncTask.setType(101);
        asyncTask.execute();
    }

    /**
     * Inflates the container, passes this fragment to AsyncTaskWARequest.setFragment, and always
     * starts in START mode with the start screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_wa_main, container, false);
        AsyncTaskWARequest.setFragment(this);
        setWAMode(WA_MODE_START);
        replaceSubFragment();
        return frameLayout;
    }

    /**
     * Calls the empty updateFragment before the superclass method.
     */
    @Override
    public void onResume() {
        updateFragment();
        super.onResume();
    }

    /**
     * Stores the mode in the static waModeOnPaused after the superclass call.
     */
    @Override
    public void onPause() {
        super.onPause();
        waModeOnPaused = waMode;
    }

    /**
     * Clearing the target and waDoPing stops the ping cycle, since its replies continue only while
     * waDoPing is set. frameLayout is set to null, so getViewHeight returns -1 afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SenaNeoData data = SenaNeoData.getData();
        data.waWifiModeTarget = null;
        data.waDoPing = false;
        removeSubFragment();
        frameLayout = null;
    }

    /**
     * Acts only on the Wi-Fi settings request code and only when Wi-Fi is the active network; any
     * other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        SenaNeoData data = SenaNeoData.getData();
        // back from the Wi-Fi settings: look for the accessory on the joined network
        if (requestCode == SUBACTIVITY_WIFI_SETTING && wifiConnected()) {
            // getSSID can return the name inside double quotes, and the discovery thread tests the
            // target with contains, which still matches the bare SSID. The chain starts at 108
            // with the count at 4, so that step gets one retry, without a new discovery.
            data.waWifiModeTarget = ((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
            setWAPacketRetriedCount(4);
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            AsyncTaskWARequest asyncTask = new AsyncTaskWARequest();
            asyncTask.setType(108);
            asyncTask.execute();
        }
    }

    // Broadcasts a discovery request and collects the replying accessories
    private class ThreadWAPacket extends Thread {
        /**
         * repetitionLimit takes the retry limit passed to startWAPacket, or 1 when that limit is
         * 0.
         */
        private int repetitionLimit = 1;
        /**
         * Receive window in milliseconds after the broadcast; each receive gets whatever is left
         * of it as its socket timeout.
         */
        final int repetitionInterval = 5000;
        /**
         * Milliseconds to wait before broadcasting; 0 or less broadcasts at once.
         */
        private int timeout;
        /**
         * Set by cancel and checked before each receive.
         */
        private boolean cancelled;
        private int repetition;

        /**
         * Stores the wait and the limit; run resets the cancel flag and repetition again when the
         * thread starts.
         */
        public ThreadWAPacket(int timeout, int repetitionLimit) {
            this.timeout = timeout;
            this.cancelled = false;
            this.repetition = 0;
            this.repetitionLimit = repetitionLimit;
        }
        /**
         * One-argument form, used by startWAPacket when the caller's limit is 0 or less.
         */
        public ThreadWAPacket(int timeout) {
            this(timeout, 1);
        }
        /**
         * No wait before the broadcast.
         */
        public ThreadWAPacket() {
            this(0);
        }

        /**
         * Waits timeout ms, sends one broadcast to the fixed port, and reads replies until the
         * window ends, the thread is cancelled, or the wanted accessory replies. Found accessories
         * go into the shared waWifiModes. The result is posted as 10001 when any were found,
         * otherwise as 10002 after a normal end or 1003 after an exception, which includes a
         * receive timeout.
         */
        public void run() {
            cancelled = false;
            repetition = 0;
            // Replies longer than 64 bytes are cut to the buffer size by DatagramSocket.
            byte[] receiveData = new byte[64];
            String message = "IP DISCOVERY REQUEST";
            byte[] sendData = message.getBytes();
            int port = 2050;
            SenaNeoData data = SenaNeoData.getData();
            DatagramSocket socket = null;
            try {
                int i = 0;
                if (timeout > 0) {
                    // With waUpdating set, the wait runs one second at a time. Example: timeout
                    // 30000 posts the values 1 to 29 to the progress screen and breaks when i
                    // reaches 30. Timeout 1000 breaks on the first pass without posting anything.
                    if (FragmentMainWifiAccessory.this.waUpdating) {
                        // report each second waited to the progress screen
                        while (true) {
                            sleep(1000);
                            i++;
                            int seconds = i * 1000;
                            if (seconds >= timeout) {
                                break;
                            }
                            Message msg = handler.obtainMessage();
                            msg.what = HANDLER_WA_UPDATE_PROGRESS;
                            msg.obj = i;
                            handler.sendMessage(msg);
                        }
                    }
                    else {
                        sleep(timeout);
                    }
                }
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                // The broadcast address comes from AsyncTaskWARequest.getBroadcastAddress, and the
                // request is sent once per run.
                DatagramPacket packet = new DatagramPacket(sendData, sendData.length, AsyncTaskWARequest.getBroadcastAddress(), port);
                socket.send(packet);
                long start = System.currentTimeMillis();
                long diff = 0;
                // Elapsed time counts from the send, and each receive gets the rest of the 5000 ms
                // window. The timeout is never 0, which would mean no timeout. Example: after 4200
                // ms, only 800 ms are left.
                while (!cancelled && diff < repetitionInterval) {
                    receiveData = new byte[64];
                    packet = new DatagramPacket(receiveData, receiveData.length);
                    socket.setSoTimeout(repetitionInterval - (int)diff);
                    socket.receive(packet);
                    // waiting for a given accessory does not time out
                    if (data.waWifiModeTarget != null && data.waWifiModeTarget.length() > 0) {
                        // diff stays 0, so each receive again waits the full 5000 ms, and the loop
                        // ends only on a match, a cancel or a receive timeout.
                        diff = 0;
                    }
                    else {
                        diff = System.currentTimeMillis() - start;
                    }
                    // Packets that are not discovery responses still use up the window, because
                    // diff was updated before this test.
                    message = WAPacketReceiver.stringFromPacket(packet);
                    if (message.startsWith("IP DISCOVERY RESPONSE:") == false) {
                        // not a discovery response: skipped, the socket keeps listening
                        continue;
                    }
                    else {
                        // reply is "<ssid>[:<security level>]"
                        String ssid = message.substring("IP DISCOVERY RESPONSE:".length()).trim();
                        // Example: NAME:2 gives SSID NAME and security level 2. With no colon, or
                        // a level that is not a number, the level is 0, and text after a second
                        // colon is ignored.
                        String [] results = ssid.split(":");
                        int securityLevel;
                        if (results.length == 1) {
                            ssid = results[0];
                            securityLevel = 0;
                        }
                        else {
                            ssid = results[0];
                            try {
                                securityLevel = Integer.parseInt(results[1]);
                            }
                            catch (Exception exception) {
                                securityLevel = 0;
                            }
                        }
                        SenaNeoWAWifiMode wifiMode = new SenaNeoWAWifiMode();
                        wifiMode.ipAddress = packet.getAddress().getHostAddress();
                        wifiMode.ssid = ssid;
                        wifiMode.securityLevel = securityLevel;
                        // With a target, a reply whose SSID is not contained in the target is
                        // skipped. The first match ends the loop, so the list holds at most one
                        // entry.
                        if (data.waWifiModeTarget != null && data.waWifiModeTarget.length() > 0) {
                            if (data.waWifiModeTarget.contains(wifiMode.ssid) == false)
                                continue;
                            else {
                                data.waWifiModes.add(wifiMode);
                                break;
                            }
                        }
                        else {
                            // Without a target, replies from that one fixed address are skipped.
                            // The loop ends on the first accessory added unless multi support is
                            // on, in which case it keeps collecting until the window closes.
                            if (wifiMode.ipAddress.equals("10.42.0.1")) {
                                continue;
                            }
                            else {
                                data.waWifiModes.add(wifiMode);
                                if (!data.waMultiSupport) break;
                            }
                        }
                    }
                }
                // Reached only after a normal end of the loop. The receiver is cancelled and
                // cleared, and any error thrown by cancel is ignored.
                if (FragmentMainWifiAccessory.this.waPacketReceiver != null) {
                    try {
                        FragmentMainWifiAccessory.this.waPacketReceiver.cancel();
                    }
                    catch (Throwable throwable) {}
                    FragmentMainWifiAccessory.this.waPacketReceiver = null;
                }
                // A normal end posts 10001 when anything was found and 10002 when the list is
                // empty.
                if (data.waWifiModes.size() > 0) {
                    FragmentMainWifiAccessory.this.triggerHandler(10001, null);
                }
                else {
                    FragmentMainWifiAccessory.this.triggerHandler(10002, null);
                }
            }
            catch (Exception exception) {
                // The field is cleared before posting, so the 1003 retry, which starts a thread
                // only while the field is null, can create a new one. Thread does not override
                // equals, so this is an identity test, and a newer thread stored in the field is
                // left alone.
                if (equals(threadWAPacket)) threadWAPacket = null;
                // A receive timeout after at least one reply, as happens with multi support, still
                // counts as found.
                if (data.waWifiModes.size() > 0) {
                    FragmentMainWifiAccessory.this.triggerHandler(10001, null);
                }
                else {
                    FragmentMainWifiAccessory.this.triggerHandler(1003, null);
                }
            }
            finally {
                // The socket is closed on every path, and errors from close are ignored.
                try {
                    if (socket != null) {
                        socket.close();
                    }
                }
                catch (Throwable throwable) {
                }
            }
            // Clears the field after a normal end as well, unless another thread has replaced it.
            if (equals(threadWAPacket)) threadWAPacket = null;
        }
        /**
         * Sets the flag read by the receive loop and interrupts the thread. The interrupt ends a
         * pending sleep with an InterruptedException, which sends the run into its catch.
         */
        public void cancel()
        {
            cancelled = true;
            interrupt();
        }
    }
}
