/*
 * Keeps the state of a headset that speaks the line-based AT protocol and runs that protocol over
 * a Bluetooth socket. A write code goes through getCommands into Command lines, which the inner
 * ThreadConnect queues and sends one at a time, each guarded by its own ThreadTimeout, while its
 * reader loop splits the input into lines for readLine. readLine ends the command in flight on OK,
 * ERROR or the command's own response texts, passes info lines to readInfo, which updates these
 * fields and SenaNeoData, and calls finish after the last line of a code. finish moves the connect
 * sequence from identification to device settings to the state read, and posts the handler
 * messages. The queue, the command in flight, the failed flag and the timer are shared by caller,
 * reader and timer threads under the ThreadConnect monitor.
 */
package com.cyteno.neo.data;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The AT protocol of the older headsets (catalogue protocol types 0 and 1) and the state of such a
 * headset. SenaNeoData.atData is never null, and neither is threadConnect: while no AT headset is
 * connected it is an idle ThreadConnect whose write does nothing.
 *
 * Wire format: plain text lines in UTF-8, each ended by "\r\n".
 * - The app sends one command a line: "AT+NAME?" reads NAME, "AT+NAME=a,b" sets it or acts.
 * - The headset answers with zero or more info lines "+NAME:a,b" and then "OK" or "ERROR". Info
 *   lines may also come unasked (a state changed on the headset); they update the same fields.
 *   Any other line is a wrong reply.
 * - One command is in flight at a time: threadConnect.write(code) queues the lines of the code,
 *   and each line is sent when the one before got its OK or ERROR.
 * - No OK or ERROR within 10 s (1 s for the product id and product key) is a timeout: handler
 *   message 10. A wrong reply, a product id the catalogue does not know, or an ERROR while the
 *   headset is identified is handler message 8. Both stop the connection; during auto-connect the
 *   SMAI protocol is tried next (SenaNeoHandler).
 *
 * Commands (values are decimal unless said otherwise) and the info lines they get:
 *   AT+PID?                 +PID:<product id as the catalogue lists it, e.g. 4 hex digits>
 *   AT+PSKEY?<key>          +PSKEY:<key>,<value in hex, two digits a byte>
 *   AT+PSKEY=<key>,<hex>    (a device setting, write 15)
 *   AT+VER?                 +VER:<8 hex digits MMMMTTSS: major*10+minor, secondary type, secondary>
 *   AT+BDADDR?              +BDADDR:<12 hex digits>
 *   AT+NAME? / AT+NAME=<n>  +NAME:<name>
 *   AT+INFO?                +INFO:<FM radio 0/1>,<acceleration sensor 0/1>,<SF1 intercom 0/1>
 *   AT+FM? / AT+FM=<ON|OFF|SEEKUP|SEEKDOWN|SCAN|SCANSTOP|SHARE|UNSHARE|PRESET,<0..9>>
 *                           +FM:<state>,<scanning>,<sharing 0/1>,<frequency in 10 kHz>
 *                           state 0 off, 1 not available now, 4 on, 5 on and busy;
 *                           scanning 1 no, 2 yes
 *   AT+FMSET? / AT+FMSET=<region>,<RDS AF>,<10 presets>   +FMSET:<the same>
 *   AT+MUSIC? / AT+MUSIC=<PLAY|STOP|NEXT|PREV|SHARE|UNSHARE>
 *                           +MUSIC:<enabled 0/1>,<playing 0/1>,<sharing 0/1>
 *   AT+AUDIO?               +AUDIO:<multitasking on>,<multitasking setting on>,<source priority>
 *   AT+MESH? / AT+MESH=<ON|OFF|GROUPING|CANCEL|RESET|MIC,<0/1>|MODE[,<2/3>]|CHANNEL,<0..8>
 *                       |INVITATION,<1 accept/0 decline>>
 *                           +MESH:<on 0/1>,<mic 1 off/2 on>,<mode>,<next mode>,<channel>
 *   unasked                 +INVITE:<name of the rider inviting to music sharing>
 *   AT+BTIC? / AT+BTIC=<CONNECT,<slot>|DISCONNECT,<slot>|GROUP,<1/0>>
 *                           +BTIC:<group intercom 0/1>,<slot of channel 1>,<slot of channel 2>
 *                           (slot -1 = channel free)
 *   AT+PAIR? / AT+PAIR=<address of slot 0>,<slot 1>,...     +PAIR:<slot>,<address>,<name> a slot
 *   AT+GROUP? / AT+GROUP=<address>,...  +GROUP:<address>,<name> a member
 *   AT+GROUPCONNECT
 *   AT+SCAN=1 / AT+SCAN=0   after OK: +SCAN:<address>,<name> a device found, +SCAN:END
 *   AT+TEST=<address>       +TEST:<address>,<name>
 *   AT+VOL? / AT+VOL=<kind>,<value>    +VOL:<kind>,<value>,<min>,<max> a volume; kinds INTERCOM,
 *                           HEADSET, MUSIC, FM, MIX, AUX, AMBIENT, UNIVERSAL, BACKGROUND
 *   AT+LED? / AT+LED=<1..4> +LED:<state 1..4>
 *   AT+SPDIAL? / AT+SPDIAL=<index>,<number>   +SPDIAL:<index>,<number> a speed dial
 *   AT+CALL=<index>         (calls a speed dial)
 * A device-setting operation (an item_operation item; its userPSKey indexes the operations of the
 * device-settings file) sends the operation's command text as it is, and its response_ok /
 * response_error texts end it like OK / ERROR.
 */
public class SenaNeoATData {

    /**
     * Size of fmRadioPresets after initializeFMRadioValues; a +FMSET line fills at most this many
     * presets, and write 27 sends every entry.
     */
    private static final int COUNT_FMRADIO_PRESETS = 10;
    /**
     * speedDialSize after a reset, so isPhoneControlAvailable is true even before any +SPDIAL
     * line; +SPDIAL indices outside 0..2 are ignored.
     */
    private static final int COUNT_SPEED_DIALS = 3;

    // write codes of the connect sequence: identification (internal), then the state read after
    // the device settings (SenaNeoData.doAfterReadDeviceSettingCategories)
    private static final int COMMAND_IDENTIFY = 1;
    /**
     * 0x0E is 14, the write 14 that the finish comment refers to.
     */
    private static final int COMMAND_READ_STATE = 0x0E;

    // set when the identification found the product in the catalogue
    private boolean productIdentified;

    /**
     * Replaced by startThreadConnect and stopBluetooth, and by ThreadConnect.run when its link
     * ends while it is still the current one.
     */
    public ThreadConnect threadConnect = new ThreadConnect(null);

    // FM radio
    public int fmRadioState;
    public int fmRadioScanning;
    /**
     * -1 after a reset, until a +FM line sets it.
     */
    public int fmRadioCurrentFrequency;
    public int fmRadioRegion;
    public int fmRadioRDSAF;
    /**
     * Only initializeFMRadioValues adds entries; readInfo only overwrites existing ones, so the
     * list keeps its ten entries.
     */
    public ArrayList<Integer> fmRadioPresets = new ArrayList<Integer>();
    private int fmRadioSharing;

    // Music and audio
    private int musicEnabled;
    private int musicPlaying;
    private int musicSharing;
    private int audioMultitasking;
    private int audioMultitaskingSetting;
    private int audioSourcePriority;
    private boolean sf1Intercom;

    // Mesh intercom
    private int meshIntercomOn;
    /**
     * Reset to 1, which the class comment lists as mic off.
     */
    public int meshIntercomMic;
    public int meshIntercomMode;
    public int meshIntercomNextMode;
    public int meshIntercomPublicChannel;
    public boolean cancelledOnMeshGrouping;

    // Bluetooth intercom
    private int groupIntercom;
    /**
     * The two intercom channels; each indexPairingList is the pairing-list slot from the last
     * +BTIC line, or -1 when the channel is free.
     */
    public SenaNeoATIntercomConnected[] bluetoothIntercomConnected = new SenaNeoATIntercomConnected[] {
            new SenaNeoATIntercomConnected(), new SenaNeoATIntercomConnected() };
    /**
     * Mirrors the headset's slots by position: +PAIR lines grow it to slot + 1 and fill that slot.
     */
    public ArrayList<SenaNeoATIntercomDevice> pairingListIntercomDevices = new ArrayList<SenaNeoATIntercomDevice>();
    /**
     * Deep copy of the live list, taken when the state read or write 16 or 17 finishes; recover...
     * copies it back.
     */
    public ArrayList<SenaNeoATIntercomDevice> pairingListIntercomDevicesEditing = new ArrayList<SenaNeoATIntercomDevice>();
    public SenaNeoATIntercomSetting intercomSetting = new SenaNeoATIntercomSetting();
    /**
     * Filled by +SCAN lines; contains keeps out entries equal to one already listed.
     */
    public ArrayList<SenaNeoBluetoothDevice> scannedDevices = new ArrayList<SenaNeoBluetoothDevice>();
    /**
     * -1 means nothing selected; a reset sets both indices back to -1.
     */
    public int deviceListDeviceIndexSelected;
    public int groupSettingIntercomDeviceIndexSelected;
    // devices whose names a test (write 12) or the saved aliases told
    private ArrayList<SenaNeoAliasBluetoothDevice> testedDevices = new ArrayList<SenaNeoAliasBluetoothDevice>();

    // LED and phone
    public int ledLightsState;
    /**
     * An empty string marks an empty speed-dial slot (isSpeedDialEmpty).
     */
    public ArrayList<String> speedDial = new ArrayList<String>();
    public int speedDialSize;

    // Volumes: X is the value last written, XCurrent the one shown
    public int volumeIntercom, volumeIntercomCurrent, volumeIntercomMin, volumeIntercomMax;
    /**
     * setVolume sets the four fields of a kind together; min and max come only from +VOL lines and
     * are 0 after a reset.
     */
    public int volumeHeadset, volumeHeadsetCurrent, volumeHeadsetMin, volumeHeadsetMax;
    public int volumeMusic, volumeMusicCurrent, volumeMusicMin, volumeMusicMax;
    public int volumeFMRadio, volumeFMRadioCurrent, volumeFMRadioMin, volumeFMRadioMax;
    public int volumeMix, volumeMixCurrent, volumeMixMin, volumeMixMax;
    public int volumeAux, volumeAuxCurrent, volumeAuxMin, volumeAuxMax;
    public int volumeAmbient, volumeAmbientCurrent, volumeAmbientMin, volumeAmbientMax;
    public int volumeUniversalIntercom, volumeUniversalIntercomCurrent, volumeUniversalIntercomMin, volumeUniversalIntercomMax;
    public int volumeBackground, volumeBackgroundCurrent, volumeBackgroundMin, volumeBackgroundMax;

    /**
     * All fields start at the not-connected values, so the getters give defined answers before any
     * headset answers.
     */
    public SenaNeoATData()
    {
        initializeAsBluetoothNotConnected();
    }

    /**
     * Resets every headset-derived field; threadConnect, testedDevices and productIdentified are
     * left as they are.
     */
    public void initializeAsBluetoothNotConnected()
    {
        initializeFMRadioValues();
        initializeSpeedDialValues();
        fmRadioState = 0;
        fmRadioScanning = 0;
        fmRadioCurrentFrequency = -1;
        fmRadioSharing = 0;
        musicEnabled = 0;
        musicPlaying = 0;
        musicSharing = 0;
        audioMultitasking = 0;
        audioMultitaskingSetting = 0;
        audioSourcePriority = 0;
        sf1Intercom = false;
        meshIntercomOn = 0;
        meshIntercomMic = 1;
        meshIntercomMode = 1;
        meshIntercomNextMode = 0;
        meshIntercomPublicChannel = 0;
        cancelledOnMeshGrouping = false;
        groupIntercom = 0;
        // With both channels at -1, isBluetoothIntercomOn and the sharing checks give false.
        bluetoothIntercomConnected[0].indexPairingList = -1;
        bluetoothIntercomConnected[1].indexPairingList = -1;
        pairingListIntercomDevices.clear();
        pairingListIntercomDevicesEditing.clear();
        // A new object rather than cleared lists, so a reference taken earlier keeps the old group
        // lists.
        intercomSetting = new SenaNeoATIntercomSetting();
        scannedDevices.clear();
        deviceListDeviceIndexSelected = -1;
        groupSettingIntercomDeviceIndexSelected = -1;
        ledLightsState = 0;
        // setVolume makes value, shown value, min and max 0 for each of the nine kinds.
        setVolume("INTERCOM", 0, 0, 0);
        setVolume("HEADSET", 0, 0, 0);
        setVolume("MUSIC", 0, 0, 0);
        setVolume("FM", 0, 0, 0);
        setVolume("MIX", 0, 0, 0);
        setVolume("AUX", 0, 0, 0);
        setVolume("AMBIENT", 0, 0, 0);
        setVolume("UNIVERSAL", 0, 0, 0);
        setVolume("BACKGROUND", 0, 0, 0);
    }

    /**
     * Rebuilds the presets as ten zeros and sets region and RDS AF back to 0.
     */
    public void initializeFMRadioValues()
    {
        fmRadioRegion = 0;
        fmRadioRDSAF = 0;
        fmRadioPresets.clear();
        for (int i = 0; i < COUNT_FMRADIO_PRESETS; i++) {
            fmRadioPresets.add(0);
        }
    }

    /**
     * Back to three empty slots, so every isSpeedDialEmpty(0..2) is true.
     */
    public void initializeSpeedDialValues()
    {
        speedDialSize = COUNT_SPEED_DIALS;
        speedDial.clear();
        for (int i = 0; i < speedDialSize; i++) {
            speedDial.add("");
        }
    }

    /**
     * The new thread's run queues the identification (COMMAND_IDENTIFY) before its first read; the
     * previous threadConnect is only replaced here, not cancelled.
     */
    public void startThreadConnect(BluetoothSocket socket) {
        threadConnect = new ThreadConnect(socket);
        threadConnect.start();
    }

    /**
     * Returns true if a connection was stopped. threadConnect is idle afterwards.
     */
    public boolean stopBluetooth()
    {
        // cancel closes the streams and the socket and marks the thread failed; an idle thread has
        // no socket and returns false.
        boolean stopped = threadConnect.cancel();
        // A fresh idle thread makes later writes no-ops; the stopped thread's run sees it is no
        // longer threadConnect and does not replace it again.
        threadConnect = new ThreadConnect(null);
        return stopped;
    }

    /**
     * True while no AT command is waiting for its reply (so also while not connected); the app
     * gates its actions with it (SenaNeoData.getActionEnabled).
     */
    public boolean getEnabledStatusAllCommands()
    {
        return threadConnect.isIdle();
    }

    /* FM radio */

    public boolean isFMRadioOn() { return fmRadioState >= 4; }

    /**
     * Only state 1 counts as disabled: state 0 (off) is still enabled, and states 4 and 5 are on.
     */
    public boolean isFMRadioEnabled() { return fmRadioState != 1; }

    public boolean isFMRadioScanning() { return fmRadioScanning == 2; }

    public boolean isFMRadioSharingOn() { return fmRadioSharing == 1; }

    /**
     * Example: fmRadioState 5 and channel 1 at slot 0 gives true; already sharing gives true
     * whatever the radio and intercom state.
     */
    public boolean isFMRadioSharingPossible() { return isFMRadioSharingOn() || (isFMRadioOn() && isBluetoothIntercomOn()); }

    /* Music */

    public boolean isMusicEnabled() { return musicEnabled == 1; }

    public boolean isMusicOn() { return musicPlaying == 1; }

    public boolean isMusicSharingOn() { return musicSharing == 1; }

    /**
     * Unlike FM sharing, music needs no playing state, only a sharing flag or a connected
     * Bluetooth intercom channel.
     */
    public boolean isMusicSharingPossible() { return isMusicSharingOn() || isBluetoothIntercomOn(); }

    public boolean isMeshMusicSharingPossible() { return isMeshIntercomOn(); }

    public boolean isAudioMultitaskingOn() { return audioMultitasking == 1; }

    public boolean isAudioMultitaskingSettingOn() { return audioMultitaskingSetting == 1; }

    public int getAudioSourcePriority() { return audioSourcePriority; }

    /* Mesh and Bluetooth intercom */

    public boolean isMeshIntercomOn() { return meshIntercomOn == 1; }

    /**
     * A channel counts as connected when its slot is 0 or more; one connected channel is enough.
     */
    public boolean isBluetoothIntercomOn()
    {
        return bluetoothIntercomConnected[0].indexPairingList >= 0 || bluetoothIntercomConnected[1].indexPairingList >= 0;
    }

    public boolean isGroupIntercomOn() { return groupIntercom == 1; }

    public boolean isThisSFs() { return SenaNeoData.getData().isThisSFs(); }

    public boolean supportedSF1Intercom() { return sf1Intercom; }

    /**
     * One entry per pairing-list slot (3): 1 if a channel is connected to it, otherwise 0.
     */
    public int[] getBluetoothIntercomInfo()
    {
        // Slots outside 0..2 from a +BTIC line are ignored, and two channels on one slot still
        // give a single 1; example: slots -1 and 2 give {0, 0, 1}.
        int[] info = new int[3];
        for (int i = 0; i < bluetoothIntercomConnected.length; i++) {
            int index = bluetoothIntercomConnected[i].indexPairingList;
            if (index >= 0 && index < info.length) {
                info[index] = 1;
            }
        }
        return info;
    }

    /**
     * Each entry is copied into a new device, so later edits to one list do not reach the other.
     */
    public void recoverPairingListIntercomDevicesFromPairingListIntercomDevicesEditing()
    {
        pairingListIntercomDevices.clear();
        for (int i = 0; i < pairingListIntercomDevicesEditing.size(); i++) {
            SenaNeoATIntercomDevice device = new SenaNeoATIntercomDevice();
            device.copyWith(pairingListIntercomDevicesEditing.get(i));
            pairingListIntercomDevices.add(device);
        }
    }

    /**
     * Same deep copy in the other direction; run when the state read or write 16 or 17 finishes.
     */
    private void copyPairingListToEditing()
    {
        pairingListIntercomDevicesEditing.clear();
        for (int i = 0; i < pairingListIntercomDevices.size(); i++) {
            SenaNeoATIntercomDevice device = new SenaNeoATIntercomDevice();
            device.copyWith(pairingListIntercomDevices.get(i));
            pairingListIntercomDevicesEditing.add(device);
        }
    }

    /**
     * A device with the same address is replaced.
     */
    public void setTestedDeviceWithBluetoothDevice(SenaNeoAliasBluetoothDevice device)
    {
        // The first entry equal to device is overwritten in place, so the list keeps one entry per
        // match and its first position.
        for (int i = 0; i < testedDevices.size(); i++) {
            if (testedDevices.get(i).equals(device)) {
                testedDevices.set(i, device);
                return;
            }
        }
        testedDevices.add(device);
    }

    /**
     * Returns the name of the first tested entry equal to device, or null when none matches.
     */
    public String getTestedDeviceNameWithBDAddress(SenaNeoBluetoothDevice device)
    {
        for (int i = 0; i < testedDevices.size(); i++) {
            if (testedDevices.get(i).equals(device)) {
                return testedDevices.get(i).deviceName;
            }
        }
        return null;
    }

    /* Phone */

    public boolean isPhoneControlAvailable() { return speedDialSize > 0; }

    /**
     * index must lie within speedDial (0..2 after a reset), or get throws.
     */
    public boolean isSpeedDialEmpty(int index) { return speedDial.get(index).isEmpty(); }

    /* Pairing list and SPM records */

    public void syncSPMRecordsAndPairingList()
    {
        // Same sync without the confirm flag.
        syncSPMRecordsAndPairingList(false);
    }

    /**
     * As SenaNeoSMAIData does: with no record for this headset, or one not changed in the app, the
     * pairing list is read (17) and the record rebuilt from it; a changed record is written to the
     * headset (16) first.
     */
    public void syncSPMRecordsAndPairingList(boolean syncSPMRecordAndPairingListWithConfirm)
    {
        SenaNeoData senaNeoData = SenaNeoData.getData();
        // Stored on SenaNeoData before anything is written.
        senaNeoData.syncSPMRecordAndPairingListWithConfirm = syncSPMRecordAndPairingListWithConfirm;

        // The records are loaded on first use only, while the list is still empty.
        if (senaNeoData.spmRecords.size() == 0)
            senaNeoData.readSPMRecords();

        int spmRecordIndex = senaNeoData.getSPMRecordIndexForBluetoothDevice();
        // No record, or an unchanged one: the pairing list is read (17), and finish(17) rebuilds
        // the record from what the +PAIR lines stored.
        if (spmRecordIndex == -1 || !senaNeoData.spmRecords.get(spmRecordIndex).spmDevice.changed) {
            threadConnect.write(17);
            return;
        }

        SenaNeoSPMRecord spmRecord = senaNeoData.spmRecords.get(spmRecordIndex);
        // Pads the live list to at least the record's length; it never shrinks, so extra trailing
        // slots are cleared by the next loop.
        while (pairingListIntercomDevices.size() < spmRecord.pairingList.size()) {
            pairingListIntercomDevices.add(new SenaNeoATIntercomDevice());
        }
        for (int i = 0; i < pairingListIntercomDevices.size(); i++) {
            // Every slot is cleared first and filled only from a non-empty record entry; example:
            // record [A, empty] over three slots gives [A, empty, empty].
            pairingListIntercomDevices.get(i).initialize();
            if (i < spmRecord.pairingList.size() && !spmRecord.pairingList.get(i).isEmpty()) {
                pairingListIntercomDevices.get(i).setDeviceBDAddress(spmRecord.pairingList.get(i).deviceBDAddress);
                pairingListIntercomDevices.get(i).deviceName = spmRecord.pairingList.get(i).deviceName;
            }
        }
        // finish hides the progress bar only when the write ends without OK.
        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
        threadConnect.write(16);
    }

    /**
     * Replaces this headset's record with one built from the live pairing list and saves the
     * records; run by finish for writes 16 and 17.
     */
    private void updateSPMRecordsWithPairingListIntercomDevices()
    {
        SenaNeoData senaNeoData = SenaNeoData.getData();

        int spmRecordIndex = senaNeoData.getSPMRecordIndexForBluetoothDevice();
        // -1 means no record yet; the bounds check keeps remove from throwing on any other index
        // outside the list.
        if (spmRecordIndex > -1 && spmRecordIndex < senaNeoData.spmRecords.size())
            senaNeoData.spmRecords.remove(spmRecordIndex);

        SenaNeoSPMRecord spmRecord = new SenaNeoSPMRecord();
        senaNeoData.setSPMDeviceFromBluetoothDevice(spmRecord);
        for (int i = 0; i < pairingListIntercomDevices.size(); i++) {
            SenaNeoSPMDevice spmDevice = new SenaNeoSPMDevice();
            // Empty slots still add a blank device, so the record keeps the headset's slot count
            // and positions.
            if (!pairingListIntercomDevices.get(i).isEmpty()) {
                spmDevice.setDeviceBDAddress(pairingListIntercomDevices.get(i).deviceBDAddress);
                spmDevice.deviceName = pairingListIntercomDevices.get(i).deviceName;
            }
            spmRecord.pairingList.add(spmDevice);
        }

        // The new record goes first and spmRecordIndex points at it.
        senaNeoData.spmRecords.add(0, spmRecord);
        senaNeoData.spmRecordIndex = 0;
        senaNeoData.saveSPMRecords();
    }

    /* Volumes */

    private void setVolume(String kind, int value, int min, int max)
    {
        // An unknown kind from a +VOL line matches no case and changes nothing; example:
        // "+VOL:MUSIC,5,0,15" sets volumeMusic and volumeMusicCurrent to 5, min 0, max 15.
        switch (kind) {
            case "INTERCOM": volumeIntercom = volumeIntercomCurrent = value; volumeIntercomMin = min; volumeIntercomMax = max; break;
            case "HEADSET": volumeHeadset = volumeHeadsetCurrent = value; volumeHeadsetMin = min; volumeHeadsetMax = max; break;
            case "MUSIC": volumeMusic = volumeMusicCurrent = value; volumeMusicMin = min; volumeMusicMax = max; break;
            case "FM": volumeFMRadio = volumeFMRadioCurrent = value; volumeFMRadioMin = min; volumeFMRadioMax = max; break;
            case "MIX": volumeMix = volumeMixCurrent = value; volumeMixMin = min; volumeMixMax = max; break;
            case "AUX": volumeAux = volumeAuxCurrent = value; volumeAuxMin = min; volumeAuxMax = max; break;
            case "AMBIENT": volumeAmbient = volumeAmbientCurrent = value; volumeAmbientMin = min; volumeAmbientMax = max; break;
            case "UNIVERSAL": volumeUniversalIntercom = volumeUniversalIntercomCurrent = value; volumeUniversalIntercomMin = min; volumeUniversalIntercomMax = max; break;
            case "BACKGROUND": volumeBackground = volumeBackgroundCurrent = value; volumeBackgroundMin = min; volumeBackgroundMax = max; break;
        }
    }

    /* Commands */

    private static class Command {
        /**
         * The write code the line belongs to, which tells readInfo and finish how to treat its
         * replies.
         */
        int type;
        String line;
        /**
         * Extra texts that end the command like OK or ERROR; null for plain lines, which equals no
         * received line, so only OK and ERROR end them.
         */
        String responseOK;
        String responseError;
        /**
         * Milliseconds the ThreadTimeout waits for OK or ERROR before failing the connection.
         */
        int timeout = ThreadConnect.BLUETOOTH_COMMAND_TIMEOUT;
        /**
         * Set by write on the final line of a code; finish runs only when that line ends.
         */
        boolean last;

        Command(int type, String line) {
            this.type = type;
            this.line = line;
        }
    }

    /**
     * Two uppercase hex digits a byte; the 0xFF mask keeps negative bytes from sign extension;
     * example: {0x0A, -1} gives "0AFF", and null gives "".
     */
    private static String toHex(byte[] bytes)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            stringBuilder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return stringBuilder.toString();
    }

    /**
     * One PSKEY read per value of the category, in list order.
     */
    private static void addReadPSKeys(ArrayList<Command> commands, int type, SenaNeoDeviceSettingCategory category)
    {
        for (int i = 0; i < category.values.size(); i++) {
            commands.add(new Command(type, "AT+PSKEY?" + category.values.get(i).userPSKey));
        }
    }

    /**
     * The lines of write code type, built from the fields the callers set just before.
     */
    private ArrayList<Command> getCommands(int type)
    {
        // Unknown codes, and write 15 when its lookup throws, give an empty list, which write
        // drops without sending anything.
        SenaNeoData data = SenaNeoData.getData();
        ArrayList<Command> commands = new ArrayList<Command>();
        String line = null;

        switch (type) {
            case COMMAND_IDENTIFY:
                // Cleared so finish can tell whether the +PID or the product-key reply identified
                // the product.
                productIdentified = false;
                commands.add(new Command(type, "AT+PID?"));
                // Only the product id read uses the short 1 s timeout.
                commands.get(0).timeout = ThreadConnect.BLUETOOTH_COMMAND_TIMEOUT_PRODUCT_KEY;
                commands.add(new Command(type, "AT+VER?"));
                commands.add(new Command(type, "AT+BDADDR?"));
                commands.add(new Command(type, "AT+NAME?"));
                commands.add(new Command(type, "AT+INFO?"));
                break;
            case COMMAND_READ_STATE:
                // Every setting value and status value is read before the ten state reads, so
                // finish can build all items from complete values.
                for (int i = 0; i < data.deviceSettingCategories.size(); i++) {
                    addReadPSKeys(commands, type, data.deviceSettingCategories.get(i));
                }
                addReadPSKeys(commands, type, data.deviceSettingCategoryStatus);
                String[] reads = { "FM", "FMSET", "MUSIC", "AUDIO", "MESH", "BTIC", "PAIR", "VOL", "LED", "SPDIAL" };
                for (int i = 0; i < reads.length; i++) {
                    commands.add(new Command(type, "AT+" + reads[i] + "?"));
                }
                break;
            // Write 19 reads only the status values; its finish then syncs the pairing list.
            case 19:
                addReadPSKeys(commands, type, data.deviceSettingCategoryStatus);
                break;
            case 2: line = "AT+GROUP?"; break;
            case 3: line = "AT+SCAN=1"; break;
            case 4: line = "AT+SCAN=0"; break;
            case 5:
                line = "AT+GROUP=";
                // Comma-separated addresses of the group being saved; an empty group sends
                // "AT+GROUP=".
                for (int i = 0; i < intercomSetting.intercomDevices.size(); i++) {
                    line += (i > 0 ? "," : "") + intercomSetting.intercomDevices.get(i).deviceBDAddress;
                }
                break;
            case 11: line = "AT+GROUPCONNECT"; break;
            case 12: line = "AT+TEST=" + data.getDeviceForCheckTest().deviceBDAddress; break;
            case 15:
                try {
                    // Uses the selected category and item indices; any exception here leaves
                    // commands empty, so nothing is sent.
                    SenaNeoDeviceSettingItem item = data.deviceSettingCategories.get(data.indexDeviceSettingCategory).items.get(data.indexDeviceSettingItem);
                    // Type 2 is an operation item: its text is sent verbatim and its own response
                    // texts end it.
                    if (item.type == 2) {
                        SenaNeoDeviceSettingOperation operation = data.deviceSettingOperations.get(item.userPSKey);
                        Command command = new Command(type, operation.command);
                        command.responseOK = operation.responseOK;
                        command.responseError = operation.responseError;
                        commands.add(command);
                    } else {
                        // Any other item writes its setting value as hex; example: key 5 with
                        // bytes {0x01, 0x00} gives "AT+PSKEY=5,0100".
                        SenaNeoDeviceSettingValue value = item.category.getValue(item.userPSKey);
                        line = "AT+PSKEY=" + value.userPSKey + "," + toHex(value.value);
                    }
                } catch (Exception e) {
                }
                break;
            case 16:
                // One address per live slot, in slot order.
                line = "AT+PAIR=";
                for (int i = 0; i < pairingListIntercomDevices.size(); i++) {
                    line += (i > 0 ? "," : "") + pairingListIntercomDevices.get(i).deviceBDAddress;
                }
                break;
            case 17: line = "AT+PAIR?"; break;
            case 27:
                // Region, RDS AF, then each preset; with ten presets the line carries twelve
                // values.
                line = "AT+FMSET=" + fmRadioRegion + "," + fmRadioRDSAF;
                for (int i = 0; i < fmRadioPresets.size(); i++) {
                    line += "," + fmRadioPresets.get(i);
                }
                break;
            case 31: line = "AT+NAME=" + data.bluetoothDevice.deviceName; break;
            case 32: line = "AT+SPDIAL=" + data.indexSpeedDial + "," + speedDial.get(data.indexSpeedDial); break;
            case 1003: line = "AT+VOL=INTERCOM," + volumeIntercom; break;
            case 1004: line = "AT+VOL=FM," + volumeFMRadio; break;
            case 1005: line = "AT+VOL=HEADSET," + volumeHeadset; break;
            case 1006: line = "AT+VOL=MUSIC," + volumeMusic; break;
            case 1007: line = "AT+VOL=MIX," + volumeMix; break;
            // Two lines under one code; finish runs only after the second one ends.
            case 1008:
                commands.add(new Command(type, "AT+VOL=AUX," + volumeAux));
                commands.add(new Command(type, "AT+VOL=BACKGROUND," + volumeBackground));
                break;
            case 1009:
                commands.add(new Command(type, "AT+VOL=AMBIENT," + volumeAmbient));
                commands.add(new Command(type, "AT+VOL=UNIVERSAL," + volumeUniversalIntercom));
                break;
            // The code offset is the index; example: 1013 gives "AT+CALL=1".
            case 1012: case 1013: case 1014: line = "AT+CALL=" + (type - 1012); break;
            // Slot from the offset; example: 1017 connects slot 1, and 1020 below disconnects slot
            // 1.
            case 1016: case 1017: case 1018: line = "AT+BTIC=CONNECT," + (type - 1016); break;
            case 1019: case 1020: case 1021: line = "AT+BTIC=DISCONNECT," + (type - 1019); break;
            case 1023: line = "AT+BTIC=GROUP,1"; break;
            case 1024: line = "AT+BTIC=GROUP,0"; break;
            case 1027: line = "AT+MUSIC=PLAY"; break;
            case 1028: line = "AT+MUSIC=STOP"; break;
            case 1029: line = "AT+MUSIC=NEXT"; break;
            case 1030: line = "AT+MUSIC=PREV"; break;
            case 1031: line = "AT+MUSIC=SHARE"; break;
            case 1032: line = "AT+MUSIC=UNSHARE"; break;
            case 1033: line = "AT+FM=ON"; break;
            case 1034: line = "AT+FM=OFF"; break;
            case 1035: line = "AT+FM=SEEKUP"; break;
            case 1036: line = "AT+FM=SEEKDOWN"; break;
            case 1037: line = "AT+FM=SCAN"; break;
            case 1038: line = "AT+FM=SCANSTOP"; break;
            case 1069: line = "AT+FM=SHARE"; break;
            case 1070: line = "AT+FM=UNSHARE"; break;
            case 1049: line = "AT+MESH=ON"; break;
            case 1050: line = "AT+MESH=OFF"; break;
            // 1051 and 1089 send the same grouping line.
            case 1051: case 1089: line = "AT+MESH=GROUPING"; break;
            case 1058: line = "AT+MESH=MIC,1"; break;
            case 1059: line = "AT+MESH=MIC,0"; break;
            case 1060: line = "AT+MESH=MODE,2"; break;
            case 1061: line = "AT+MESH=MODE,3"; break;
            case 1087: line = "AT+MESH=MODE"; break;
            case 1071: line = "AT+MESH=INVITATION,1"; break;
            case 1072: line = "AT+MESH=INVITATION,0"; break;
            case 1086: line = "AT+MESH=RESET"; break;
            case 1088: line = "AT+MESH=CANCEL"; break;
            default:
                // Range codes: 1039..1048 choose presets 0..9, 1073..1076 LED states 1..4 (offset
                // 1072) and 1077..1085 channels 0..8.
                if (type >= 1039 && type <= 1048) {
                    line = "AT+FM=PRESET," + (type - 1039);
                } else if (type >= 1073 && type <= 1076) {
                    line = "AT+LED=" + (type - 1072);
                } else if (type >= 1077 && type <= 1085) {
                    line = "AT+MESH=CHANNEL," + (type - 1077);
                }
                break;
        }
        // Single-line codes go through line; multi-line codes added their Commands above.
        if (line != null) {
            commands.add(new Command(type, line));
        }
        return commands;
    }

    /**
     * Takes one info line "+NAME:value" into the fields.
     */
    private void readInfo(String name, String value, Command command) throws Exception
    {
        // The -1 limit keeps trailing empty fields; a missing field or a non-number throws, which
        // readLine turns into handler message 8.
        SenaNeoData data = SenaNeoData.getData();
        String[] f = value.split(",", -1);

        switch (name) {
            case "PID":
                // Three outcomes: a product-key entry needs a further read, an unknown id fails,
                // any other index identifies the product.
                int indexSenaProduct = data.getProductIndexSelectedFromProductID(value);
                if (indexSenaProduct == SenaNeoData.SNA_INDEX_PRODUCT_KEY) {
                    // a product key entry: the value of its PS key tells the product
                    SenaNeoProductKey productKey = data.productKeys.get(data.indexProductKeys);
                    // Put at the head of the queue, so it is sent as soon as AT+PID? gets its OK,
                    // before VER and the rest; its type routes the reply to the identify branch
                    // below.
                    Command read = new Command(COMMAND_IDENTIFY, "AT+PSKEY?" + productKey.userPSKey);
                    read.timeout = ThreadConnect.BLUETOOTH_COMMAND_TIMEOUT_PRODUCT_KEY;
                    threadConnect.addFirst(read);
                } else if (indexSenaProduct == SenaNeoData.SNA_INDEX_NOT_AVAILABLE) {
                    throw new Exception("unknown product " + value);
                } else {
                    data.indexSenaProduct = indexSenaProduct;
                    productIdentified = true;
                }
                break;
            case "PSKEY":
                // The reply to the product-key read: f[0] is the key, f[1] its value.
                if (command != null && command.type == COMMAND_IDENTIFY) {
                    indexSenaProduct = data.getProductIndexSelectedFromProductKeyAndValue(f[0], f[1]);
                    if (indexSenaProduct < 0) {
                        throw new Exception("unknown product key " + value);
                    }
                    data.indexSenaProduct = indexSenaProduct;
                    productIdentified = true;
                    break;
                }
                // Otherwise a setting value: the bytes go to every category holding that key, each
                // getting its own copy.
                int userPSKey = Integer.parseInt(f[0]);
                byte[] bytes = data.hexToBytes(f[1]);
                for (int i = 0; i < data.deviceSettingCategories.size(); i++) {
                    SenaNeoDeviceSettingValue settingValue = data.deviceSettingCategories.get(i).getValue(userPSKey);
                    if (settingValue != null) {
                        settingValue.value = bytes.clone();
                    }
                }
                // The status lookup is given the whole "key,hex" text.
                int statusIndex = data.getStatusValueIndex(value);
                if (statusIndex > -1) {
                    data.deviceSettingCategoryStatus.values.get(statusIndex).value = bytes.clone();
                }
                break;
            case "VER":
                // Parsed into bluetoothDeviceVersion; a value it rejects fails the connection.
                if (!SenaNeoData.getVersionFromHexString(data.bluetoothDeviceVersion, value)) {
                    throw new Exception("version " + value);
                }
                break;
            case "BDADDR":
                data.bluetoothDevice.setDeviceBDAddress(value);
                data.atInfoDeviceBDAddress = value;
                break;
            case "NAME":
                data.bluetoothDevice.deviceName = value;
                break;
            case "INFO":
                // Three 0/1 flags; a third flag of 1 makes supportedSF1Intercom true.
                data.bluetoothDeviceInfoFMRadio = Integer.parseInt(f[0]) == 1;
                data.bluetoothDeviceInfoAccelerationSensor = Integer.parseInt(f[1]) == 1;
                sf1Intercom = Integer.parseInt(f[2]) == 1;
                break;
            case "FM":
                fmRadioState = Integer.parseInt(f[0]);
                fmRadioScanning = Integer.parseInt(f[1]);
                fmRadioSharing = Integer.parseInt(f[2]);
                fmRadioCurrentFrequency = Integer.parseInt(f[3]);
                break;
            case "FMSET":
                fmRadioRegion = Integer.parseInt(f[0]);
                fmRadioRDSAF = Integer.parseInt(f[1]);
                // Sets only the presets present, up to ten; example: "1,0,8750,9010" sets presets
                // 0 and 1 and keeps the rest.
                for (int i = 0; i < fmRadioPresets.size() && i + 2 < f.length; i++) {
                    fmRadioPresets.set(i, Integer.parseInt(f[i + 2]));
                }
                break;
            case "MUSIC":
                musicEnabled = Integer.parseInt(f[0]);
                musicPlaying = Integer.parseInt(f[1]);
                musicSharing = Integer.parseInt(f[2]);
                break;
            case "AUDIO":
                audioMultitasking = Integer.parseInt(f[0]);
                audioMultitaskingSetting = Integer.parseInt(f[1]);
                audioSourcePriority = Integer.parseInt(f[2]);
                break;
            case "MESH":
                meshIntercomOn = Integer.parseInt(f[0]);
                meshIntercomMic = Integer.parseInt(f[1]);
                meshIntercomMode = Integer.parseInt(f[2]);
                meshIntercomNextMode = Integer.parseInt(f[3]);
                meshIntercomPublicChannel = Integer.parseInt(f[4]);
                break;
            case "INVITE":
                // The whole value is the inviting rider's name, commas included.
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_MESH_INTERCOM_MUSIC_SHARING_INVITATION, value);
                break;
            case "BTIC":
                groupIntercom = Integer.parseInt(f[0]);
                // Slots as the headset gives them, -1 for a free channel.
                bluetoothIntercomConnected[0].indexPairingList = Integer.parseInt(f[1]);
                bluetoothIntercomConnected[1].indexPairingList = Integer.parseInt(f[2]);
                break;
            case "PAIR":
                // At most three fields, so a name may hold commas; example:
                // "+PAIR:2,<address>,<name>" on an empty list adds three slots and fills slot 2.
                f = value.split(",", 3);
                int slot = Integer.parseInt(f[0]);
                while (pairingListIntercomDevices.size() <= slot) {
                    pairingListIntercomDevices.add(new SenaNeoATIntercomDevice());
                }
                pairingListIntercomDevices.get(slot).setDeviceBDAddress(f[1]);
                // A missing or empty name is stored as null.
                pairingListIntercomDevices.get(slot).deviceName = (f.length > 2 && f[2].length() > 0) ? f[2] : null;
                break;
            case "GROUP":
                // Each member is appended to both lists as separate objects; the lists are not
                // cleared here.
                f = value.split(",", 2);
                intercomSetting.intercomDevices.add(new SenaNeoBluetoothDevice(f[0], f[1]));
                intercomSetting.intercomDevicesEditing.add(new SenaNeoBluetoothDevice(f[0], f[1]));
                break;
            case "SCAN":
                // END ends the scan: status back to connected and a success message; any other
                // value is one device found.
                if (value.equals("END")) {
                    threadConnect.m_status = ThreadConnect.STATUS_CONNECTED;
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_SUCCESS, null);
                } else {
                    f = value.split(",", 2);
                    SenaNeoBluetoothDevice device = new SenaNeoBluetoothDevice(f[0], f[1]);
                    if (!scannedDevices.contains(device)) {
                        scannedDevices.add(device);
                    }
                }
                break;
            case "TEST":
                // Stored through setTestedDeviceWithBluetoothDevice, so a later test of an equal
                // device replaces the earlier name.
                f = value.split(",", 2);
                SenaNeoAliasBluetoothDevice tested = new SenaNeoAliasBluetoothDevice();
                tested.setDeviceBDAddress(f[0]);
                tested.deviceName = f[1];
                setTestedDeviceWithBluetoothDevice(tested);
                break;
            case "VOL":
                setVolume(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
                break;
            case "LED":
                ledLightsState = Integer.parseInt(f[0]);
                break;
            case "SPDIAL":
                f = value.split(",", 2);
                int index = Integer.parseInt(f[0]);
                // An index outside the list is ignored; the number keeps any commas after the
                // first.
                if (index >= 0 && index < speedDial.size()) {
                    speedDial.set(index, f[1]);
                }
                break;
        }
    }

    /**
     * After the last line of write code type got OK or ERROR.
     */
    private void finish(int type, int result) throws Exception
    {
        // Codes with their own case either return early or fall through to the common result
        // handling at the end.
        SenaNeoData data = SenaNeoData.getData();

        switch (type) {
            case COMMAND_IDENTIFY:
                // Neither +PID nor the product-key reply named a known product: the exception
                // becomes handler message 8.
                if (!productIdentified) {
                    throw new Exception("no product id");
                }
                // the product is known now: its device settings, then the state (write 14)
                data.readDeviceSettingCategories();
                return;
            case COMMAND_READ_STATE:
                // Builds the items from the values just read, marks the connection as connected
                // and refreshes the view; it also returns before the common result handling.
                for (int i = 0; i < data.deviceSettingCategories.size(); i++) {
                    data.deviceSettingCategories.get(i).setItemsFromValues();
                }
                data.deviceSettingCategoryStatus.setItemsFromValues();
                copyPairingListToEditing();
                threadConnect.m_status = ThreadConnect.STATUS_CONNECTED;
                data.setBluetoothAutoConnectStatus(SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED, true);
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                return;
            // The status items are rebuilt, then the pairing list is synced, which queues write 16
            // or 17.
            case 19:
                data.deviceSettingCategoryStatus.setItemsFromValues();
                syncSPMRecordsAndPairingList();
                return;
            case 3:
                // the devices found come as +SCAN lines until +SCAN:END
                if (result == ThreadConnect.BLUETOOTH_COMMAND_RESULT_OK) {
                    threadConnect.m_status = ThreadConnect.STATUS_SCANNING;
                    return;
                }
                break;
            case 4:
                // Back to connected whether the stop got OK or ERROR.
                threadConnect.m_status = ThreadConnect.STATUS_CONNECTED;
                break;
            case 16:
            case 17:
                // Runs on OK and on ERROR alike: the editing copy and the stored record follow the
                // live list.
                copyPairingListToEditing();
                updateSPMRecordsWithPairingListIntercomDevices();
                break;
            case 31:
                // Sent on either result, before the common handling.
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_SET_DEVICE_NAME_FINISHED, null);
                break;
        }

        // Every code that gets here records its result; OK posts a success, anything else hides
        // the progress bar and refreshes the view.
        threadConnect.m_result = result;
        if (result == ThreadConnect.BLUETOOTH_COMMAND_RESULT_OK) {
            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_SUCCESS, null);
        } else {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
        }
    }

    /**
     * Reads the socket on its own thread and keeps the queue of command lines; its monitor guards
     * the queue, the command in flight, m_failed, threadTimeout and the streams.
     */
    public class ThreadConnect extends Thread {

        public static final int BLUETOOTH_COMMAND_RESULT_NONE = -1;
        public static final int BLUETOOTH_COMMAND_RESULT_OK = 0;
        public static final int BLUETOOTH_COMMAND_RESULT_ERROR = 1;

        /**
         * In milliseconds: 10 s for most lines, 1 s for the product id and product key reads.
         */
        public static final int BLUETOOTH_COMMAND_TIMEOUT = 1000 * 10;
        public static final int BLUETOOTH_COMMAND_TIMEOUT_PRODUCT_KEY = 1000;

        // m_status: not connected, identifying and reading the state, connected, group scan running
        public static final int STATUS_NOT_CONNECTED = 0;
        public static final int STATUS_CONNECTING = 1;
        public static final int STATUS_CONNECTED = 2;
        public static final int STATUS_SCANNING = 3;

        private BluetoothSocket m_socket;
        private InputStream m_input_stream;
        private OutputStream m_output_stream;
        /**
         * Written by run, readInfo and finish on the reader thread.
         */
        public int m_status;
        /**
         * Result of the last finished code, -1 until one finishes.
         */
        public int m_result;

        /**
         * Lines queued but not yet sent, oldest first.
         */
        private final ArrayList<Command> m_commands = new ArrayList<Command>();
        /**
         * The line sent and waiting for its OK or ERROR, null when none is.
         */
        private Command m_command;
        /**
         * Once set, nothing more is sent and readLine ignores every line; it is never cleared, so
         * a new ThreadConnect is needed.
         */
        private boolean m_failed;
        /**
         * Timer of the line in flight; ThreadTimeout compares it by identity to know whether it
         * still counts.
         */
        private ThreadTimeout threadTimeout;

        /**
         * With a null socket the thread is idle: write does nothing and it is never started.
         */
        public ThreadConnect(BluetoothSocket socket) {
            // If getting the streams throws they stay null, and write then does nothing.
            m_socket = socket;
            m_status = STATUS_NOT_CONNECTED;
            m_result = BLUETOOTH_COMMAND_RESULT_NONE;
            if (socket != null) {
                try {
                    m_input_stream = socket.getInputStream();
                    m_output_stream = socket.getOutputStream();
                } catch (IOException e) {
                }
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream line = new ByteArrayOutputStream();

            // identify the headset first
            m_status = STATUS_CONNECTING;
            // Queued from the reader thread itself, before the first read.
            write(COMMAND_IDENTIFY);

            while (true) {
                try {
                    // A blocking read; -1 (end of stream) is turned into an exception so it ends
                    // the connection like a failed read.
                    int bytes = m_input_stream.read(buffer);
                    if (bytes < 0) {
                        throw new IOException("closed");
                    }
                    for (int i = 0; i < bytes; i++) {
                        // Bytes collect until '\n' and a line is decoded only when complete, so
                        // UTF-8 characters split across reads stay whole; example: "OK\r\n+FM"
                        // handles "OK" and keeps "+FM" for the next read.
                        if (buffer[i] == '\n') {
                            String text = new String(line.toByteArray(), "UTF-8");
                            line.reset();
                            if (text.endsWith("\r")) {
                                text = text.substring(0, text.length() - 1);
                            }
                            if (text.length() > 0) {
                                readLine(text);
                            }
                        } else {
                            line.write(buffer[i]);
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, such as a closed or failed read, closes everything;
                    // threadConnect is replaced only if it is still this thread, so a newer
                    // connection is kept.
                    cancel();
                    // connect end
                    if (threadConnect == this) {
                        threadConnect = new ThreadConnect(null);
                    }
                    SenaNeoData.getData().setBluetoothStatus(SenaNeoData.BLUETOOTH_STATUS_NOT_CONNECTED, true);
                    break;
                }
            }
        }

        /**
         * Queues the lines of write code type (see the class comment); the first is sent at once
         * when nothing is in flight.
         */
        public void write(int type) {
            // Built outside the lock; getCommands reads the caller's fields and may clear
            // productIdentified.
            ArrayList<Command> commands = getCommands(type);
            synchronized (this) {
                // An idle, failed or empty write is dropped silently.
                if (m_output_stream == null || m_failed || commands.isEmpty()) {
                    return;
                }
                // Marks the code's final line so finish runs once per code.
                commands.get(commands.size() - 1).last = true;
                m_commands.addAll(commands);
                // Sends at once only when no line is in flight; otherwise readLine sends it after
                // the current one ends.
                sendNext();
            }
        }

        /**
         * Only stores result in m_result.
         */
        public void setResult(int result, boolean sameFrequency) {
            m_result = result;
        }

        synchronized boolean isIdle() {
            return m_command == null && m_commands.isEmpty();
        }

        /**
         * Does not send; readLine calls sendNext after readInfo returns.
         */
        synchronized void addFirst(Command command) {
            m_commands.add(0, command);
        }

        /**
         * Takes the head of the queue and starts its timer before writing, so a failed write still
         * ends with the timeout message.
         */
        private synchronized void sendNext() {
            if (m_command != null || m_commands.isEmpty() || m_output_stream == null || m_failed) {
                return;
            }
            m_command = m_commands.remove(0);
            threadTimeout = new ThreadTimeout(m_command.timeout);
            threadTimeout.start();
            try {
                m_output_stream.write((m_command.line + "\r\n").getBytes("UTF-8"));
            } catch (Exception e) {
            }
        }

        /**
         * Interrupting wakes the timer's sleep; with threadTimeout cleared or replaced, the woken
         * timer no longer matches and does not fail. Callers hold the monitor.
         */
        private void stopThreadTimeout() {
            if (threadTimeout != null) {
                threadTimeout.interrupt();
                threadTimeout = null;
            }
        }

        /**
         * Decides under the lock whether the line ends the command in flight, then handles it
         * outside the lock and sends the next line.
         */
        private void readLine(String line) {
            Command done = null;
            Command current;
            int result = BLUETOOTH_COMMAND_RESULT_NONE;
            synchronized (this) {
                if (m_failed) {
                    return;
                }
                current = m_command;
                if (current != null) {
                    // The command's own response texts count as well; null texts match no line.
                    if (line.equals("OK") || line.equals(current.responseOK)) {
                        result = BLUETOOTH_COMMAND_RESULT_OK;
                    } else if (line.equals("ERROR") || line.equals(current.responseError)) {
                        result = BLUETOOTH_COMMAND_RESULT_ERROR;
                    }
                    if (result != BLUETOOTH_COMMAND_RESULT_NONE) {
                        done = current;
                        // Cleared under the lock, together with the timer, so a timer waking now
                        // finds it is no longer current.
                        m_command = null;
                        stopThreadTimeout();
                    }
                }
            }

            try {
                // Not a terminator: it must be "+NAME:value"; the command in flight, or null for
                // an unasked line, goes with it to readInfo.
                if (done == null) {
                    int colon = line.indexOf(':');
                    if (!line.startsWith("+") || colon < 0) {
                        throw new Exception("wrong reply " + line);
                    }
                    readInfo(line.substring(1, colon), line.substring(colon + 1), current);
                    // An unasked info line gets no finish, so the view is refreshed here.
                    if (current == null) {
                        SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                    }
                } else if (done.type == COMMAND_IDENTIFY && result != BLUETOOTH_COMMAND_RESULT_OK) {
                    throw new Exception("identification failed");
                } else if (done.last) {
                    finish(done.type, result);
                }
            } catch (Exception e) {
                // Any exception, from readInfo or finish, stops the exchange with message 8 and
                // returns without sending more.
                fail(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_AT);
                return;
            }
            // Also sends lines queued meanwhile, such as the product-key read readInfo put first.
            sendNext();
        }

        /**
         * Handler message 8 (wrong reply) or 10 (timeout); nothing more is sent or read.
         */
        private void fail(int what) {
            // Stops sending and reading but leaves the socket open; the handler message is posted
            // outside the lock.
            synchronized (this) {
                m_failed = true;
                m_commands.clear();
                m_command = null;
                stopThreadTimeout();
            }
            SenaNeoHandler.getSenaNeoHandler().triggerHandler(what, null);
        }

        /**
         * Returns true if there was a connection to close.
         */
        boolean cancel() {
            // The socket and streams are taken and cleared under the lock and closed after it is
            // released; a second call finds nothing left and returns false.
            BluetoothSocket socket;
            InputStream tmpIn;
            OutputStream tmpOut;
            synchronized (this) {
                socket = m_socket;
                tmpIn = m_input_stream;
                tmpOut = m_output_stream;
                m_socket = null;
                m_input_stream = null;
                m_output_stream = null;
                m_failed = true;
                m_commands.clear();
                m_command = null;
                stopThreadTimeout();
            }
            try {
                if (tmpIn != null) {
                    tmpIn.close();
                }
                if (tmpOut != null) {
                    tmpOut.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
            }
            // a read still blocked on the closed socket ends now, as when the link goes down
            if (socket != null && Thread.currentThread() != this) {
                interrupt();
            }
            // True only when this call found the socket still set.
            return socket != null;
        }

        /**
         * Sleeps for the timeout and then fails the connection with message 10, unless it has
         * stopped being the current timer.
         */
        private class ThreadTimeout extends Thread {
            private int timeout;

            ThreadTimeout(int timeout) {
                this.timeout = timeout;
            }

            @Override
            public void run() {
                try {
                    // An interrupt from stopThreadTimeout ends the sleep early; the identity check
                    // below then keeps it from failing.
                    sleep(timeout);
                } catch (Exception e) {
                }
                boolean expired;
                synchronized (ThreadConnect.this) {
                    // Compared under the ThreadConnect monitor, so it cannot cross a readLine that
                    // is ending the same command.
                    expired = (threadTimeout == this);
                }
                if (expired) {
                    fail(SenaNeoHandler.HANDLER_DATA_RECEIVE_TIMEOUT_AT);
                }
            }
        }
    }
}
