/*
 * Mirrors a Bluetooth headset's state and runs the byte protocol that fills it. ThreadConnect
 * reads the socket, parseData splits each read into packets, and readData handles each packet by
 * id: it stores the packet's fields and usually sends the next request. A new connection therefore
 * walks a fixed chain of requests, from the cookies through status and names to the speed dials.
 * dataReceiveType names the awaited reply and ThreadInputStreamCheck times it out. Paired methods
 * keep the raw byte arrays and their unpacked int fields in step, and firmware updates are
 * downloaded and then sent in windows by ThreadOTAData.
 */
package com.cyteno.neo.data;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.cyteno.senaneomotorcycles.FragmentHomeMenuMeshIntercom;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class SenaNeoSMAIData {
    /**
     * Values stored in bluetoothIntercomStatus from byte 6 of the intercom status payload. IDLE is
     * also the value initializeAsBluetoothNotConnected restores.
     */
    public static final int BLUETOOTH_INTERCOM_STATUS_IDLE							= 0;
    public static final int BLUETOOTH_INTERCOM_STATUS_BUSY							= 1;

    /**
     * Values of fmRadioStatus, taken from byte 6 of the FM radio status payload. OFF is restored
     * on disconnect. readData sets SenaNeoData's bluetoothDeviceInfoFMRadio to false only when the
     * byte equals FMRADIO_STATUS_DISABLED (0xFF).
     */
    public static final int FMRADIO_STATUS_OFF										= 0x00;
    public static final int FMRADIO_STATUS_IDLE									= 0x01;
    public static final int FMRADIO_STATUS_SEEKING_UP								= 0x02;
    public static final int FMRADIO_STATUS_SEEKING_DOWN							= 0x03;
    public static final int FMRADIO_STATUS_SCANNING								= 0x04;
    public static final int FMRADIO_STATUS_SCANNING_IDLE							= 0x05;
    public static final int FMRADIO_STATUS_DISABLED								= 0xFF;

    // Mesh Intercom Mode
    public static final int MESH_INTERCOM_MODE_OPEN_MODE							= 0x00;
    public static final int MESH_INTERCOM_MODE_GROUP_MODE							= 0x01;

    // Mesh intercom Next Mode
    public static final int MESH_INTERCOM_NEXT_MODE_NOT_AVAILABLE					= 0x02;

    // Mesh Intercom Music Sharing Invitation Type
    public static final int MESH_INTERCOM_MUSIC_SHARING_INVITATION_TYPE_INVITED			= 0x01;
    /**
     * readData compares the invitation type byte with INVITED only. TIME_OUT and any other value
     * go to the time-out handler, together with the parsed name.
     */
    public static final int MESH_INTERCOM_MUSIC_SHARING_INVITATION_TYPE_TIME_OUT			= 0x02;

    /* Count */
    public static final int COUNT_AUDIO_EQUALIZER_STRING							= 5;
    public static final int COUNT_BLUETOOTH_DEVICES_SAVED							= 30;
    /**
     * Number of paired-device slots created while disconnected. A paired-device payload of length
     * L later resizes the array to L / 7 slots; for example, 23 bytes give 3.
     */
    public static final int COUNT_BLUETOOTH_INTERCOM_PAIRED_DEVICES				= 3;
    /**
     * Ten presets of two big-endian bytes each. This is the 10 * 2 that SIZE_CONFIGURATION_FMRADIO
     * adds to its cookie. It is also the size initializeFMRadioPresets allocates, which
     * getByteArrayFMRadioPresets then walks.
     */
    public static final int COUNT_FMRADIO_PRESETS									= 10;
    public static final int COUNT_FMRADIO_REGION_STRING							= 6;
    public static final int COUNT_HEADSET_LANGUAGE_EN_STRING						= 11;
    public static final int COUNT_INTERCOM_AUDIO_OVERLAY_SENSITIVITY_TYPE_2_STRING	= 5;
    public static final int COUNT_MESH_INTERCOM_OPEN_MESH_CHANNEL_STRING			= 9;
    /**
     * Nine stations of one 6-byte address each, which is where the 9 * 6 in
     * SIZE_CONFIGURATION_MESH_STATION comes from.
     */
    public static final int COUNT_MESH_STATION_ADDRESSES							= 9;
    public static final int COUNT_SMART_VOLUME_CONTROL_STRING						= 4;
    /**
     * Three speed dial slots of SIZE_CONFIGURATION_SPEED_DIAL_NUMBER bytes each. The same count
     * applies when parsing the 62-byte payload and when building bytes in getByteArraySpeedDials.
     */
    public static final int COUNT_SPEED_DIALS										= 3;
    public static final int COUNT_VOX_SENSITIVITY_TYPE_2_STRING						= 5;

    /* Size */
    public static final int SIZE_STATUS_PRODUCT_ID									= 2;
    /**
     * Sizes are payload lengths as found in byte 3 of a packet, not counting the 3-byte header,
     * the length byte or the two id bytes. The firmware version sizes act as thresholds. 5 bytes
     * give the firmware version only, 6 add the unit language type at byte 11, 7 add vpVersion at
     * byte 12 and 9 add meshVersion at byte 14.
     */
    public static final int SIZE_STATUS_FIRMWARE_VERSION							= 5;
    public static final int SIZE_STATUS_FIRMWARE_VERSION_WITH_TYPE_UNITLANGUAGE	= 6;
    public static final int SIZE_STATUS_FIRMWARE_VERSION_WITH_VP_VERSION			= 7;
    public static final int SIZE_STATUS_FIRMWARE_VERSION_WITH_MESH_VERSION			= 9;
    public static final int SIZE_STATUS_BD_ADDRESS									= 6;
    public static final int SIZE_STATUS_GENERAL_STATUS								= 2;
    /**
     * Only bytes 0 to 7 of the volumes and bytes 0 to 16 of the max volumes are unpacked into
     * fields. The remaining bytes stay in the arrays as received.
     */
    public static final int SIZE_STATUS_VOLUMES									= 16;
    public static final int SIZE_STATUS_MAX_VOLUMES								= 32;
    /**
     * Audio source flags use bits 0 to 7 of byte 0 and bit 0 of byte 1. The other two bytes are
     * copied but not unpacked.
     */
    public static final int SIZE_STATUS_AUDIO_SOURCES								= 4;
    public static final int SIZE_STATUS_BATTERY_LEVEL								= 3;
    public static final int SIZE_STATUS_FMRADIO									= 3;
    public static final int SIZE_STATUS_BLUETOOTH_INTERCOM							= 3;
    /**
     * Control command flags are unpacked from bytes 0 to 4 only. The rest of the 16 bytes stay raw
     * in controlCommands.
     */
    public static final int SIZE_STATUS_CONTROL_COMMANDS							= 16;
    public static final int SIZE_STATUS_MESH_INTERCOM								= 3;

    public static final int SIZE_CONFIGURATION_SPEED_DIAL_NUMBER					= 20;
    /**
     * Nine stations of six address bytes, 54 in all, with no cookie in front. readData parses
     * station n at packet offset 6 + 6n.
     */
    public static final int SIZE_CONFIGURATION_MESH_STATION						= 9 * 6;

    /**
     * Invitation payload: one type byte, then a 32-byte name field, so 1 + 32 = 33.
     */
    public static final int SIZE_NOTIFY_MESH_INTERCOM_MUSIC_SHARING_INVITATION		= 33;
    /**
     * 38 = 6 address bytes + a 32-byte name field. This is the layout readData parses for ids 308
     * and 309.
     */
    public static final int SIZE_NOTIFY_USER_NAME_WITH_BD_ADDRESS					= 38;

    /**
     * Cookies are two big-endian bytes at the front of configuration payloads. readData keeps them
     * in the cookie fields and compares them when packet 307 arrives.
     */
    public static final int SIZE_CONFIGURATION_COOKIE								= 2;
    public static final int SIZE_CONFIGURATION_READ_ONLY_FLAG						= 1;
    public static final int SIZE_CONFIGURATION_USER_NAME							= 24;
    /**
     * 25 = 24 + 1. readData tells the two user name layouts apart by this length; the longer one
     * has a read-only flag at byte 8, just before the name.
     */
    public static final int SIZE_CONFIGURATION_USER_NAME_WITH_READ_ONLY			= SIZE_CONFIGURATION_USER_NAME + SIZE_CONFIGURATION_READ_ONLY_FLAG;
    /**
     * 22 = 2 cookie bytes + 20 configuration bytes. basicConfigurations is allocated with the
     * difference, 20.
     */
    public static final int SIZE_CONFIGURATION_BASIC_CONFIGURATION					= 22;
    /**
     * 23 = three 7-byte device entries + 2 cookie bytes. readData itself accepts any length for
     * which length - 2 is a multiple of 7.
     */
    public static final int SIZE_CONFIGURATION_BLUETOOTH_INTERCOM_PAIRED_DEVICES	= 3 * 7 + SIZE_CONFIGURATION_COOKIE;
    public static final int SIZE_CONFIGURATION_SET_BLUETOOTH_INTERCOM_PAIRED_DEVICES	= 22;
    /**
     * 62 = 3 numbers of 20 bytes + 2 cookie bytes.
     */
    public static final int SIZE_CONFIGURATION_SPEED_DIAL							= SIZE_CONFIGURATION_SPEED_DIAL_NUMBER * 3 + SIZE_CONFIGURATION_COOKIE;
    /**
     * 22 = ten 2-byte presets + 2 cookie bytes.
     */
    public static final int SIZE_CONFIGURATION_FMRADIO								= 10 * 2 + SIZE_CONFIGURATION_COOKIE;
    public static final int SIZE_CONFIGURATION_FMRADIO_PRESET						= 2;
    /**
     * 55 = the 54 station bytes + 1.
     */
    public static final int SIZE_CONFIGURATION_SET_MESH_STATION					= SIZE_CONFIGURATION_MESH_STATION + 1;

    /**
     * readData accepts the reply to command 228 only with exactly 8 payload bytes, and takes
     * otaResumePoint from byte 7 of the packet.
     */
    public static final int SIZE_OTA_START_RESPONSE_PAYLOAD						= 8;
    /**
     * Replies to commands 229 and 230 must also carry 8 payload bytes, all big-endian: window size
     * at byte 7, a 16-bit block size at bytes 8 and 9, and a 32-bit file offset at bytes 10 to 13.
     */
    public static final int SIZE_OTA_CONNECT_RESPONSE_PAYLOAD						= 8;
    public static final int SIZE_OTA_DATA_FILE_OFFSET								= 4;

    /**
     * Reset when a download thread is built. It is filled from the connected device when the
     * transfer reaches the end of the file, just before command 231.
     */
    public SenaNeoBluetoothDevice					otaBluetoothDevice;
    /**
     * Socket reader thread; null when no connection runs. writeData depends on it being set.
     */
    ThreadConnect									threadConnect;
    /**
     * At most one download thread runs at a time, because startThreadDownload checks this field. A
     * new OTA data thread interrupts and replaces the previous one.
     */
    ThreadDownload									threadDownload;
    ThreadOTAData									threadOTAData;
    /**
     * Partial wake lock held from turnOnWakeLock until turnOffWakeLock. The final OTA step calls
     * turnOffWakeLock once no files remain in the update list.
     */
    public PowerManager.WakeLock					wakeLock;
    public PowerManager								powerManager;

    /**
     * Id of the request whose reply is awaited, with no 1000 added. readData matches incoming
     * packets against it and each branch sets it before sending the next request. ThreadConnect
     * seeds it with 1 and a disconnect resets it to 0.
     */
    public int dataReceiveType;
    /**
     * The current reply watchdog. Each start replaces it, and an older watchdog that is no longer
     * referenced here stays silent when its time runs out.
     */
    ThreadInputStreamCheck threadInputStreamCheck;

    /**
     * Raw 16-byte control command bitmap from the status payload.
     * setControlCommandIndividualWithControlCommands unpacks it into the flag fields below.
     */
    public byte[] controlCommands;

    public int controlCommandGetUserNameWithBDAddress;
    public int controlCommandScanBluetoothIntercomDevices;
    public int controlCommandInviteMeshIntercomMusicSharing;
    public int controlCommandRespondMeshIntercomMusicSharing;
    public int controlCommandStartMeshIntercomGrouping;
    public int controlCommandCancelMeshIntercomGrouping;
    public int controlCommandSetMeshIntercomOpenMeshChannel;
    public int controlCommandResetMeshIntercom;
    public int controlCommandChangeVolumes;
    public int controlCommandChangeVoiceDial;
    public int controlCommandRedial;
    public int controlCommandSpeedDial;
    public int controlCommandEndPhoneCall;
    public int controlCommandChangeMusic;
    public int controlCommandTrackForwardBackward;
    public int controlCommandSwitchFMRadio;
    public int controlCommandTuneFMRadio;
    public int controlCommandSeekFMRadio;
    public int controlCommandScanFMRadio;
    public int controlCommandSwitchBluetoothIntercom;
    public int controlCommandDisconnectAllBluetoothIntercom;
    public int controlCommandSwitchGroupIntercom;
    public int controlCommandSwitchMusicSharing;
    public int controlCommandSwitchMeshIntercom;
    public int controlCommandChangeMeshIntercomMode;
    public int controlCommandSwitchMeshIntercomMic;

    /**
     * The 20 raw configuration bytes, which is the basic configuration payload without its cookie.
     * The fields below are its unpacked bits and nibbles, and the two set...With... methods
     * convert in each direction.
     */
    public byte[] basicConfigurations;

    public int basicConfigurationPhoneVOX;
    public int basicConfigurationIntercomVOX;
    public int basicConfigurationVoicePrompt;
    public int basicConfigurationHighQualityA2DP;
    public int basicConfigurationSidetone;
    public int basicConfigurationNoiseControl;
    public int basicConfigurationAudioBoost;
    public int basicConfigurationHDIntercom;

    public int basicConfigurationFMStationGuide;
    public int basicConfigurationHDVoice;
    public int basicConfigurationAudioOverlayVolumeManagement;
    public int basicConfigurationFMRDS;
    public int basicConfigurationAudioOverlay;
    public int basicConfigurationAudioSourcePriority;
    public int basicConfigurationEightwayIntercom;
    public int basicConfigurationGuestMode;

    public int basicConfigurationVoiceCommand;
    public int basicConfigurationSmartNaviSystem;
    public int basicConfigurationAutoOnOff;
    public int basicConfigurationPhoneMode;
    public int basicConfigurationTimelapseInterval;
    public int basicConfigurationDateCaption;
    public int basicConfigurationSpeakerSoundRecording;
    public int basicConfigurationAutoCameraSleep;

    public int basicConfigurationMusicSoundRecording;
    public int basicConfigurationFMRadioSoundRecording;
    public int basicConfigurationIntercomSoundRecording;
    public int basicConfigurationPhoneSoundRecording;
    public int basicConfigurationUnitLanguageEnable;
    public int basicConfigurationAutoOff;

    public int basicConfigurationVOXSensitivity;
    public int basicConfigurationVOXSensitivityType;
    public int basicConfigurationIntercomAudioOverlaySensitivity;
    public int basicConfigurationIntercomAudioOverlaySensitivityType;
    public int basicConfigurationVideoResolution;
    public int basicConfigurationVideoResolutionType;
    public int basicConfigurationFMRadioRegion;
    public int basicConfigurationSmartVolumeControl;
    public int basicConfigurationMotionSensorSensitivity;
    public int basicConfigurationESSStatus;
    public int basicConfigurationESSSensitivity;
    public int basicConfigurationVideoTaggingInterval;
    public int basicConfigurationLoopRecordingInterval;
    public int basicConfigurationVideoMicrophoneGain;
    public int basicConfigurationVideoMode;
    public int basicConfigurationMeshIntercomChannel;
    public int basicConfigurationUnitLanguage;
    public int basicConfigurationAudioEqualizer;

    public int basicConfigurationLEDTaillight;
    public int basicConfigurationSpeaker;
    public int basicConfigurationMic;
    public int basicConfigurationBackgroundVolume;

    /**
     * 4 raw bytes. Each field below holds a single bit of them.
     */
    public byte[] audioSources;

    public int audioSourceMusic;
    public int audioSourcePhone;
    public int audioSourceFMRadio;
    public int audioSourceBluetoothIntercom;
    public int audioSourceMeshIntercom;
    public int audioSourceAux;
    public int audioSourceAmbient;
    public int audioSourceVoiceDial;
    public int audioSourceVoiceCommand;

    /**
     * 32 raw bytes. The fields below hold bytes 0 to 16 as unsigned values.
     */
    public byte[] maxVolumes;

    public int maxVolumePhone;
    public int maxVolumeMusic;
    public int maxVolumeMusicAudioBoost;
    public int maxVolumeFMRadio;
    public int maxVolumeIntercom;
    public int maxVolumeMix;
    public int maxVolumeAux;
    public int maxVolumeAmbient;
    public int maxVolumePhoneEarbud;
    public int maxVolumeMusicEarbud;
    public int maxVolumeMusicAudioBoostEarbud;
    public int maxVolumeFMRadioEarbud;
    public int maxVolumeIntercomEarbud;
    public int maxVolumeMixEarbud;
    public int maxVolumeAuxEarbud;
    public int maxVolumeAmbientEarbud;
    public int maxVolumeTone;

    /**
     * 16 raw bytes. The fields below hold bytes 0 to 7 as unsigned values.
     */
    public byte[] volumes;

    public int volumePhone;
    public int volumeMusic;
    public int volumeFMRadio;
    public int volumeIntercom;
    public int volumeMix;
    public int volumeAux;
    public int volumeAmbient;
    public int volumeTone;

    /**
     * Set together with the volume fields whenever volumes are unpacked. Nothing else in this
     * class assigns them.
     */
    public int currentVolumePhone;
    public int currentVolumeMusic;
    public int currentVolumeFMRadio;
    public int currentVolumeIntercom;
    public int currentVolumeMix;
    public int currentVolumeAux;
    public int currentVolumeAmbient;
    public int currentVolumeTone;

    public int indexSpeedDial;
    public SenaNeoSpeedDial[] speedDials;

    public int indexBluetoothIntercomSource;

    /**
     * Reset to 0 before each run of command 226 starts.
     */
    public int indexBluetoothIntercom2PairedDevice;

    public int latestFirmwareSize;
    public String latestFirmwareURL;

    // OTA
    public int otaFileID;
    /**
     * Runs from 0 to 99: 1 to 96 while blocks go out, then 97, 98 and 99 for the last three steps.
     * A new download resets it to 0.
     */
    public int otaProgress;
    /**
     * Bytes received so far, raised per chunk. Once a download ends without failure or cancel, it
     * is set to the expected size from otaSizeList.
     */
    public int otaProgressDownloadedSize;
    /**
     * Reset by a new download; set to true only after the final reply to command 232.
     */
    public boolean otaSucceeded;
    /**
     * The whole downloaded file, held in memory. Its length bounds the OTA transfer and scales
     * otaProgress.
     */
    public byte[] firmwareData;
    /**
     * Byte 7 of the 8-byte reply to command 228.
     */
    public int otaResumePoint;

    public static int OTA_RESUME_POINT_START = 0x00;
    public static int OTA_RESUME_POINT_VERIFY = 0x01;
    public static int OTA_RESUME_POINT_APPLY = 0x02;

    /**
     * Progress scale for the transfer: otaFileOffset * 96 / length + 1. Since the offset is below
     * the length in that branch, the result spans 1 to 96, before the fixed steps 97, 98 and 99.
     */
    public static final int OTA_UPDATE_RATE = 96;
    public static final int OTA_DOWNLOAD_RATE = 1;

    /**
     * From the reply to 229 or 230: the number of blocks to send before waiting, the block size,
     * and the file offset where sending resumes.
     */
    public int otaWindowSize;
    public int otaBlockSize;
    public int otaFileOffset;
    /**
     * Counters owned by ThreadOTAData: blocks sent in the current window, and the offset that
     * window started from.
     */
    public int otaWindowSizeSent;
    public int otaFileOffsetSent;

    /**
     * Reset to 0 before command 225 is sent in readBluetoothIntercomPairedDevicesName.
     */
    public int indexBluetoothIntercomPairedDevice;

    public int indexBluetoothIntercom;

    /**
     * Low and high nibbles of byte 7 of the mesh status payload. The next mode starts at
     * NOT_AVAILABLE after a disconnect.
     */
    public int meshIntercomMode;
    public int meshIntercomNextMode;

    // Cookies
    public int cookieUserName;
    public int cookieDeviceName;
    /**
     * When packet 307 arrives, readData compares the old and new values of this cookie and of
     * cookieFMRadio. It rereads the matching configuration only when they differ.
     */
    public int cookieBasicConfiguration;
    public int cookieBluetoothIntercomPairedDevices;
    public int cookieSpeedDial;
    public int cookieFMRadio;

    /**
     * Byte 6 of the battery payload. remainingTalkTime is bytes 7 and 8 read as one big-endian
     * number.
     */
    public int batteryLevel;
    public int remainingTalkTime;

    /**
     * Byte 6 of the intercom status payload. The flags below are single bits of bytes 7 and 8.
     */
    public int bluetoothIntercomStatus;
    public int bluetoothIntercomConnected0;
    public int bluetoothIntercomConnected1;
    public int bluetoothIntercomConnected2;
    public int bluetoothIntercomConnectedUnknown0;
    public int bluetoothIntercomConnectedUnknown1;
    public int bluetoothIntercomConnectedGroupIntercomMaster;
    public int bluetoothIntercomConnectedGroupIntercomSlave;
    public int bluetoothIntercomConnectedMusicSharingSource;
    public int bluetoothIntercomConnectedMusicSharingSink;
    public int bluetoothIntercomConnectedFMRadioSharing;

    // Mesh Intercom
    public int meshIntercomStatus;
    public int meshIntercomMicStatus;

    // General Status
    public int generalStatusCharging;
    public int generalStatusChargingComplete;
    public int generalStatusEarbud;

    // FM Radio
    public int fmRadioStatus;
    /**
     * -1 after a disconnect; otherwise the 16-bit big-endian value from bytes 7 and 8 of the FM
     * status payload.
     */
    public int fmRadioCurrentFrequency;

    // Phone Contact
    public ArrayList<SenaNeoSMAIPhoneContact> phoneContacts;
    public int biggestContactID;

    // Call History
    public ArrayList<SenaNeoSMAICallHistory> outgoingCalls;

    // Bluetooth Device
    public SenaNeoSMAIBluetoothIntercomPairedDevice[] bluetoothIntercomPairedDevices;
    /**
     * Name cache keyed by BD address. The name readers and the 309 branch move matching entries to
     * the end of the list, so its order changes over time.
     */
    public ArrayList<SenaNeoBluetoothDevice> bluetoothDevicesSaved;

    /**
     * Paired devices with names, collected by the 308 branch and by
     * addPairedDevicesToPairedDevicesEdit. An equal edit is updated or replaced rather than added
     * twice.
     */
    public ArrayList<SenaNeoSMAIBluetoothIntercomPairedDeviceEdit> pairedDeviceEdits;

    public SenaNeoSMAIBluetoothIntercomPairedDevice[] bluetoothIntercomPairedDevicesEdit;

    /**
     * Slots for the second intercom list. There is one slot while disconnected, and its payload
     * resizes it just as for bluetoothIntercomPairedDevices.
     */
    public SenaNeoSMAIBluetoothIntercomPairedDevice[] bluetoothIntercom2PairedDevices;

    /**
     * COUNT_FMRADIO_PRESETS frequencies as 16-bit values, both read from and written as big-endian
     * byte pairs.
     */
    public int[] fmRadioPresets;

    public SenaNeoSMAIData()
    {
        // Only the two lists exist after construction. The byte arrays, presets, speed dials and
        // paired slots stay null until initializeAsBluetoothNotConnected runs. readData copies
        // into them in place, so that call must come before any packet is parsed.
        initialize();
    }

    /**
     * Returns true when source holds every byte of dest starting at offset; for example, dest
     * {1,2} and source {9,1,2} at offset 1. A source too short to hold dest there gives false
     * before any byte is compared. An empty dest gives true once that length check passes.
     */
    public static boolean compareByteArray(byte[] dest, byte[] source, int offset)
    {
        boolean isSame = true;

        int lenDest = dest.length;
        if(source.length < offset + lenDest)
            return false;

        for(int i = 0; i < lenDest; i++)
        {
            if(dest[i] != source[offset + i])
            {
                isSame = false;
                break;
            }
        }

        return isSame;
    }

    /**
     * Reads two bytes at offset as one big-endian unsigned value: 0x12 and 0x34 give 0x1234, which
     * is 4660. Masking each byte with 0xFF keeps a byte such as 0x80 from becoming negative.
     */
    public static int getCookieFromByteArray(byte[] byteArray, int offset)
    {
        return ((byteArray[offset] & 0xFF) << 8) | (byteArray[offset + 1] & 0xFF);
    }


    /**
     * Each cookie setter stores the two big-endian bytes at offset via getCookieFromByteArray.
     * readData calls them with consecutive offsets from 6 to 16.
     */
    public void setCookieUserName(byte[] value, int offset)
    {
        cookieUserName = getCookieFromByteArray(value, offset);
    }

    public void setCookieDeviceName(byte[] value, int offset)
    {
        cookieDeviceName = getCookieFromByteArray(value, offset);
    }


    public void setCookieBasicConfiguration(byte[] value, int offset)
    {
        cookieBasicConfiguration = getCookieFromByteArray(value, offset);
    }

    public void setCookieBluetoothIntercomPairedDevices(byte[] value, int offset)
    {
        cookieBluetoothIntercomPairedDevices = getCookieFromByteArray(value, offset);
    }

    public void setCookieSpeedDial(byte[] value, int offset)
    {
        cookieSpeedDial = getCookieFromByteArray(value, offset);
    }

    public void setCookieFMRadio(byte[] value, int offset)
    {
        cookieFMRadio = getCookieFromByteArray(value, offset);
    }


    // Initialize
    public void initialize()
    {
        // Fresh lists drop every saved name and pending edit. Within this class, only the
        // constructor calls this.
        bluetoothDevicesSaved = new ArrayList<SenaNeoBluetoothDevice>();
        pairedDeviceEdits = new ArrayList<SenaNeoSMAIBluetoothIntercomPairedDeviceEdit>();
    }

    /**
     * Copies bytes 0 to 7 of volumes, unsigned, into both the target and the current volume
     * fields. volumes must already hold an array of at least 8 bytes.
     */
    public void setVolumeIndividualWithVolumes()
    {
        // The 0xFF mask keeps each value between 0 and 255, so a received 0x90 becomes 144 rather
        // than -112.
        volumePhone = currentVolumePhone = volumes[0] & 0xFF;
        volumeMusic = currentVolumeMusic = volumes[1] & 0xFF;
        volumeFMRadio = currentVolumeFMRadio = volumes[2] & 0xFF;
        volumeIntercom = currentVolumeIntercom = volumes[3] & 0xFF;
        volumeMix = currentVolumeMix = volumes[4] & 0xFF;
        // Aux and ambient also update their current levels, like the other channels, so the
        // getters reflect what the headset reports.
        volumeAux = currentVolumeAux = volumes[5] & 0xFF;
        volumeAmbient = currentVolumeAmbient = volumes[6] & 0xFF;
        volumeTone = currentVolumeTone = volumes[7] & 0xFF;

    }

    /**
     * Inverse of setVolumeIndividualWithVolumes, for bytes 0 to 7 only. Bytes 8 to 15 keep what
     * the last status read left there, and only the low 8 bits of each field survive.
     */
    public void setVolumesWithVolumeIndividual()
    {
        volumes[0] = (byte)(volumePhone & 0xFF);
        volumes[1] = (byte)(volumeMusic & 0xFF);
        volumes[2] = (byte)(volumeFMRadio & 0xFF);
        volumes[3] = (byte)(volumeIntercom & 0xFF);
        volumes[4] = (byte)(volumeMix & 0xFF);
        volumes[5] = (byte)(volumeAux & 0xFF);
        volumes[6] = (byte)(volumeAmbient & 0xFF);
        volumes[7] = (byte)(volumeTone & 0xFF);
    }

    /**
     * Unpacks bytes 0 to 16 of the 32-byte maxVolumes. Bytes 8 to 15 go to the ...Earbud fields in
     * the same order as bytes 0 to 7, and byte 16 goes to the tone.
     */
    public void setMaxVolumeIndividualWithMaxVolumes()
    {
        maxVolumePhone = maxVolumes[0] & 0xFF;
        maxVolumeMusic = maxVolumes[1] & 0xFF;
        maxVolumeMusicAudioBoost = maxVolumes[2] & 0xFF;
        maxVolumeFMRadio = maxVolumes[3] & 0xFF;
        maxVolumeIntercom = maxVolumes[4] & 0xFF;
        maxVolumeMix = maxVolumes[5] & 0xFF;
        maxVolumeAux = maxVolumes[6] & 0xFF;
        maxVolumeAmbient = maxVolumes[7] & 0xFF;
        maxVolumePhoneEarbud = maxVolumes[8] & 0xFF;
        maxVolumeMusicEarbud = maxVolumes[9] & 0xFF;
        maxVolumeMusicAudioBoostEarbud = maxVolumes[10] & 0xFF;
        maxVolumeFMRadioEarbud = maxVolumes[11] & 0xFF;
        maxVolumeIntercomEarbud = maxVolumes[12] & 0xFF;
        maxVolumeMixEarbud = maxVolumes[13] & 0xFF;
        maxVolumeAuxEarbud = maxVolumes[14] & 0xFF;
        maxVolumeAmbientEarbud = maxVolumes[15] & 0xFF;
        maxVolumeTone = maxVolumes[16] & 0xFF;
    }

    /**
     * Packs the same 17 fields back into bytes 0 to 16. Bytes 17 to 31 are left as they were.
     */
    public void setMaxVolumesWithMaxVolumeIndividual()
    {
        maxVolumes[0] = (byte)(maxVolumePhone & 0xFF);
        maxVolumes[1] = (byte)(maxVolumeMusic & 0xFF);
        maxVolumes[2] = (byte)(maxVolumeMusicAudioBoost & 0xFF);
        maxVolumes[3] = (byte)(maxVolumeFMRadio & 0xFF);
        maxVolumes[4] = (byte)(maxVolumeIntercom & 0xFF);
        maxVolumes[5] = (byte)(maxVolumeMix & 0xFF);
        maxVolumes[6] = (byte)(maxVolumeAux & 0xFF);
        maxVolumes[7] = (byte)(maxVolumeAmbient & 0xFF);
        maxVolumes[8] = (byte)(maxVolumePhoneEarbud & 0xFF);
        maxVolumes[9] = (byte)(maxVolumeMusicEarbud & 0xFF);
        maxVolumes[10] = (byte)(maxVolumeMusicAudioBoostEarbud & 0xFF);
        maxVolumes[11] = (byte)(maxVolumeFMRadioEarbud & 0xFF);
        maxVolumes[12] = (byte)(maxVolumeIntercomEarbud & 0xFF);
        maxVolumes[13] = (byte)(maxVolumeMixEarbud & 0xFF);
        maxVolumes[14] = (byte)(maxVolumeAuxEarbud & 0xFF);
        maxVolumes[15] = (byte)(maxVolumeAmbientEarbud & 0xFF);
        maxVolumes[16] = (byte)(maxVolumeTone & 0xFF);
    }

    /**
     * Allocates the arrays on first use and reuses them afterwards, so a reference taken earlier
     * stays valid. Zero-filling and then unpacking sets every volume field, current volumes
     * included, to 0.
     */
    public void initializeVolumes()
    {
        if(volumes == null)
            volumes = new byte[SIZE_STATUS_VOLUMES];

        Arrays.fill(volumes, (byte)0);
        setVolumeIndividualWithVolumes();

        if(maxVolumes == null)
            maxVolumes = new byte[SIZE_STATUS_MAX_VOLUMES];

        Arrays.fill(maxVolumes, (byte)0);
        setMaxVolumeIndividualWithMaxVolumes();
    }

    /**
     * Each flag is one bit: bits 0 to 7 of byte 0, then bit 0 of byte 1. For example, byte 0 =
     * 0x05 sets music and FM radio to 1 and the other byte 0 flags to 0.
     */
    public void setAudioSourceIndividualWithAudioSources()
    {
        audioSourceMusic = audioSources[0] & 0x01;
        audioSourcePhone = (audioSources[0] & 0x02) >> 1;
        audioSourceFMRadio = (audioSources[0] & 0x04) >> 2;
        audioSourceBluetoothIntercom = (audioSources[0] & 0x08) >> 3;
        audioSourceMeshIntercom = (audioSources[0] & 0x10) >> 4;
        audioSourceAux = (audioSources[0] & 0x20) >> 5;
        audioSourceAmbient = (audioSources[0] & 0x40) >> 6;
        audioSourceVoiceDial = (audioSources[0] & 0x80) >> 7;
        audioSourceVoiceCommand = audioSources[1] & 0x01;
    }

    /**
     * Same order as initializeVolumes: allocate once, zero, unpack. Afterwards every audio source
     * flag is 0.
     */
    public void initializeAudioSources()
    {
        if(audioSources == null)
            audioSources = new byte[SIZE_STATUS_AUDIO_SOURCES];

        Arrays.fill(audioSources, (byte)0);
        setAudioSourceIndividualWithAudioSources();
    }

    /**
     * Unpacks single-bit flags from bytes 0 to 4. After packet 303, readData reads
     * controlCommandCancelMeshIntercomGrouping from the result to decide on the grouping popup.
     */
    public void setControlCommandIndividualWithControlCommands()
    {
        // byte 0
        controlCommandChangeVolumes = controlCommands[0] & 0x01;
        controlCommandChangeVoiceDial = (controlCommands[0] & 0x02) >> 1;
        controlCommandRedial = (controlCommands[0] & 0x04) >> 2;
        controlCommandSpeedDial = (controlCommands[0] & 0x08) >> 3;
        controlCommandEndPhoneCall = (controlCommands[0] & 0x10) >> 4;
        controlCommandChangeMusic = (controlCommands[0] & 0x20) >> 5;
        controlCommandTrackForwardBackward = (controlCommands[0] & 0x40) >> 6;
        controlCommandSwitchFMRadio = (controlCommands[0] & 0x80) >> 7;

        // byte 1
        controlCommandTuneFMRadio = controlCommands[1] & 0x01;
        controlCommandSeekFMRadio = (controlCommands[1] & 0x02) >> 1;
        controlCommandScanFMRadio = (controlCommands[1] & 0x04) >> 2;
        controlCommandSwitchBluetoothIntercom = (controlCommands[1] & 0x08) >> 3;
        controlCommandDisconnectAllBluetoothIntercom = (controlCommands[1] & 0x10) >> 4;
        controlCommandSwitchGroupIntercom = (controlCommands[1] & 0x20) >> 5;
        controlCommandSwitchMusicSharing = (controlCommands[1] & 0x40) >> 6;
        controlCommandSwitchMeshIntercom = (controlCommands[1] & 0x80) >> 7;

        // byte 2
        controlCommandChangeMeshIntercomMode = controlCommands[2] & 0x01;

        // Bits 1 to 5 and 7 of byte 2 are not unpacked here.
        controlCommandSwitchMeshIntercomMic = (controlCommands[2] & 0x40) >> 6;

        // byte 3
        controlCommandInviteMeshIntercomMusicSharing = (controlCommands[3] & 0x08) >> 3;
        controlCommandRespondMeshIntercomMusicSharing = (controlCommands[3] & 0x10) >> 4;
        controlCommandStartMeshIntercomGrouping = (controlCommands[3] & 0x20) >> 5;
        controlCommandCancelMeshIntercomGrouping = (controlCommands[3] & 0x40) >> 6;
        controlCommandSetMeshIntercomOpenMeshChannel = (controlCommands[3] & 0x80) >> 7;

        // Bits 0 and 1 of byte 3 sit apart from bits 3 to 7 above; bit 2 is not unpacked.
        controlCommandGetUserNameWithBDAddress = controlCommands[3] & 0x01;
        controlCommandScanBluetoothIntercomDevices = (controlCommands[3] & 0x02) >> 1;

        // byte 4
        controlCommandResetMeshIntercom = controlCommands[4] & 0x01;
    }

    /**
     * Allocate once, zero, unpack, as for the volumes. Afterwards every control command flag is 0.
     */
    public void initializeControlCommands()
    {
        if(controlCommands == null)
            controlCommands = new byte[SIZE_STATUS_CONTROL_COMMANDS];

        Arrays.fill(controlCommands, (byte)0);
        setControlCommandIndividualWithControlCommands();
    }

    /**
     * Writes two big-endian bytes per preset, in preset order. Presets {0x2A3B, 0x0123, ...} give
     * 2A 3B 01 23 ..., which is 20 bytes for ten presets. Only the low 16 bits of each preset are
     * kept, and fmRadioPresets must be allocated first.
     */
    public byte[] getByteArrayFMRadioPresets()
    {
        byte[] byteArray = new byte[fmRadioPresets.length * 2];
        Arrays.fill(byteArray, (byte)0);

        int indexToByteArray = 0;
        for (int i = 0; i < fmRadioPresets.length; i ++) {
            byteArray[indexToByteArray] = (byte)((fmRadioPresets[i] & 0xFF00) >> 8);
            indexToByteArray ++;
            byteArray[indexToByteArray] = (byte)(fmRadioPresets[i] & 0xFF);
            indexToByteArray ++;
        }

        return byteArray;
    }

    /**
     * Builds one zero-filled 20-byte slot per speed dial, 60 bytes for three. An empty dial leaves
     * its slot all zero. A number is copied as UTF-8, or in the default charset if encoding
     * throws, and cut to 19 bytes. Each slot therefore keeps at least one trailing 0, which is
     * where the readData parser stops.
     */
    public byte[] getByteArraySpeedDials()
    {
        byte[] byteArray = new byte[speedDials.length * SIZE_CONFIGURATION_SPEED_DIAL_NUMBER];
        Arrays.fill(byteArray, (byte)0);

        byte[] tempBytes;
        int tempLength;

        for(int i = 0; i < speedDials.length; i ++)
        {
            if(!speedDials[i].isEmpty())
            {
                try
                {
                    tempBytes = speedDials[i].getSenaPhoneNumber().getBytes("UTF-8");
                    tempLength = tempBytes.length;
                }
                catch(Exception ex)
                {
                    tempBytes = speedDials[i].getSenaPhoneNumber().getBytes();
                    tempLength = tempBytes.length;
                }

                // Example: a 25-byte number becomes 19 bytes at offsets i * 20 to i * 20 + 18,
                // leaving i * 20 + 19 as 0.
                if(tempLength > SIZE_CONFIGURATION_SPEED_DIAL_NUMBER - 1)
                    tempLength = SIZE_CONFIGURATION_SPEED_DIAL_NUMBER - 1;

                System.arraycopy(tempBytes, 0, byteArray, i * SIZE_CONFIGURATION_SPEED_DIAL_NUMBER, tempLength);
            }
        }

        return byteArray;
    }

    /**
     * Packs the unpacked fields back into the 20 configuration bytes, in the same layout
     * setBasicConfigurationIndividualWithBasicConfigurations reads. basicConfigurations must
     * already be allocated.
     */
    public void setBasicConfigurationsWithBasicConfigurationIndividual()
    {
        // Starting from zero matters because every flag below is ORed in. Bytes 4, 5, 9, 10 and 19
        // are never written, so they go out as 0.
        Arrays.fill(basicConfigurations, (byte)0);

        // byte 0
        basicConfigurations[0] |= (byte)basicConfigurationPhoneVOX;
        // The cast applies before the shift, so each flag must be 0 or 1. An IntercomVOX of 2
        // would become 4 and set the VoicePrompt bit instead.
        basicConfigurations[0] |= (byte)basicConfigurationIntercomVOX << 1;
        basicConfigurations[0] |= (byte)basicConfigurationVoicePrompt << 2;
        basicConfigurations[0] |= (byte)basicConfigurationHighQualityA2DP << 3;
        basicConfigurations[0] |= (byte)basicConfigurationSidetone << 4;
        basicConfigurations[0] |= (byte)basicConfigurationNoiseControl << 5;
        basicConfigurations[0] |= (byte)basicConfigurationAudioBoost << 6;
        basicConfigurations[0] |= (byte)basicConfigurationHDIntercom << 7;

        // byte 1
        basicConfigurations[1] |= (byte)basicConfigurationFMStationGuide;
        basicConfigurations[1] |= (byte)basicConfigurationHDVoice << 1;
        basicConfigurations[1] |= (byte)basicConfigurationAudioOverlayVolumeManagement << 2;
        basicConfigurations[1] |= (byte)basicConfigurationFMRDS << 3;
        basicConfigurations[1] |= (byte)basicConfigurationAudioOverlay << 4;
        basicConfigurations[1] |= (byte)basicConfigurationAudioSourcePriority << 5;
        basicConfigurations[1] |= (byte)basicConfigurationEightwayIntercom << 6;
        basicConfigurations[1] |= (byte)basicConfigurationGuestMode << 7;

        // byte 2
        basicConfigurations[2] |= (byte)basicConfigurationVoiceCommand;
        basicConfigurations[2] |= (byte)basicConfigurationSmartNaviSystem << 1;
        basicConfigurations[2] |= (byte)basicConfigurationAutoOnOff << 2;
        basicConfigurations[2] |= (byte)basicConfigurationPhoneMode << 3;
        basicConfigurations[2] |= (byte)basicConfigurationTimelapseInterval << 4;
        basicConfigurations[2] |= (byte)basicConfigurationDateCaption << 5;
        basicConfigurations[2] |= (byte)basicConfigurationSpeakerSoundRecording << 6;
        basicConfigurations[2] |= (byte)basicConfigurationAutoCameraSleep << 7;

        // byte 3
        basicConfigurations[3] |= (byte)basicConfigurationMusicSoundRecording;
        basicConfigurations[3] |= (byte)basicConfigurationFMRadioSoundRecording << 1;
        basicConfigurations[3] |= (byte)basicConfigurationIntercomSoundRecording << 2;
        basicConfigurations[3] |= (byte)basicConfigurationPhoneSoundRecording << 3;
        basicConfigurations[3] |= (byte)basicConfigurationUnitLanguageEnable << 4;

        // Bit 5 of byte 3 (AutoOff) is sent only when SenaNeoSMAICommand.commandVersion is 3; for
        // other versions it stays 0.
        if(SenaNeoSMAICommand.commandVersion == 3)
            basicConfigurations[3] |= (byte)basicConfigurationAutoOff << 5;


        // byte 6
        basicConfigurations[6]  = (byte)((basicConfigurationVOXSensitivityType & 0x0F) << 4);
        // In each nibble pair, the first field listed goes to the high nibble and the second to
        // the low nibble, each masked to 4 bits. For example, VOXSensitivityType 2 and
        // VOXSensitivity 3 give 0x23, while a value of 17 keeps only its low nibble, 1.
        basicConfigurations[6] |= (byte)(basicConfigurationVOXSensitivity & 0x0F);

        // byte 7
        basicConfigurations[7]  = (byte)((basicConfigurationIntercomAudioOverlaySensitivityType & 0x0F) << 4);
        basicConfigurations[7] |= (byte)(basicConfigurationIntercomAudioOverlaySensitivity & 0x0F);

        // byte 8
        basicConfigurations[8]  = (byte)((basicConfigurationVideoResolutionType & 0x0F) << 4);
        basicConfigurations[8] |= (byte)(basicConfigurationVideoResolution & 0x0F);

        // byte 9 - byte 10 to 0

        // byte 11
        basicConfigurations[11]  = (byte)((basicConfigurationSmartVolumeControl & 0x0F) << 4);
        basicConfigurations[11] |= (byte)(basicConfigurationFMRadioRegion & 0x0F);

        // byte 12
        basicConfigurations[12]  = (byte)((basicConfigurationESSStatus & 0x0F) << 4);
        basicConfigurations[12] |= (byte)(basicConfigurationMotionSensorSensitivity & 0x0F);

        // byte 13
        basicConfigurations[13]  = (byte)((basicConfigurationVideoTaggingInterval & 0x0F) << 4);
        basicConfigurations[13] |= (byte)(basicConfigurationESSSensitivity & 0x0F);

        // byte 14
        basicConfigurations[14]  = (byte)((basicConfigurationVideoMicrophoneGain & 0x0F) << 4);
        basicConfigurations[14] |= (byte)(basicConfigurationLoopRecordingInterval & 0x0F);

        // byte 15
        basicConfigurations[15]  = (byte)((basicConfigurationMeshIntercomChannel & 0x0F) << 4);
        basicConfigurations[15] |= (byte)(basicConfigurationVideoMode & 0x0F);

        // byte 16
        basicConfigurations[16]  = (byte)((basicConfigurationAudioEqualizer & 0x0F) << 4);
        basicConfigurations[16] |= (byte)(basicConfigurationUnitLanguage & 0x0F);

        // byte 17
        basicConfigurations[17]  = (byte)((basicConfigurationSpeaker & 0x0F) << 4);
        basicConfigurations[17] |= (byte)(basicConfigurationLEDTaillight & 0x0F);

        // byte 18
        basicConfigurations[18]  = (byte)((basicConfigurationBackgroundVolume & 0x0F) << 4);
        basicConfigurations[18] |= (byte)(basicConfigurationMic & 0x0F);

        // byte 19 to 0
    }

    /**
     * Inverse of the packing above: single bits from bytes 0 to 3, and nibble pairs from bytes 6
     * to 8 and 11 to 18. basicConfigurations must hold 20 bytes.
     */
    public void setBasicConfigurationIndividualWithBasicConfigurations()
    {
        // byte 0
        basicConfigurationPhoneVOX = basicConfigurations[0] & 0x01;
        // Masking before shifting keeps a sign-extended byte out of the result. For example, a
        // byte of 0x80 gives (0x80 & 0x80) >> 7 = 1, not a negative number.
        basicConfigurationIntercomVOX = (basicConfigurations[0] & 0x02) >> 1;
        basicConfigurationVoicePrompt = (basicConfigurations[0] & 0x04) >> 2;
        basicConfigurationHighQualityA2DP = (basicConfigurations[0] & 0x08) >> 3;
        basicConfigurationSidetone = (basicConfigurations[0] & 0x10) >> 4;
        basicConfigurationNoiseControl = (basicConfigurations[0] & 0x20) >> 5;
        basicConfigurationAudioBoost = (basicConfigurations[0] & 0x40) >> 6;
        basicConfigurationHDIntercom = (basicConfigurations[0] & 0x80) >> 7;

        // byte 1
        basicConfigurationFMStationGuide = basicConfigurations[1] & 0x01;
        basicConfigurationHDVoice = (basicConfigurations[1] & 0x02) >> 1;
        basicConfigurationAudioOverlayVolumeManagement = (basicConfigurations[1] & 0x04) >> 2;
        basicConfigurationFMRDS = (basicConfigurations[1] & 0x08) >> 3;
        basicConfigurationAudioOverlay = (basicConfigurations[1] & 0x10) >> 4;
        basicConfigurationAudioSourcePriority = (basicConfigurations[1] & 0x20) >> 5;
        basicConfigurationEightwayIntercom = (basicConfigurations[1] & 0x40) >> 6;
        basicConfigurationGuestMode = (basicConfigurations[1] & 0x80) >> 7;

        // byte 2
        basicConfigurationVoiceCommand = basicConfigurations[2] & 0x01;
        basicConfigurationSmartNaviSystem = (basicConfigurations[2] & 0x02) >> 1;
        basicConfigurationAutoOnOff = (basicConfigurations[2] & 0x04) >> 2;
        basicConfigurationPhoneMode = (basicConfigurations[2] & 0x08) >> 3;
        basicConfigurationTimelapseInterval = (basicConfigurations[2] & 0x10) >> 4;
        basicConfigurationDateCaption = (basicConfigurations[2] & 0x20) >> 5;
        basicConfigurationSpeakerSoundRecording = (basicConfigurations[2] & 0x40) >> 6;
        basicConfigurationAutoCameraSleep = (basicConfigurations[2] & 0x80) >> 7;

        // byte 3
        basicConfigurationMusicSoundRecording = basicConfigurations[3] & 0x01;
        basicConfigurationFMRadioSoundRecording = (basicConfigurations[3] & 0x02) >> 1;
        basicConfigurationIntercomSoundRecording = (basicConfigurations[3] & 0x04) >> 2;
        basicConfigurationPhoneSoundRecording = (basicConfigurations[3] & 0x08) >> 3;
        basicConfigurationUnitLanguageEnable = (basicConfigurations[3] & 0x10) >> 4;

        // Unless commandVersion is 3, basicConfigurationAutoOff keeps whatever value it had,
        // because bit 5 is not read.
        if(SenaNeoSMAICommand.commandVersion == 3)
            basicConfigurationAutoOff = (basicConfigurations[3] & 0x20) >> 5;

        // byte 6
        basicConfigurationVOXSensitivityType = (basicConfigurations[6] & 0xF0) >> 4;
        // Example: byte 6 = 0x23 gives type 2 and sensitivity 3.
        basicConfigurationVOXSensitivity = basicConfigurations[6] & 0x0F;

        // byte 7
        basicConfigurationIntercomAudioOverlaySensitivityType = (basicConfigurations[7] & 0xF0) >> 4;
        basicConfigurationIntercomAudioOverlaySensitivity = basicConfigurations[7] & 0x0F;

        // byte 8
        basicConfigurationVideoResolutionType = (basicConfigurations[8] & 0xF0) >> 4;
        basicConfigurationVideoResolution = basicConfigurations[8] & 0x0F;

        // byte 11
        basicConfigurationFMRadioRegion = basicConfigurations[11] & 0x0F;
        basicConfigurationSmartVolumeControl = (basicConfigurations[11] & 0xF0) >> 4;

        // byte 12
        basicConfigurationMotionSensorSensitivity = basicConfigurations[12] & 0x0F;
        basicConfigurationESSStatus = (basicConfigurations[12] & 0xF0) >> 4;

        // byte 13
        basicConfigurationESSSensitivity = basicConfigurations[13] & 0x0F;
        basicConfigurationVideoTaggingInterval = (basicConfigurations[13] & 0xF0) >> 4;

        // byte 14
        basicConfigurationLoopRecordingInterval = basicConfigurations[14] & 0x0F;
        basicConfigurationVideoMicrophoneGain = (basicConfigurations[14] & 0xF0) >> 4;

        // byte 15
        basicConfigurationVideoMode = basicConfigurations[15] & 0x0F;
        basicConfigurationMeshIntercomChannel = (basicConfigurations[15] & 0xF0) >> 4;

        // byte 16
        basicConfigurationUnitLanguage = basicConfigurations[16] & 0x0F;
        basicConfigurationAudioEqualizer = (basicConfigurations[16] & 0xF0) >> 4;

        // byte 17
        basicConfigurationLEDTaillight = basicConfigurations[17] & 0x0F;
        basicConfigurationSpeaker = (basicConfigurations[17] & 0xF0) >> 4;

        // byte 18
        basicConfigurationMic = basicConfigurations[18] & 0x0F;
        basicConfigurationBackgroundVolume = (basicConfigurations[18] & 0xF0) >> 4;
    }

    /**
     * Writes one unpacked field, chosen by the item's position. userPSKey is the byte index in
     * basicConfigurations. valueStartIndex is the bit number for bytes 0 to 3, or the nibble start
     * (0 for low, 4 for high) for bytes 6 to 8 and 11 to 18. For example, key 6 with start 4
     * selects basicConfigurationVOXSensitivityType. Only the field changes;
     * setBasicConfigurationsWithBasicConfigurationIndividual must run before the bytes reflect it.
     * Unknown combinations change nothing.
     */
    public void setIntValue(SenaNeoDeviceSettingItem settingItem)
    {
        if(settingItem.userPSKey == 0)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationPhoneVOX = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 1)
                basicConfigurationIntercomVOX = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 2)
                basicConfigurationVoicePrompt = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 3)
                basicConfigurationHighQualityA2DP = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationSidetone = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 5)
                basicConfigurationNoiseControl = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 6)
                basicConfigurationAudioBoost = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 7)
                basicConfigurationHDIntercom = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 1)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationFMStationGuide = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 1)
                basicConfigurationHDVoice = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 2)
                basicConfigurationAudioOverlayVolumeManagement = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 3)
                basicConfigurationFMRDS = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationAudioOverlay = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 5)
                basicConfigurationAudioSourcePriority = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 6)
                basicConfigurationEightwayIntercom = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 7)
                basicConfigurationGuestMode = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 2)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationVoiceCommand = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 1)
                basicConfigurationSmartNaviSystem = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 2)
                basicConfigurationAutoOnOff = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 3)
                basicConfigurationPhoneMode = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationTimelapseInterval = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 5)
                basicConfigurationDateCaption = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 6)
                basicConfigurationSpeakerSoundRecording = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 7)
                basicConfigurationAutoCameraSleep = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 3)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationMusicSoundRecording = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 1)
                basicConfigurationFMRadioSoundRecording = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 2)
                basicConfigurationIntercomSoundRecording = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 3)
                basicConfigurationPhoneSoundRecording = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationUnitLanguageEnable = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 5)
            {
                // Key 3, index 5 takes effect only for commandVersion 3, matching how that bit is
                // packed and unpacked.
                if(SenaNeoSMAICommand.commandVersion == 3)
                    basicConfigurationAutoOff = settingItem.intCurrentValue;
            }
        }
        else if(settingItem.userPSKey == 6)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationVOXSensitivity = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationVOXSensitivityType = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 7)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationIntercomAudioOverlaySensitivity = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationIntercomAudioOverlaySensitivityType = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 8)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationVideoResolution = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationVideoResolutionType = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 11)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationFMRadioRegion = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationSmartVolumeControl = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 12)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationMotionSensorSensitivity = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationESSStatus = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 13)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationESSSensitivity = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationVideoTaggingInterval = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 14)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationLoopRecordingInterval = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationVideoMicrophoneGain = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 15)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationVideoMode = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationMeshIntercomChannel = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 16)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationUnitLanguage = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationAudioEqualizer = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 17)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationLEDTaillight = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationSpeaker = settingItem.intCurrentValue;
        }
        else if(settingItem.userPSKey == 18)
        {
            if(settingItem.valueStartIndex == 0)
                basicConfigurationMic = settingItem.intCurrentValue;
            else if(settingItem.valueStartIndex == 4)
                basicConfigurationBackgroundVolume = settingItem.intCurrentValue;
        }
    }

    /**
     * Reads the field selected by the same userPSKey and valueStartIndex mapping that setIntValue
     * writes, so both methods follow the byte layout of basicConfigurations.
     */
    public int getIntValue(SenaNeoDeviceSettingItem settingItem)
    {
        if(settingItem.userPSKey == 0)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationPhoneVOX;
            else if(settingItem.valueStartIndex == 1)
                return basicConfigurationIntercomVOX;
            else if(settingItem.valueStartIndex == 2)
                return basicConfigurationVoicePrompt;
            else if(settingItem.valueStartIndex == 3)
                return basicConfigurationHighQualityA2DP;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationSidetone;
            else if(settingItem.valueStartIndex == 5)
                return basicConfigurationNoiseControl;
            else if(settingItem.valueStartIndex == 6)
                return basicConfigurationAudioBoost;
            else if(settingItem.valueStartIndex == 7)
                return basicConfigurationHDIntercom;
        }
        else if(settingItem.userPSKey == 1)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationFMStationGuide;
            else if(settingItem.valueStartIndex == 1)
                return basicConfigurationHDVoice;
            else if(settingItem.valueStartIndex == 2)
                return basicConfigurationAudioOverlayVolumeManagement;
            else if(settingItem.valueStartIndex == 3)
                return basicConfigurationFMRDS;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationAudioOverlay;
            else if(settingItem.valueStartIndex == 5)
                return basicConfigurationAudioSourcePriority;
            else if(settingItem.valueStartIndex == 6)
                return basicConfigurationEightwayIntercom;
            else if(settingItem.valueStartIndex == 7)
                return basicConfigurationGuestMode;
        }
        else if(settingItem.userPSKey == 2)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationVoiceCommand;
            else if(settingItem.valueStartIndex == 1)
                return basicConfigurationSmartNaviSystem;
            else if(settingItem.valueStartIndex == 2)
                return basicConfigurationAutoOnOff;
            else if(settingItem.valueStartIndex == 3)
                return basicConfigurationPhoneMode;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationTimelapseInterval;
            else if(settingItem.valueStartIndex == 5)
                return basicConfigurationDateCaption;
            else if(settingItem.valueStartIndex == 6)
                return basicConfigurationSpeakerSoundRecording;
            else if(settingItem.valueStartIndex == 7)
                return basicConfigurationAutoCameraSleep;
        }
        else if(settingItem.userPSKey == 3)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationMusicSoundRecording;
            else if(settingItem.valueStartIndex == 1)
                return basicConfigurationFMRadioSoundRecording;
            else if(settingItem.valueStartIndex == 2)
                return basicConfigurationIntercomSoundRecording;
            else if(settingItem.valueStartIndex == 3)
                return basicConfigurationPhoneSoundRecording;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationUnitLanguageEnable;
            else if(settingItem.valueStartIndex == 5)
            {
                // With any other commandVersion, this falls out of every branch and the method
                // returns 0.
                if(SenaNeoSMAICommand.commandVersion == 3)
                    return basicConfigurationAutoOff;
            }
        }
        else if(settingItem.userPSKey == 6)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationVOXSensitivity;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationVOXSensitivityType;
        }
        else if(settingItem.userPSKey == 7)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationIntercomAudioOverlaySensitivity;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationIntercomAudioOverlaySensitivityType;
        }
        else if(settingItem.userPSKey == 8)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationVideoResolution;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationVideoResolutionType;
        }
        else if(settingItem.userPSKey == 11)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationFMRadioRegion;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationSmartVolumeControl;
        }
        else if(settingItem.userPSKey == 12)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationMotionSensorSensitivity;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationESSStatus;
        }
        else if(settingItem.userPSKey == 13)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationESSSensitivity;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationVideoTaggingInterval;
        }
        else if(settingItem.userPSKey == 14)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationLoopRecordingInterval;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationVideoMicrophoneGain;
        }
        else if(settingItem.userPSKey == 15)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationVideoMode;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationMeshIntercomChannel;
        }
        else if(settingItem.userPSKey == 16)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationUnitLanguage;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationAudioEqualizer;
        }
        else if(settingItem.userPSKey == 17)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationLEDTaillight;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationSpeaker;
        }
        else if(settingItem.userPSKey == 18)
        {
            if(settingItem.valueStartIndex == 0)
                return basicConfigurationMic;
            else if(settingItem.valueStartIndex == 4)
                return basicConfigurationBackgroundVolume;
        }

        // Unmapped key and index combinations read as 0.
        return 0;
    }

    /**
     * The array is 20 bytes: the basic configuration size minus its cookie. Zeroing and then
     * unpacking sets every configuration field to 0, except AutoOff when commandVersion is not 3.
     */
    public void initializeBasicConfigurations()
    {
        if(basicConfigurations == null)
            basicConfigurations = new byte[SIZE_CONFIGURATION_BASIC_CONFIGURATION - SIZE_CONFIGURATION_COOKIE];

        Arrays.fill(basicConfigurations, (byte)0);
        setBasicConfigurationIndividualWithBasicConfigurations();
    }

    /**
     * Keeps the array when its length already equals pairedDeviceCount and replaces it otherwise;
     * for example, 3 slots asked for 2 become a new 2-slot array. Every slot is then cleared with
     * initialize(). A count of 0 leaves an empty array.
     */
    public void initializeBluetoothIntercomPairedDevices(int pairedDeviceCount)
    {
        if(bluetoothIntercomPairedDevices != null					// already
            &&
            bluetoothIntercomPairedDevices.length != pairedDeviceCount)	// changed
            bluetoothIntercomPairedDevices = null;

        if(bluetoothIntercomPairedDevices == null)						// new
        {
            bluetoothIntercomPairedDevices = new SenaNeoSMAIBluetoothIntercomPairedDevice[pairedDeviceCount];
            for(int i = 0; i < pairedDeviceCount; i ++) {
                bluetoothIntercomPairedDevices[i] = new SenaNeoSMAIBluetoothIntercomPairedDevice();
            }
        }

        // Runs on reused and new slots alike, so the caller always gets cleared slots.
        for(int i = 0; i < pairedDeviceCount; i ++) {
            bluetoothIntercomPairedDevices[i].initialize();
        }
    }

    /**
     * Same reuse-or-replace rule, applied to the second intercom list.
     */
    public void initializeBluetoothIntercom2PairedDevices(int pairedDeviceCount)
    {
        if(bluetoothIntercom2PairedDevices != null					// already
                &&
                bluetoothIntercom2PairedDevices.length != pairedDeviceCount)	// changed
            bluetoothIntercom2PairedDevices = null;

        if(bluetoothIntercom2PairedDevices == null)						// new
        {
            bluetoothIntercom2PairedDevices = new SenaNeoSMAIBluetoothIntercomPairedDevice[pairedDeviceCount];
            for(int i = 0; i < pairedDeviceCount; i ++) {
                bluetoothIntercom2PairedDevices[i] = new SenaNeoSMAIBluetoothIntercomPairedDevice();
            }
        }

        for(int i = 0; i < pairedDeviceCount; i ++) {
            bluetoothIntercom2PairedDevices[i].initialize();
        }
    }

    /**
     * Allocates ten presets once and zeroes them on every call.
     */
    public void initializeFMRadioPresets()
    {
        if(fmRadioPresets == null)
            fmRadioPresets = new int[COUNT_FMRADIO_PRESETS];

        Arrays.fill(fmRadioPresets, 0);
    }

    /**
     * Creates the three dial objects on the first call. Later calls keep the objects and only
     * reset their numbers through initializePhoneNumber.
     */
    public void initializeSpeedDials()
    {
        if(speedDials == null)
        {
            speedDials = new SenaNeoSpeedDial[COUNT_SPEED_DIALS];
            for(int i = 0; i < speedDials.length; i ++) {
                speedDials[i] = new SenaNeoSpeedDial();
            }
        }
        else
        {
            for(int i = 0; i < COUNT_SPEED_DIALS; i ++) {
                speedDials[i].initializePhoneNumber();
            }
        }
    }

    /**
     * Puts the mirror back to a disconnected baseline. Cookies, battery, statuses and flags go to
     * zero, arrays are allocated or cleared, and the paired slots are sized to 3 and 1. It ends by
     * setting commandVersion to 1 and dataReceiveType to 0, so parseData expects version 1 headers
     * until the first reply of a new connection shows otherwise.
     */
    public void initializeAsBluetoothNotConnected()
    {
        cookieUserName = 0;
        cookieDeviceName = 0;
        cookieBasicConfiguration = 0;
        cookieBluetoothIntercomPairedDevices = 0;
        cookieSpeedDial = 0;
        cookieFMRadio = 0;

        batteryLevel = 0;
        remainingTalkTime = 0;


        initializeVolumes();
        initializeAudioSources();
        initializeControlCommands();

        // FM Radio
        fmRadioStatus = FMRADIO_STATUS_OFF;
        // -1 marks that no frequency is known; the next FM status payload replaces it.
        fmRadioCurrentFrequency = -1;

        // Bluetooth Intercom
        bluetoothIntercomStatus = BLUETOOTH_INTERCOM_STATUS_IDLE;
        bluetoothIntercomConnected0 = 0;
        bluetoothIntercomConnected1 = 0;
        bluetoothIntercomConnected2 = 0;
        bluetoothIntercomConnectedUnknown0 = 0;
        bluetoothIntercomConnectedUnknown1 = 0;
        bluetoothIntercomConnectedGroupIntercomMaster = 0;
        bluetoothIntercomConnectedGroupIntercomSlave = 0;
        bluetoothIntercomConnectedMusicSharingSource = 0;
        bluetoothIntercomConnectedMusicSharingSink = 0;
        bluetoothIntercomConnectedFMRadioSharing = 0;

        // Mesh Intercom
        meshIntercomNextMode = SenaNeoSMAIData.MESH_INTERCOM_NEXT_MODE_NOT_AVAILABLE;

        // general
        generalStatusCharging = 0;
        generalStatusChargingComplete = 0;
        generalStatusEarbud = 0;

        initializeBasicConfigurations();
        initializeBluetoothIntercomPairedDevices(COUNT_BLUETOOTH_INTERCOM_PAIRED_DEVICES);
        // One slot for the second list until its payload says otherwise.
        initializeBluetoothIntercom2PairedDevices(1);

        initializeFMRadioPresets();
        initializeSpeedDials();

        // parseData adopts a different header version only while request 1 is awaited, so this
        // reset takes effect on the next connection.
        SenaNeoSMAICommand.commandVersion = 1;
        dataReceiveType = 0;

    }

    /**
     * Starts a 10 s reply watchdog. The field is overwritten without cancelling the previous
     * watchdog; that one then finds it is no longer current and ends without firing.
     */
    public void startThreadInputStreamCheck() {
        threadInputStreamCheck = new ThreadInputStreamCheck();
        threadInputStreamCheck.start();
    }

    /**
     * Same, with a timeout in milliseconds: 1000 for the first request, and 60000 or 100000 for
     * the long control and OTA steps.
     */
    public void startThreadInputStreamCheck(int timeout) {
        threadInputStreamCheck = new ThreadInputStreamCheck(timeout);
        threadInputStreamCheck.start();
    }

    /**
     * Cancels the current watchdog. readData calls this first for every packet, so any arriving
     * packet clears the pending timeout before its branch may start a new one.
     */
    public void stopThreadInputStreamCheck() {
        if (threadInputStreamCheck != null) {
            threadInputStreamCheck.cancel();
            threadInputStreamCheck = null;
        }
    }

    /**
     * Default form, which also sends command 225 when any paired slot is filled.
     */
    public void readBluetoothIntercomPairedDevicesName()
    {
        readBluetoothIntercomPairedDevicesName(true);
    }

    /**
     * For each filled slot, builds a fresh device record for its address and carries over any
     * non-empty name from bluetoothDevicesSaved. It then drops the old entry and appends the new
     * one, so paired devices end up at the tail of the list in slot order. If at least one slot is
     * filled and startWrite is set, it sends command 225 from index 0, falling back to
     * updateSPMRecordsWithPairingListIntercomDevices if the write fails. With no filled slot, it
     * updates the records at once.
     */
    public void readBluetoothIntercomPairedDevicesName(boolean startWrite)
    {

        boolean hasPairedDevices = false;
        SenaNeoBluetoothDevice bluetoothDevice;
        for(int i = 0; i < bluetoothIntercomPairedDevices.length; i ++)
        {
            // A new object is built for every slot, including empty ones, but only filled slots
            // use it.
            bluetoothDevice = new SenaNeoBluetoothDevice();

            if(!bluetoothIntercomPairedDevices[i].isEmpty())
            {
                hasPairedDevices = true;
                bluetoothDevice.deviceBDAddress = bluetoothIntercomPairedDevices[i].deviceBDAddress;

                // update with paired device if the paired device and new device is matched
                int index = getIndexBluetoothDevicesSaved(bluetoothDevice.deviceBDAddress);
                if(index > -1)
                {
                    String savedName = bluetoothDevicesSaved.get(index).deviceName;
                    if(savedName != null && savedName.length() > 0)			// bluetoothDevicesSaved device has name
                        bluetoothDevice.deviceName = savedName;

                    // Removing before adding keeps one entry per address.
                    bluetoothDevicesSaved.remove(index);
                }
                bluetoothDevicesSaved.add(bluetoothDevice);
            }
        }

        if(hasPairedDevices && startWrite)
        {
            indexBluetoothIntercomPairedDevice = 0;
            boolean writeDataResult = writeData(225);

            if(!writeDataResult) {
                updateSPMRecordsWithPairingListIntercomDevices();
            }
        }
        else if(!hasPairedDevices)
        {
            updateSPMRecordsWithPairingListIntercomDevices();
        }
    }

    public void readBluetoothIntercom2PairedDevicesName()
    {
        readBluetoothIntercom2PairedDevicesName(true);
    }

    /**
     * Same name carry-over, for the second list. This variant sends nothing and updates no
     * records.
     */
    public void readBluetoothIntercom2PairedDevicesName(boolean startWrite)
    {

        SenaNeoBluetoothDevice bluetoothDevice;
        for(int i = 0; i < bluetoothIntercom2PairedDevices.length; i ++)
        {
            bluetoothDevice = new SenaNeoBluetoothDevice();

            if(!bluetoothIntercom2PairedDevices[i].isEmpty())
            {
                bluetoothDevice.deviceBDAddress = bluetoothIntercom2PairedDevices[i].deviceBDAddress;

                // update with paired device if the paired device and new device is matched
                int index = getIndexBluetoothDevicesSaved(bluetoothDevice.deviceBDAddress);
                if(index > -1)
                {
                    String savedName = bluetoothDevicesSaved.get(index).deviceName;
                    if(savedName != null && savedName.length() > 0)			// bluetoothDevicesSaved device has name
                        bluetoothDevice.deviceName = savedName;

                    bluetoothDevicesSaved.remove(index);
                }
                bluetoothDevicesSaved.add(bluetoothDevice);
            }
        }
    }

    /**
     * Builds the packet for command id through SenaNeoSMAICommand.getCommand, logs it as hex with
     * a line break after every 16th byte, and sends it. Returns false when no packet is built or
     * sending fails. Several readData branches use that false to end a run of repeated requests.
     */
    public boolean writeData(int id)
    {
        Log.i("zo", "writeData with ID]" + id);

        boolean result = false;

        byte[] byteArray = SenaNeoSMAICommand.getCommand(id);
        if(byteArray != null)
        {
            Log.i("zo", "writeData with data]" + byteArray.length);
            String dataLog = "";
            for(int i = 0; i < byteArray.length; i ++)
            {
                dataLog += String.format("%02X ", byteArray[i]);

                if(i % 16 == 15)
                    dataLog += "\n";
            }
            Log.i("zo", dataLog);

            result = writeData(byteArray);
        }
        else
        {
            Log.i("zo", "writeData with ID]" + id + " - FAILED");
        }

        return result;
    }

    /**
     * Any exception from the write is reported as false. This includes the NullPointerException
     * raised when threadConnect is null.
     */
    private boolean writeData(byte[] data)
    {
        boolean result = false;
        try
        {
            threadConnect.write(data);
            result = true;
        }
        catch(Exception e)
        {
        }

        return result;
    }

    /**
     * Handles one packet. The layout is 3 header bytes, the payload length at byte 3, a 2-byte
     * command id at bytes 4 and 5, and the payload from byte 6. The packet type is the awaited
     * dataReceiveType when SenaNeoSMAICommand.isDataForType accepts the packet for it; otherwise
     * it is the id decoded from bytes 4 and 5. Each branch checks the length and stores fields,
     * then either sends the next request with a new watchdog or notifies the UI handlers.
     */
    private void readData(byte[] readBuffer)
    {
        // Read unsigned, so a length byte of 0xFF means 255.
        int dataLength = readBuffer[3] & 0xFF;
        // a cleared 0x10 flag marks the packet as a response
        boolean isResponse = (readBuffer[4] & 0x10) == 0;

        int dataType;
        boolean isExpectedType;

        stopThreadInputStreamCheck();	// responded
        if(SenaNeoSMAICommand.isDataForType(readBuffer, dataReceiveType))
        {
            dataType = dataReceiveType;
            // Ids below 301 are raised by 1000, so the reply to request 101 is handled as 1101.
            // Ids from 301 up keep their value and share branches with the matching replies; for
            // example, 301 shares the volume branch with 1105.
            if(dataType < 301) dataType += 1000;
            isExpectedType = true;
        }
        else
        {
            dataType = 0;
            isExpectedType = false;
        }

        Log.i("zo", "readData]" + isExpectedType + "/" + dataType);
        // With no match against the awaited type, the id comes from the packet itself.
        if(dataType == 0)
        {
            // take the command id from the packet itself
            byte[] commandId = new byte[2];
            System.arraycopy(readBuffer, 4, commandId, 0, 2);
            // When bit 7 of byte 4 is set, the high nibble of the first id byte is cleared before
            // decoding; for example, 0x92 becomes 0x02.
            if((readBuffer[4] & 0x80) > 0)
                commandId[0] &= 0x0F;
            dataType = SenaNeoSMAICommand.getCommandId(commandId);
            if(dataType < 301) dataType += 1000;
        }
        Log.i("zo", "DATA TYPE]" + dataType);

        // Replies to control requests carry a result byte at offset 6. A result of 1 mostly rearms
        // the watchdog and keeps awaiting the same id. A result of 0 runs the per-id completion
        // below, and any other value takes the failure path.
        if(SenaNeoSMAICommand.isDataTypeForControl(dataType))
        {
            SenaNeoData senaNeoData = SenaNeoData.getData();
            // Narrowing to byte keeps values 0 to 127 unchanged, which covers the 0, 1 and 3
            // tested below.
            byte result = (byte)(readBuffer[6] & 0xFF);
            if(result == 1)
            {
                // For 1221, only the progress bar is hidden. The other ids rearm the watchdog and
                // await the same id again: 60 s for 1214, 100 s for 1228 to 1232, and 10 s
                // otherwise. Subtracting 1000 gives back the request id stored in dataReceiveType.
                if(dataType == 1221)
                {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                }
                else if(dataType == 1214)
                {
                    startThreadInputStreamCheck(60000);
                    dataType -= 1000;
                    this.dataReceiveType = dataType;
                }
                else if(dataType == 1233)
                {
                    startThreadInputStreamCheck();
                    dataType -= 1000;
                    this.dataReceiveType = dataType;
                }
                else if(dataType == 1228 || dataType == 1229 || dataType == 1230
                        || dataType == 1231 || dataType == 1232)
                {
                    startThreadInputStreamCheck(100000);
                    dataType -= 1000;
                    this.dataReceiveType = dataType;
                }
                else
                {
                    startThreadInputStreamCheck();
                    dataType -= 1000;
                    this.dataReceiveType = dataType;
                }
            }
            else if(result == 0)
            {
                // For 1233, success and failure both merge the paired slots into
                // pairedDeviceEdits. Success then reports that data was received, while failure
                // only refreshes the fragment.
                if(dataType == 1233)
                {
                    addPairedDevicesToPairedDevicesEdit();
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_SUCCESS, null);
                }
                else if(dataType == 1228)
                {
                    // An 8-byte reply records which device the update runs on and its resume
                    // point, then asks for 229 with a 100 s watchdog. Any other length fails the
                    // update.
                    if(dataLength == SIZE_OTA_START_RESPONSE_PAYLOAD)
                    {
                        Log.e("zo", "OTA Connected");
                        senaNeoData.otaConnectedDeviceBDAddress = senaNeoData.bluetoothDevice.deviceBDAddress;
                        otaResumePoint = readBuffer[7] & 0xFF;

                        startThreadInputStreamCheck(100000);
                        this.dataReceiveType = 229;
                        writeData(229);
                    }
                    else
                    {
                        SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_FIRMWARE_UPDATE_FAILURE, null);
                    }
                }
                else if(dataType == 1229 || dataType == 1230)
                {
                    if(dataLength == SIZE_OTA_CONNECT_RESPONSE_PAYLOAD)
                    {
                        otaWindowSize = readBuffer[7] & 0xFF;
                        // Big-endian: bytes 0x02 0x00 give a block size of 512, and bytes 10 to 13
                        // = 00 01 00 00 give an offset of 65536.
                        otaBlockSize = (readBuffer[8] & 0xFF) << 8 | (readBuffer[9] & 0xFF);
                        otaFileOffset = (readBuffer[10] & 0xFF) << 24 | (readBuffer[11] & 0xFF) << 16
                                | (readBuffer[12] & 0xFF) << 8 | (readBuffer[13] & 0xFF);

                        Log.i("zo", "otaWindowSize ] " + otaWindowSize + " / otaBlockSize ] " + otaBlockSize + " / otaFileOffset ] " + otaFileOffset);
                        Log.i("zo", "otaFileOffset ] " + otaFileOffset + " / firmwareData.length ] " + firmwareData.length);

                        // When the headset's offset already covers the whole file, no block is
                        // sent. Progress jumps to 97, the connected device is copied into
                        // otaBluetoothDevice, and command 231 follows.
                        if(otaFileOffset >= firmwareData.length)
                        {
                            otaProgress = 97;
                            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);

                            startThreadInputStreamCheck(100000);
                            this.dataReceiveType = 231;
                            senaNeoData.smaiData.otaBluetoothDevice.copyWith(senaNeoData.bluetoothDevice);
                            writeData(231);
                        }
                        else
                        {
                            // Example: offset 50000 of a 200000-byte file gives 50000 * 96 /
                            // 200000 + 1 = 25.
                            otaProgress = otaFileOffset * OTA_UPDATE_RATE / firmwareData.length + OTA_DOWNLOAD_RATE;
                            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);

                            startThreadInputStreamCheck(100000);
                            this.dataReceiveType = 230;
                            // dataReceiveType is set before the thread starts, so the 230 reply is
                            // matched. That reply returns to this same branch, which starts the
                            // next window or moves on to 231.
                            startThreadOTAData();
                        }
                    }
                    else
                    {
                        SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_FIRMWARE_UPDATE_FAILURE, null);
                    }
                }
                else if(dataType == 1231)
                {
                    // After 231 succeeds, the last step, 232, follows at 98 percent, with the same
                    // 100 s watchdog.
                    otaProgress = 98;
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);

                    startThreadInputStreamCheck(100000);
                    this.dataReceiveType = 232;
                    writeData(232);
                }
                else if(dataType == 1232)
                {
                    // The first entries of otaUrlList and otaSizeList belong to the file just
                    // applied, so removing them moves the next file to position 0, where
                    // ThreadDownload reads it. The wake lock is released only once the list is
                    // empty.
                    otaProgress = 99;

                    senaNeoData.otaUrlList.remove(0);
                    senaNeoData.otaSizeList.remove(0);
                    if(senaNeoData.otaUrlList.isEmpty())
                        senaNeoData.smaiData.turnOffWakeLock();

                    // The file is applied: FragmentOTAInstall goes on with the next file or ends.
                    otaSucceeded = true;
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                }
                else if(dataType != 1221 && !senaNeoData.syncSPMRecordAndPairingListWithConfirm)
                {
                    // Other control ids report success, except while a confirmed SPM sync runs; in
                    // that case the paired-devices reply branch ends the sync with its delayed
                    // progress bar hide.
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_SUCCESS, null);
                }
            }
            else
            {
                // Every failure result first hides the progress bar.
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);

                if(dataType == 1221)
                {
                    // Result 3 of 1221 opens the grouping-failed popup when the mesh intercom
                    // fragment exists. Other failure results of 1221 only hide the bar.
                    if(result == 3)
                    {
                        FragmentHomeMenuMeshIntercom fragmentMeshIntercom = FragmentHomeMenuMeshIntercom.getFragment();
                        if(fragmentMeshIntercom != null)
                            fragmentMeshIntercom.triggerHandler(SenaNeoData.POPUP_MODE_MESH_INTERCOM_GROUPING_FAILED, null);
                    }
                }
                else if(dataType == 1233)
                {
                    addPairedDevicesToPairedDevicesEdit();
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                }
                else if(dataType >= 1228 && dataType <= 1232)
                {
                    // The headset refused a step of the update (e.g. the CRC of the file does not
                    // match at 231): the update failed.
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_FIRMWARE_UPDATE_FAILURE, null);
                }
            }
        }
        else if(dataType == 1001 || dataType == 307)
        {
            // cookies
            if(dataLength == 12)
            {
                // Six cookies in order at offsets 6, 8, 10, 12, 14 and 16, two bytes each, which
                // fill the required 12 payload bytes.
                setCookieUserName(readBuffer, 6);
                setCookieDeviceName(readBuffer, 8);
                // The old values are kept only for the comparison after a 307 packet.
                int previousCookieBasicConfiguration = cookieBasicConfiguration;
                setCookieBasicConfiguration(readBuffer, 10);
                setCookieBluetoothIntercomPairedDevices(readBuffer, 12);
                setCookieSpeedDial(readBuffer, 14);
                int previousCookieFMRadio = cookieFMRadio;
                setCookieFMRadio(readBuffer, 16);

                // 1001 is the reply to the first request, so the chain continues with 101.
                if(dataType == 1001)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 101;
                    writeData(101);
                }
                else
                {
                    // A changed basic configuration cookie shows the progress bar and triggers a
                    // reread through 7. A changed FM cookie triggers 19, but only while
                    // auto-connect reports connected. If both change, both requests go out and
                    // dataReceiveType ends at 19.
                    if(previousCookieBasicConfiguration != cookieBasicConfiguration)
                    {
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
                        this.dataReceiveType = 7;
                        writeData(7);
                    }
                    if(previousCookieFMRadio != cookieFMRadio && SenaNeoData.getData().bluetoothAutoConnectStatus == SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED)
                    {
                        this.dataReceiveType = 19;
                        writeData(19);
                    }
                }
            }
            else
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
        }
        else if(dataType == 1101)
        {
            // product id
            if(dataLength == SIZE_STATUS_PRODUCT_ID)
            {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                // Two bytes become four upper-case hex digits; for example, 0x12 and 0xAB give
                // 12AB, which is then matched against the known products.
                String productID = String.format("%02X%02X", readBuffer[6] & 0xFF, readBuffer[7] & 0xFF);

                boolean isMatched = false;
                // The first matching product is selected. With no match, or with a length other
                // than 2, the wrong-format handler fires and no further request is sent.
                for(int senaProductI = 0; senaProductI < senaNeoData.senaProducts.size(); senaProductI ++)
                {
                    if(senaNeoData.senaProducts.get(senaProductI).hasProductID(productID))
                    {
                        senaNeoData.indexSenaProduct = senaProductI;
                        isMatched = true;
                        break;
                    }
                }

                if(isMatched)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 102;
                    writeData(102);
                    return;
                }
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
                return;
            }
            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
        }
        else if(dataType == 1102)
        {
            // versions
            if(dataLength >= SIZE_STATUS_FIRMWARE_VERSION)
            {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                // Version fields are read according to length: 5 gives only the firmware version,
                // 6 adds the unit language type at byte 11 (0 otherwise), 7 adds vpVersion at byte
                // 12, and 9 adds meshVersion at byte 14. A length of 8 reads vpVersion but not
                // meshVersion.
                senaNeoData.bluetoothDeviceVersion.initialize(readBuffer, 6);
                senaNeoData.unitLanguageType = dataLength >= SIZE_STATUS_FIRMWARE_VERSION_WITH_TYPE_UNITLANGUAGE ? readBuffer[11] & 0xFF : 0;
                // destUnitLanguageType starts out equal to the reported type.
                senaNeoData.destUnitLanguageType = senaNeoData.unitLanguageType;

                if(dataLength >= SIZE_STATUS_FIRMWARE_VERSION_WITH_VP_VERSION)
                {
                    senaNeoData.vpVersion.initialize(readBuffer, 12);

                    if(dataLength >= SIZE_STATUS_FIRMWARE_VERSION_WITH_MESH_VERSION)
                        senaNeoData.meshVersion.initialize(readBuffer, 14);
                }

                startThreadInputStreamCheck();
                this.dataReceiveType = 103;
                writeData(103);
            }
            else
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
        }
        else if(dataType == 1103)
        {
            // BD address
            if(dataLength == SIZE_STATUS_BD_ADDRESS)
            {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                // Six address bytes at offset 6. The same address is also stored as
                // atInfoDeviceBDAddress.
                senaNeoData.bluetoothDevice.setDeviceBDAddress(readBuffer, 6);
                senaNeoData.atInfoDeviceBDAddress = senaNeoData.bluetoothDevice.deviceBDAddress;

                startThreadInputStreamCheck();
                this.dataReceiveType = 104;
                writeData(104);
            }
            else
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
        }
        else if(dataType == 1104 || dataType == 312)
        {
            // battery level
            if(isResponse && dataLength != SIZE_STATUS_BATTERY_LEVEL)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                // Replies (bit 0x10 of byte 4 clear) must have exactly 3 bytes. A non-reply packet
                // with another length still continues here but leaves the stored values untouched.
                // The same pattern holds in the later branches that test isResponse.
                if(dataLength == SIZE_STATUS_BATTERY_LEVEL)
                {
                    batteryLevel = readBuffer[6] & 0xFF;
                    // Example: bytes 7 and 8 = 0x01 0x2C give 300.
                    remainingTalkTime = (readBuffer[7] & 0xFF) << 8 | (readBuffer[8] & 0xFF);
                }

                // The reply continues the connection chain with 105, while packet 312 only
                // refreshes the fragment.
                if(dataType == 1104)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 105;
                    writeData(105);
                }
                else
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                }
            }
        }
        else if(dataType == 1105 || dataType == 301)
        {
            // volumes
            if(isResponse && dataLength != SIZE_STATUS_VOLUMES)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                if(dataLength == SIZE_STATUS_VOLUMES)
                {
                    // The 16 bytes replace the contents of volumes in place, so the array
                    // allocated on disconnect must exist.
                    System.arraycopy(readBuffer, 6, volumes, 0, SIZE_STATUS_VOLUMES);
                    setVolumeIndividualWithVolumes();
                }

                if(dataType == 1105)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 114;
                    writeData(114);
                }
                else
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                }
            }
        }
        else if(dataType == 1114)
        {
            // max volumes
            if(isResponse && dataLength != SIZE_STATUS_MAX_VOLUMES)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                if(dataLength == SIZE_STATUS_MAX_VOLUMES)
                {
                    System.arraycopy(readBuffer, 6, maxVolumes, 0, SIZE_STATUS_MAX_VOLUMES);
                    setMaxVolumeIndividualWithMaxVolumes();
                }

                // Only id 1114 reaches this branch, so it always continues with 108.
                startThreadInputStreamCheck();
                this.dataReceiveType = 108;
                writeData(108);
            }
        }
        else if(dataType == 1108 || dataType == 302)
        {
            // audio sources
            if(dataLength == SIZE_STATUS_AUDIO_SOURCES)
            {
                // Audio sources need exactly 4 bytes, for the reply and for 302 alike.
                System.arraycopy(readBuffer, 6, audioSources, 0, SIZE_STATUS_AUDIO_SOURCES);
                setAudioSourceIndividualWithAudioSources();

                if(dataType == 1108)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 110;
                    writeData(110);
                }
                else
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                }
            }
            else
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
        }
        else if(dataType == 1110 || dataType == 303)
        {
            // control commands
            if(dataLength == SIZE_STATUS_CONTROL_COMMANDS)
            {
                // Control commands need exactly 16 bytes, for the reply and for 303 alike.
                System.arraycopy(readBuffer, 6, controlCommands, 0, SIZE_STATUS_CONTROL_COMMANDS);
                setControlCommandIndividualWithControlCommands();

                if(dataType == 1110)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 111;
                    writeData(111);
                }
                else
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);

                    FragmentHomeMenuMeshIntercom fragmentMeshIntercom = FragmentHomeMenuMeshIntercom.getFragment();
                    if(fragmentMeshIntercom != null)
                    {
                        // After packet 303, the mesh intercom fragment, when present, shows the
                        // grouping popup while the cancel-grouping flag (bit 6 of byte 3) is 1,
                        // and hides it otherwise.
                        if(controlCommandCancelMeshIntercomGrouping == 1)
                            fragmentMeshIntercom.triggerHandler(SenaNeoData.POPUP_MODE_MESH_INTERCOM_GROUPING, null);
                        else
                            fragmentMeshIntercom.triggerHandler(SenaNeoData.HIDE_POPUP_MODE_MESH_INTERCOM_GROUPING, null);
                    }
                }
            }
            else
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
        }
        else if(dataType == 1111 || dataType == 304)
        {
            // FM radio status
            if(isResponse && dataLength != SIZE_STATUS_FMRADIO)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                if(dataLength == SIZE_STATUS_FMRADIO)
                {
                    fmRadioStatus = readBuffer[6] & 0xFF;
                    // Any status other than 0xFF marks the FM radio as available on the shared
                    // device record.
                    SenaNeoData.getData().bluetoothDeviceInfoFMRadio = fmRadioStatus != FMRADIO_STATUS_DISABLED;
                    // Example: bytes 7 and 8 = 0x27 0x10 give 10000.
                    fmRadioCurrentFrequency = (readBuffer[7] & 0xFF) << 8 | (readBuffer[8] & 0xFF);
                }

                if(dataType == 1111)
                {
                    startThreadInputStreamCheck();
                    // When the selected product's
                    // getTypeURLSizeBluetoothIntercom2ForIndexSenaProduct() type is 1, command 14
                    // is inserted (reply 1014) before the chain goes on with 112.
                    if(SenaNeoData.getData().getTypeURLSizeBluetoothIntercom2ForIndexSenaProduct().type == 1)
                    {
                        this.dataReceiveType = 14;
                        writeData(14);
                    }
                    else
                    {
                        this.dataReceiveType = 112;
                        writeData(112);
                    }
                }
                else
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                }
            }
        }
        else if(dataType == 1013 || dataType == 1014 || dataType == 1015)
        {
            Log.e("zo", "REQUEST_CONFIGURATION_GET_BLUETOOTH_INTERCOM2_PAIRED_DEVICES Read : " + dataType);
            // The second list uses the same 7-byte entry layout as the first, starting at offset
            // 8, but this branch reads no cookie from bytes 6 and 7.
            if(isResponse && (dataLength - 2) % 7 != 0)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                Log.e("zo", "INTERCOM2 DATA AVAILABLE");
                if((dataLength - 2) % 7 == 0)
                {
                    // Example: length 9 passes (9 - 2) % 7 == 0 and gives 9 / 7 = 1 device, read
                    // from offsets 8 to 14. Length 16 gives 2.
                    int pairedDeviceCount = dataLength / 7;
                    initializeBluetoothIntercom2PairedDevices(pairedDeviceCount);

                    for(int pairedDeviceI = 0; pairedDeviceI < pairedDeviceCount; pairedDeviceI ++)
                        bluetoothIntercom2PairedDevices[pairedDeviceI].initialize(readBuffer, pairedDeviceI * 7 + 8);
                }

                if(dataType == 1013)
                {
                    Log.e("zo", "RESPONSE PAIRED DEVICES CHECK");
                    readBluetoothIntercom2PairedDevicesName();
                    indexBluetoothIntercom2PairedDevice = 0;
                    // The cause id tells the 309 branch what to do when the run of 226 requests
                    // ends.
                    SenaNeoSMAICommand.causeControlCommandIDGetUserNameWithBDAddressForBluetoothIntercom2 = 1013;

                    // 226 is sent once here and again after each 309 packet. A false return here
                    // means not even the first request went out, so the progress bar is hidden at
                    // once.
                    if(!writeData(226))
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                }
                else if(dataType == 1014)
                {
                    Log.e("zo", "RESPONSE PAIRED DEVICES CONFIGURATION CHECK");
                    readBluetoothIntercom2PairedDevicesName();
                    indexBluetoothIntercom2PairedDevice = 0;
                    SenaNeoSMAICommand.causeControlCommandIDGetUserNameWithBDAddressForBluetoothIntercom2 = 1014;

                    // During the connection chain, a failed 226 skips the names and continues with
                    // 112.
                    if(!writeData(226))
                    {
                        this.dataReceiveType = 112;
                        writeData(112);
                    }
                }
                else
                {
                    readBluetoothIntercom2PairedDevicesName();
                    indexBluetoothIntercom2PairedDevice = 0;
                    SenaNeoSMAICommand.causeControlCommandIDGetUserNameWithBDAddressForBluetoothIntercom2 = 1015;

                    if(!writeData(226))
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                }
            }
        }
        else if(dataType == 1112 || dataType == 305)
        {
            // Bluetooth intercom status
            if(isResponse && dataLength != SIZE_STATUS_BLUETOOTH_INTERCOM)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                if(dataLength == SIZE_STATUS_BLUETOOTH_INTERCOM)
                {
                    // Byte 7 holds eight connection flags, one per bit. Bit 0 of byte 8 is FM
                    // radio sharing and bit 1 is the music sharing sink.
                    bluetoothIntercomStatus = readBuffer[6] & 0xFF;
                    bluetoothIntercomConnected0 = readBuffer[7] & 0x01;
                    bluetoothIntercomConnected1 = (readBuffer[7] & 0x02) >> 1;
                    bluetoothIntercomConnected2 = (readBuffer[7] & 0x04) >> 2;
                    bluetoothIntercomConnectedUnknown0 = (readBuffer[7] & 0x08) >> 3;
                    bluetoothIntercomConnectedUnknown1 = (readBuffer[7] & 0x10) >> 4;
                    bluetoothIntercomConnectedGroupIntercomMaster = (readBuffer[7] & 0x20) >> 5;
                    bluetoothIntercomConnectedGroupIntercomSlave = (readBuffer[7] & 0x40) >> 6;
                    bluetoothIntercomConnectedMusicSharingSource = (readBuffer[7] & 0x80) >> 7;
                    bluetoothIntercomConnectedFMRadioSharing = readBuffer[8] & 0x01;
                    bluetoothIntercomConnectedMusicSharingSink = (readBuffer[8] & 0x02) >> 1;
                }

                if(dataType == 1112)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 113;
                    writeData(113);
                }
                else
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                }
            }
        }
        else if(dataType == 1113 || dataType == 306)
        {
            // mesh intercom status
            if(isResponse && dataLength != SIZE_STATUS_MESH_INTERCOM)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                if(dataLength == SIZE_STATUS_MESH_INTERCOM)
                {
                    meshIntercomStatus = readBuffer[6] & 0x01;
                    meshIntercomMicStatus = (readBuffer[6] & 0x02) >> 1;
                    // Example: byte 7 = 0x21 gives mode 1 (MESH_INTERCOM_MODE_GROUP_MODE) and next
                    // mode 2 (MESH_INTERCOM_NEXT_MODE_NOT_AVAILABLE). The channel from byte 8 goes
                    // straight into basicConfigurationMeshIntercomChannel.
                    meshIntercomMode = readBuffer[7] & 0x0F;
                    meshIntercomNextMode = (readBuffer[7] & 0xF0) >> 4;
                    basicConfigurationMeshIntercomChannel = readBuffer[8] & 0x0F;
                }

                if(dataType == 1113)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 115;
                    writeData(115);
                }
                else
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                }
            }
        }
        else if(dataType == 1115 || dataType == 310)
        {
            // general status
            if(isResponse && dataLength != SIZE_STATUS_GENERAL_STATUS)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                if(dataLength == SIZE_STATUS_GENERAL_STATUS)
                {
                    // Bits 0 to 2 of byte 6; the second payload byte is not read.
                    generalStatusCharging = readBuffer[6] & 0x01;
                    generalStatusChargingComplete = (readBuffer[6] & 0x02) >> 1;
                    generalStatusEarbud = (readBuffer[6] & 0x04) >> 2;
                }

                if(dataType == 1115)
                {
                    // After the general status, the chain continues with command 3, whose reply is
                    // handled as 1003 below.
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 3;
                    writeData(3);
                }
                else
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                }
            }
        }
        else if(dataType == 1002 || dataType == 1003 || dataType == 1004)
        {
            // user name
            if(dataLength == SIZE_CONFIGURATION_USER_NAME)
            {
                // 24-byte layout: cookie at bytes 6 and 7, name field at bytes 8 to 29.
                cookieUserName = (readBuffer[6] & 0xFF) << 8 | (readBuffer[7] & 0xFF);

                // The name ends at the first 0 byte. Without one, nameEnd stays 30 and is pulled
                // back to 29, so 21 bytes are read and the last byte of the field is dropped.
                // Example: A B C 0 at offsets 8 to 11 gives nameEnd 11 and a 3-byte name.
                int nameEnd = 30;
                for(int i = 8; i < 30; i ++)
                {
                    if(readBuffer[i] == 0)
                    {
                        nameEnd = i;
                        break;
                    }
                }
                int nameLength = (nameEnd == 30 ? nameEnd - 1 : nameEnd) - 8;

                // UTF-8 is tried first; if that throws, the default charset is used.
                try
                {
                    SenaNeoData.getData().bluetoothDevice.deviceName = new String(readBuffer, 8, nameLength, "UTF-8");
                }
                catch(Exception e)
                {
                    SenaNeoData.getData().bluetoothDevice.deviceName = new String(readBuffer, 8, nameLength);
                }

                // 1002 only stores the name. 1003 continues the chain with 8, and 1004 reports
                // that setting the name finished.
                if(dataType == 1002)
                    return;

                if(dataType == 1003)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 8;
                    writeData(8);
                    return;
                }

                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_SET_DEVICE_NAME_FINISHED, null);
                return;
            }

            if(dataLength == SIZE_CONFIGURATION_USER_NAME_WITH_READ_ONLY)
            {
                int cookie = (readBuffer[6] & 0xFF) << 8 | (readBuffer[7] & 0xFF);
                // Read-only layout: cookie at bytes 6 and 7, then a flag at byte 8 (any value of 1
                // or more means read-only), then a name field at bytes 9 to 30. The same end rule
                // applies, with limit 31 pulled back to 30.
                SenaNeoData.getData().bluetoothDeviceReadOnly = (readBuffer[8] & 0xFF) >= 1;
                cookieUserName = cookie;

                int nameEnd = 31;
                for(int i = 9; i < 31; i ++)
                {
                    if(readBuffer[i] == 0)
                    {
                        nameEnd = i;
                        break;
                    }
                }
                int nameLength = (nameEnd == 31 ? nameEnd - 1 : nameEnd) - 9;

                try
                {
                    SenaNeoData.getData().bluetoothDevice.deviceName = new String(readBuffer, 9, nameLength, "UTF-8");
                }
                catch(Exception e)
                {
                    SenaNeoData.getData().bluetoothDevice.deviceName = new String(readBuffer, 9, nameLength);
                }

                if(dataType == 1002)
                    return;

                if(dataType == 1003)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 8;
                    writeData(8);
                    return;
                }

                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_SET_DEVICE_NAME_FINISHED, null);
                return;
            }

            // Any other length counts as a wrong format.
            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
        }
        else if(dataType == 1007 || dataType == 1008 || dataType == 1009)
        {
            // basic configuration
            if(dataLength == SIZE_CONFIGURATION_BASIC_CONFIGURATION)
            {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                cookieBasicConfiguration = (readBuffer[6] & 0xFF) << 8 | (readBuffer[7] & 0xFF);

                // The 20 bytes after the cookie replace basicConfigurations in place and are
                // unpacked at once. The unit language target and the first settings category, if
                // any, are then refreshed from the new fields.
                System.arraycopy(readBuffer, 8, basicConfigurations, 0, SIZE_CONFIGURATION_BASIC_CONFIGURATION - SIZE_CONFIGURATION_COOKIE);
                setBasicConfigurationIndividualWithBasicConfigurations();
                senaNeoData.destBasicConfigurationUnitLanguage = basicConfigurationUnitLanguage;

                if(senaNeoData.deviceSettingCategories.size() > 0)
                    senaNeoData.deviceSettingCategories.get(0).setItemsFromValues();

                // 1007 and 1009 finish the settings read. 1008 continues the connection chain with
                // 20, whose reply is the FM preset branch 1020.
                if(dataType == 1007)
                {
                    senaNeoData.doAfterReadDeviceSettingCategories();
                }
                else if(dataType == 1008)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 20;
                    writeData(20);
                }
                else
                {
                    senaNeoData.doAfterReadDeviceSettingCategories();

                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                }
            }
            else
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
        }
        else if(dataType == 1010 || dataType == 1011 || dataType == 1012)
        {
            // Bluetooth intercom paired devices
            if(isResponse && (dataLength - 2) % 7 != 0)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                if((dataLength - 2) % 7 == 0)
                {
                    // Unlike the second list, this payload has a cookie at bytes 6 and 7, with
                    // entries of seven bytes each from offset 8. Example: length 23 gives 23 / 7 =
                    // 3 entries, at offsets 8, 15 and 22.
                    cookieBluetoothIntercomPairedDevices = (readBuffer[6] & 0xFF) << 8 | (readBuffer[7] & 0xFF);

                    int pairedDeviceCount = dataLength / 7;
                    initializeBluetoothIntercomPairedDevices(pairedDeviceCount);

                    for(int pairedDeviceI = 0; pairedDeviceI < pairedDeviceCount; pairedDeviceI ++)
                        bluetoothIntercomPairedDevices[pairedDeviceI].initialize(readBuffer, pairedDeviceI * 7 + 8);
                }

                // Every variant reads the names, which also sends command 225 when any slot is
                // filled. The variants differ only in how the progress bar and fragment are
                // updated afterwards.
                if(dataType == 1010)
                {
                    readBluetoothIntercomPairedDevicesName();
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                }
                else if(dataType == 1011)
                {
                    readBluetoothIntercomPairedDevicesName();
                }
                else
                {
                    readBluetoothIntercomPairedDevicesName();

                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);

                    // During a confirmed sync, the bar stays up for 4 more seconds before the flag
                    // is cleared. Until then, the same flag keeps the generic control success
                    // handler quiet.
                    if(SenaNeoData.getData().syncSPMRecordAndPairingListWithConfirm)
                    {
                        SenaNeoHandler.getSenaNeoHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SenaNeoData senaNeoData = SenaNeoData.getData();
                                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                                senaNeoData.syncSPMRecordAndPairingListWithConfirm = false;
                            }
                        }, 4000L);
                    }
                    else
                    {
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                    }
                }
            }
        }
        else if(dataType == 1019 || dataType == 1020 || dataType == 1021)
        {
            // FM radio presets
            if(isResponse && dataLength != SIZE_CONFIGURATION_FMRADIO)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                if(dataLength == SIZE_CONFIGURATION_FMRADIO)
                {
                    cookieFMRadio = (readBuffer[6] & 0xFF) << 8 | (readBuffer[7] & 0xFF);

                    int indexBase = 8;
                    // Ten big-endian pairs from offset 8; for example, 0x27 0x10 gives 10000. The
                    // cookie comes first, at bytes 6 and 7.
                    for(int presetI = 0; presetI < COUNT_FMRADIO_PRESETS; presetI ++)
                    {
                        fmRadioPresets[presetI] = (readBuffer[indexBase] & 0xFF) << 8 | (readBuffer[indexBase + 1] & 0xFF);
                        indexBase += 2;
                    }
                }

                // 1019 and 1021 only refresh the UI, while 1020 continues the chain with 17, the
                // speed dials.
                if(dataType == 1019)
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                }
                else if(dataType == 1020)
                {
                    startThreadInputStreamCheck();
                    this.dataReceiveType = 17;
                    writeData(17);
                }
                else
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                }
            }
        }
        else if(dataType == 1022 || dataType == 1023)
        {
            // mesh station addresses
            if(isResponse && dataLength != SIZE_CONFIGURATION_MESH_STATION)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                SenaNeoData senaNeoData = SenaNeoData.getData();
                // Stations are cleared before parsing, so a non-reply packet with another length
                // still leaves them all empty.
                senaNeoData.initializeMeshStationDevices();

                if(dataLength == SIZE_CONFIGURATION_MESH_STATION)
                {
                    // Station n comes from offsets 6 + 6n to 11 + 6n; this payload has no cookie.
                    for(int deviceI = 0; deviceI < COUNT_MESH_STATION_ADDRESSES; deviceI ++)
                        senaNeoData.meshStationDevices[deviceI].initialize(readBuffer, deviceI * 6 + 6);
                }

                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
            }
        }
        else if(dataType == 1016 || dataType == 1017 || dataType == 1018)
        {
            // speed dials
            if(isResponse && dataLength != SIZE_CONFIGURATION_SPEED_DIAL)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
            }
            else
            {
                if(dataLength == SIZE_CONFIGURATION_SPEED_DIAL)
                {
                    cookieSpeedDial = (readBuffer[6] & 0xFF) << 8 | (readBuffer[7] & 0xFF);

                    // Three 20-byte fields follow the cookie, at offsets 8, 28 and 48.
                    int dialStartIndex = 8;
                    for(int dialI = 0; dialI < COUNT_SPEED_DIALS; dialI ++)
                    {
                        // Each number ends at its first 0 byte. A field with no 0 loses its last
                        // byte, so at most 19 bytes are read, which matches the 19-byte cut in
                        // getByteArraySpeedDials.
                        int dialEndLimit = dialStartIndex + SIZE_CONFIGURATION_SPEED_DIAL_NUMBER;
                        int dialEnd = dialEndLimit;
                        for(int i = dialStartIndex; i < dialEndLimit; i ++)
                        {
                            if(readBuffer[i] == 0)
                            {
                                dialEnd = i;
                                break;
                            }
                        }

                        if(dialEnd == dialEndLimit)
                            dialEnd --;

                        String phoneNumber;
                        try
                        {
                            phoneNumber = new String(readBuffer, dialStartIndex, dialEnd - dialStartIndex, "UTF-8");
                        }
                        catch(Exception ex)
                        {
                            phoneNumber = new String(readBuffer, dialStartIndex, dialEnd - dialStartIndex);
                        }

                        speedDials[dialI].phoneNumber = phoneNumber;

                        dialStartIndex = dialEndLimit;
                    }
                }

                // 1016 only stores the numbers. 1017 ends the connection chain: it saves the
                // protocol choice when it changed, then reads the device setting categories. 1018
                // refreshes the UI.
                if(dataType != 1016)
                {
                    if(dataType == 1017)
                    {
                        SenaNeoData senaNeoData = SenaNeoData.getData();
                        if(senaNeoData.latestProtocolBluetooth != SenaNeoData.PROTOCOL_BLUETOOTH_SMAI)
                        {
                            senaNeoData.latestProtocolBluetooth = SenaNeoData.PROTOCOL_BLUETOOTH_SMAI;
                            senaNeoData.savePreferences();
                        }
                        senaNeoData.readDeviceSettingCategories();
                    }
                    else
                    {
                        SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                    }
                }
            }
        }
        else if(dataType == 311)
        {
            // mesh intercom music sharing invitation
            if(dataLength == SIZE_NOTIFY_MESH_INTERCOM_MUSIC_SHARING_INVITATION)
            {
                // Type at byte 6, then a name field at bytes 7 to 38, with the same
                // zero-terminated rule (limit 39 pulled back to 38).
                int invitationType = readBuffer[6] & 0xFF;

                int nameEnd = 39;
                for(int i = 7; i < 39; i ++)
                {
                    if(readBuffer[i] == 0)
                    {
                        nameEnd = i;
                        break;
                    }
                }
                int nameLength = (nameEnd == 39 ? nameEnd - 1 : nameEnd) - 7;

                String userName;
                try
                {
                    userName = new String(readBuffer, 7, nameLength, "UTF-8");
                }
                catch(Exception e)
                {
                    userName = new String(readBuffer, 7, nameLength);
                }

                if(invitationType == MESH_INTERCOM_MUSIC_SHARING_INVITATION_TYPE_INVITED)
                {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_MESH_INTERCOM_MUSIC_SHARING_INVITATION, userName);
                    return;
                }
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_MESH_INTERCOM_MUSIC_SHARING_INVITATION_TIME_OUT, userName);
                return;
            }
            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI, null);
        }
        else if(dataType == 308 || dataType == 309)
        {
            // user name with BD address
            SenaNeoBluetoothDevice newBluetoothDevice = new SenaNeoBluetoothDevice();
            newBluetoothDevice.setDeviceBDAddress(readBuffer, 6);

            // Address at bytes 6 to 11, then a 32-byte name field at bytes 12 to 43, cut at its
            // first 0. Limit 44 is pulled back to 43 when no 0 is found.
            int nameEnd = 44;
            for(int i = 12; i < 44; i ++)
            {
                if(readBuffer[i] == 0)
                {
                    nameEnd = i;
                    break;
                }
            }
            int nameLength = (nameEnd == 44 ? nameEnd - 1 : nameEnd) - 12;

            String userName;
            try
            {
                userName = new String(readBuffer, 12, nameLength, "UTF-8");
            }
            catch(Exception e)
            {
                userName = new String(readBuffer, 12, nameLength);
            }

            // An empty name leaves every list alone, but the 309 continuation below still runs.
            if(userName.length() > 0)
            {
                newBluetoothDevice.deviceName = userName;

                // For 308, the first saved entry with this address is renamed and the name is
                // merged into pairedDeviceEdits, updating an equal edit or appending a new one.
                // The branch then awaits 233 with a fresh watchdog.
                if(dataType != 309)
                {
                    for(int i = 0; i < bluetoothDevicesSaved.size(); i ++)
                    {
                        if(bluetoothDevicesSaved.get(i).equalsWithBDAddress(newBluetoothDevice.deviceBDAddress))
                        {
                            bluetoothDevicesSaved.get(i).deviceName = newBluetoothDevice.deviceName;
                            break;
                        }
                    }

                    SenaNeoSMAIBluetoothIntercomPairedDeviceEdit pairedDeviceEdit = new SenaNeoSMAIBluetoothIntercomPairedDeviceEdit();
                    pairedDeviceEdit.deviceBDAddress = newBluetoothDevice.deviceBDAddress;
                    pairedDeviceEdit.deviceName = newBluetoothDevice.deviceName;

                    boolean found = false;
                    for(int i = 0; i < pairedDeviceEdits.size(); i ++)
                    {
                        if(pairedDeviceEdits.get(i).equals(pairedDeviceEdit))
                        {
                            pairedDeviceEdits.get(i).copyWith(pairedDeviceEdit);
                            found = true;
                            break;
                        }
                    }

                    if(!found)
                        pairedDeviceEdits.add(pairedDeviceEdit);

                    startThreadInputStreamCheck();
                    this.dataReceiveType = 233;
                }
                else
                {
                    // For 309, the saved entry for the address is replaced by the new record at
                    // the end of the list. The loop below only logs the second list.
                    int index = getIndexBluetoothDevicesSaved(newBluetoothDevice.deviceBDAddress);
                    if(index > -1)
                        bluetoothDevicesSaved.remove(index);
                    bluetoothDevicesSaved.add(newBluetoothDevice);

                    for(int i = 0; i < bluetoothIntercom2PairedDevices.length; i ++)
                    {
                        Log.i("zo", "NOTIFY_BLUETOOTH_INTERCOM_DEVICES or NOTIFY_USER_NAME_WITH_BD_ADDRESS]" + i
                                + "\n   BD Address: " + bluetoothIntercom2PairedDevices[i].deviceBDAddress
                                + "\n   Unitversal Intercom: " + bluetoothIntercom2PairedDevices[i].universalIntercom
                                + "\n   Name: " + getNameBluetoothDevicesSavedWithBDAddress(bluetoothIntercom2PairedDevices[i].deviceBDAddress));
                    }
                }
            }

            // After each 309 packet, the next name request goes out: 226 again while that run is
            // active, otherwise 225. A false return ends the run. For 226, the chain continues
            // with 112 when the run started from 1014, and otherwise the progress bar is hidden.
            // For 225, the SPM records are rebuilt from the paired slots.
            if(dataType == 309)
            {
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);

                if(SenaNeoSMAICommand.currentControlCommandIDGetUserNameWithBDAddress == 226)
                {
                    Log.e("zo", "currentControlCommandIDGetUserNameWithBDAddress == REQUEST_CONTROL_GET_USER_NAME_WITH_BD_ADDRESS_FOR_BLUETOOTH_INTERCOM2");
                    if(!writeData(226))
                    {
                        if(SenaNeoSMAICommand.causeControlCommandIDGetUserNameWithBDAddressForBluetoothIntercom2 == 1014)
                        {
                            Log.e("zo", "causeControlCommandIDGetUserNameWithBDAddressForBluetoothIntercom2 == RESPONSE_REQUEST_CONFIGURATION_GET_BLUETOOTH_INTERCOM2_PAIRED_DEVICES_READING_CONFIGURATION");
                            this.dataReceiveType = 112;
                            writeData(112);
                            return;
                        }
                        Log.e("zo", "causeControlCommandIDGetUserNameWithBDAddressForBluetoothIntercom2 == false");
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);
                    }
                    return;
                }

                if(!writeData(225))
                {
                    updateSPMRecordsWithPairingListIntercomDevices();
                    return;
                }
            }
        }
    }

    /**
     * Starts a download only when none is running. The thread clears this field itself when it
     * finishes.
     */
    public void startThreadDownload() {
        if (threadDownload == null) {
            threadDownload = new ThreadDownload();
            threadDownload.start();
        }
    }

    /**
     * Interrupts a sender that is still running before replacing it. The old one stops at its next
     * loop check, and the new one starts from the latest otaFileOffset.
     */
    public void startThreadOTAData() {
        if (threadOTAData != null && threadOTAData.isAlive())
            threadOTAData.interrupt();

        threadOTAData = new ThreadOTAData();
        threadOTAData.start();
    }

    /**
     * Splits one socket read into packets for readData. A header is 0xFF, the command version and
     * a flag byte. Each body is a length byte, two id bytes and that many payload bytes, and
     * readData receives a copy of the header followed by the body.
     */
    private void parseData(byte[] readBuffer, int length)
    {
        // Only while the first request is awaited does the version byte of a reply update
        // commandVersion. After that, a header with another version ends parsing of the read.
        if(dataReceiveType == 1 && readBuffer[1] != SenaNeoSMAICommand.commandVersion)
            SenaNeoSMAICommand.commandVersion = readBuffer[1];

        int index = 0;
        byte headerFlag = 0;
        int headerIndex = 0;

        // one received buffer may hold several packets
        while(index < length - 2)
        {
            try
            {
                if(headerFlag == 0)
                {
                    // -1 is the signed value of 0xFF. A buffer that does not start with a valid
                    // header is dropped, along with everything after it.
                    if(readBuffer[index] != -1 || readBuffer[index + 1] != SenaNeoSMAICommand.commandVersion)
                        return;

                    // The flag persists across iterations. Once it is nonzero, no further header
                    // is parsed in this read, and every later body is paired with the header at
                    // headerIndex, which stays at the last header whose flag was 0 (or at 0).
                    int flagIndex = index + 2;
                    headerFlag = readBuffer[flagIndex];
                    // a nonzero flag keeps using the previous header for the following bodies
                    if(headerFlag == 0)
                        headerIndex = index;
                    index = flagIndex + 1;
                }

                // Body length = payload length + 3, for the length byte and the two id bytes.
                // Example: FF 01 00 02 80 05 AA BB gives a 5-byte body at offsets 3 to 7 and an
                // 8-byte packet, after which index moves to 8.
                int bodyLength = (readBuffer[index] & 0xFF) + 3;
                byte[] packet = new byte[bodyLength + 3];
                System.arraycopy(readBuffer, headerIndex, packet, 0, 3);
                System.arraycopy(readBuffer, index, packet, 3, bodyLength);
                readData(packet);

                index += bodyLength;
            }
            catch(Exception e)
            {
                // Any exception, whether from a body running past the buffer or from readData,
                // ends parsing of this read.
                break;
            }
        }
    }

    /**
     * Cancels the socket reader and the watchdog, returning true if either existed. Because the
     * field is nulled first, the reader's own clean-up later finds nothing to clear here.
     */
    public boolean stopBluetooth()
    {
        boolean stopped = false;

        if(threadConnect != null)
        {
            threadConnect.cancel();
            threadConnect = null;
            stopped = true;
        }

        if(threadInputStreamCheck != null)
        {
            threadInputStreamCheck.cancel();
            threadInputStreamCheck = null;
            stopped = true;
        }

        return stopped;
    }

    /**
     * Runs only when pairedDeviceEdits already has entries. It merges every filled paired slot
     * into the edits, naming each from the saved list, and returns whether any slot was merged.
     */
    public boolean addPairedDevicesToPairedDevicesEdit()
    {

        boolean added = false;
        if(pairedDeviceEdits.size() > 0)
        {
            for(int i = bluetoothIntercomPairedDevices.length - 1; i >= 0; i --)
            {
                SenaNeoSMAIBluetoothIntercomPairedDevice pairedDevice = bluetoothIntercomPairedDevices[i];
                if(!pairedDevice.isEmpty())
                {
                    SenaNeoSMAIBluetoothIntercomPairedDeviceEdit pairedDeviceEdit = new SenaNeoSMAIBluetoothIntercomPairedDeviceEdit();
                    pairedDeviceEdit.deviceBDAddress = pairedDevice.deviceBDAddress;
                    pairedDeviceEdit.deviceName = getNameBluetoothDevicesSavedWithBDAddress(pairedDevice.deviceBDAddress, null);
                    // A device without a saved name is labelled by
                    // SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress.
                    if(pairedDeviceEdit.deviceName == null || pairedDeviceEdit.deviceName.length() < 1)
                        pairedDeviceEdit.deviceName = SenaNeoBluetoothDevice.getLast4DigitsFromBDAddress(pairedDeviceEdit.deviceBDAddress);
                    pairedDeviceEdit.universalIntercom = pairedDevice.universalIntercom;
                    pairedDeviceEdit.indexPairedDevices = i;
                    pairedDeviceEdit.indexPairedDevicesNew = i;

                    // An equal existing edit is removed first, so each device appears once.
                    for(int editI = 0; editI < pairedDeviceEdits.size(); editI ++)
                    {
                        if(pairedDeviceEdits.get(editI).equals(pairedDeviceEdit))
                        {
                            pairedDeviceEdits.remove(editI);
                            break;
                        }
                    }

                    // Walking the slots from last to first while inserting at the front leaves
                    // them in index order at the head. For example, filled slots 0 and 2 give
                    // [slot 0, slot 2, older edits].
                    pairedDeviceEdits.add(0, pairedDeviceEdit);
                    added = true;
                }
            }
        }

        return added;
    }

    /**
     * Linear search by address; returns -1 when the address is absent.
     */
    public int getIndexBluetoothDevicesSaved(String deviceBDAddress)
    {
        for(int i = 0; i < bluetoothDevicesSaved.size(); i ++)
        {
            if(bluetoothDevicesSaved.get(i).equalsWithBDAddress(deviceBDAddress))
                return i;
        }

        return -1;
    }

    /**
     * Returns the saved name, or the entry's address form when the name is null or empty. An index
     * outside the list, such as -1 from a failed lookup, gives null.
     */
    public String getNameBluetoothDevicesSaved(int index)
    {
        if(index > -1 && index < bluetoothDevicesSaved.size())
        {
            String deviceName = bluetoothDevicesSaved.get(index).deviceName;
            if(deviceName != null && deviceName.length() >= 1)
                return deviceName;

            return bluetoothDevicesSaved.get(index).getUserFriendlyBDAddressFromByteArray();
        }

        return null;
    }

    /**
     * Same, but falls back to defaultName for an unnamed entry.
     */
    public String getNameBluetoothDevicesSaved(int index, String defaultName)
    {
        if(index > -1 && index < bluetoothDevicesSaved.size())
        {
            String deviceName = bluetoothDevicesSaved.get(index).deviceName;
            if(deviceName != null && deviceName.length() >= 1)
                return deviceName;

            return defaultName;
        }

        return null;
    }

    /**
     * Always yields a label: the saved name, or else the address form from the static helper.
     */
    public String getNameBluetoothDevicesSavedWithBDAddress(String deviceBDAddress)
    {
        String deviceName = getNameBluetoothDevicesSaved(getIndexBluetoothDevicesSaved(deviceBDAddress));
        if(deviceName != null && deviceName.length() >= 1)
            return deviceName;

        return SenaNeoBluetoothDevice.getUserFriendlyBDAddressFromByteArray(deviceBDAddress);
    }

    /**
     * Returns defaultName, which may be null, when the address is unknown or unnamed.
     */
    public String getNameBluetoothDevicesSavedWithBDAddress(String deviceBDAddress, String defaultName)
    {
        String deviceName = getNameBluetoothDevicesSaved(getIndexBluetoothDevicesSaved(deviceBDAddress), defaultName);
        if(deviceName != null && deviceName.length() >= 1)
            return deviceName;

        return defaultName;
    }

    /**
     * Starts the connection reader. The thread itself sends the first request after a 1 s pause.
     */
    public void startThreadConnect(BluetoothSocket socket) {
        threadConnect = new ThreadConnect(socket);
        threadConnect.start();
    }

    /**
     * Rebuilds the current device's SPM record from the paired slots. The old record is removed,
     * and a new one with one entry per slot is put first, selected and saved.
     */
    public void updateSPMRecordsWithPairingListIntercomDevices()
    {
        SenaNeoData senaNeoData = SenaNeoData.getData();

        int spmRecordIndex = senaNeoData.getSPMRecordIndexForBluetoothDevice();
        if(spmRecordIndex > -1 && spmRecordIndex < senaNeoData.spmRecords.size())
            senaNeoData.spmRecords.remove(spmRecordIndex);

        SenaNeoSPMRecord spmRecord = new SenaNeoSPMRecord();
        senaNeoData.setSPMDeviceFromBluetoothDevice(spmRecord);

        // Empty slots become blank entries, so slots [A, empty, B] give a pairing list of three
        // entries with a blank middle one.
        for(int i = 0; i < bluetoothIntercomPairedDevices.length; i ++)
        {
            SenaNeoSPMDevice spmDevice = new SenaNeoSPMDevice();
            if(!bluetoothIntercomPairedDevices[i].isEmpty())
                setSPMDeviceFromPairingListIntercomDeviceAt(spmDevice, i);
            spmRecord.pairingList.add(spmDevice);
        }

        senaNeoData.spmRecords.add(0, spmRecord);
        senaNeoData.spmRecordIndex = 0;
        senaNeoData.saveSPMRecords();
    }

    /**
     * Copies the slot's address and its saved name; the name is null when none is saved.
     */
    public void setSPMDeviceFromPairingListIntercomDeviceAt(SenaNeoSPMDevice spmDevice, int index)
    {

        SenaNeoSMAIBluetoothIntercomPairedDevice pairedDevice = bluetoothIntercomPairedDevices[index];
        String deviceName = getNameBluetoothDevicesSavedWithBDAddress(bluetoothIntercomPairedDevices[index].deviceBDAddress, null);

        spmDevice.setDeviceBDAddress(pairedDevice.deviceBDAddress);
        spmDevice.deviceName = deviceName;
    }

    public void syncSPMRecordsAndPairingList()
    {
        syncSPMRecordsAndPairingList(false);
    }

    /**
     * Stores the confirm flag for the later reply branches and loads the SPM records if none are
     * in memory. It then reads the headset's list with command 11 when there is no record for this
     * device or its device entry is not marked changed; otherwise it writes the record's list with
     * command 12.
     */
    public void syncSPMRecordsAndPairingList(boolean syncSPMRecordAndPairingListWithConfirm)
    {
        SenaNeoData senaNeoData = SenaNeoData.getData();
        senaNeoData.syncSPMRecordAndPairingListWithConfirm = syncSPMRecordAndPairingListWithConfirm;

        if(senaNeoData.spmRecords.size() == 0)
            senaNeoData.readSPMRecords();

        int spmRecordIndex = senaNeoData.getSPMRecordIndexForBluetoothDevice();
        // The local slots are cleared before 11, so that the reply 1011 repopulates them.
        if(spmRecordIndex == -1)
        {
            for(int i = 0; i < bluetoothIntercomPairedDevices.length; i ++)
                bluetoothIntercomPairedDevices[i].initialize();

            dataReceiveType = 11;
            writeData(11);
            return;
        }

        if(!senaNeoData.spmRecords.get(spmRecordIndex).spmDevice.changed)
        {
            for(int i = 0; i < bluetoothIntercomPairedDevices.length; i ++)
                bluetoothIntercomPairedDevices[i].initialize();

            dataReceiveType = 11;
            writeData(11);
            return;
        }

        // Only the 12 path shows the progress bar and starts a watchdog; the 11 paths set just the
        // awaited id.
        if(updatePairingListIntercomDevicesWithSPMRecords())
        {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(SenaNeoProgressHandler.HANDLER_SHOW_PROGRESS_BAR, null);
            startThreadInputStreamCheck();
            dataReceiveType = 12;
            writeData(12);
        }
    }

    /**
     * Copies up to one address per slot from the record's pairing list and renames saved entries
     * to the record's names. Entries beyond the slots are skipped; for example, four entries fill
     * three slots and the fourth is dropped. Returns false only when there is no record, leaving
     * the slots untouched.
     */
    public boolean updatePairingListIntercomDevicesWithSPMRecords()
    {
        SenaNeoData senaNeoData = SenaNeoData.getData();

        int spmRecordIndex = senaNeoData.getSPMRecordIndexForBluetoothDevice();
        SenaNeoSPMRecord spmRecord = null;
        if(spmRecordIndex > -1 && spmRecordIndex < senaNeoData.spmRecords.size())
            spmRecord = senaNeoData.spmRecords.get(spmRecordIndex);

        if(spmRecord == null)
            return false;

        // All slots are cleared first, so any slot beyond the record's list ends up empty.
        for(int i = 0; i < bluetoothIntercomPairedDevices.length; i ++)
            bluetoothIntercomPairedDevices[i].initialize();

        for(int i = 0; i < spmRecord.pairingList.size(); i ++)
        {
            if(i < bluetoothIntercomPairedDevices.length)
            {
                SenaNeoSPMDevice spmDevice = spmRecord.pairingList.get(i);
                bluetoothIntercomPairedDevices[i].setDeviceBDAddress(spmDevice.deviceBDAddress);

                // Every saved entry with a matching address takes the record's name.
                for(int savedI = 0; savedI < bluetoothDevicesSaved.size(); savedI ++)
                {
                    if(bluetoothDevicesSaved.get(savedI).equalsWithBDAddress(spmDevice.deviceBDAddress))
                        bluetoothDevicesSaved.get(savedI).deviceName = spmDevice.deviceName;
                }
            }
        }

        return true;
    }

    /**
     * Cancels the download and the block sender, returning true if either existed. The fields are
     * cleared here, so each thread's own clean-up skips them.
     */
    public boolean stopOTA()
    {
        boolean stopped = false;

        if(threadDownload != null)
        {
            threadDownload.cancel();
            threadDownload = null;
            stopped = true;
        }

        if(threadOTAData != null)
        {
            threadOTAData.cancel();
            threadOTAData = null;
            stopped = true;
        }

        return stopped;
    }

    public void turnOffWakeLock()
    {
        if(wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Gets PowerManager on first use from SenaNeoData's context. A lock is acquired only when none
     * is held, so repeated calls keep a single lock.
     */
    public void turnOnWakeLock()
    {
        SenaNeoData senaNeoData = SenaNeoData.getData();

        if(powerManager == null)
            powerManager = (PowerManager) senaNeoData.getContext().getSystemService(Context.POWER_SERVICE);

        if(wakeLock == null)
        {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SenaNeoSMAIData:");
            wakeLock.acquire();
        }
    }

    /**
     * Inverse of getCookieFromByteArray for the low 16 bits: 0x1234 gives {0x12, 0x34}, and higher
     * bits are dropped.
     */
    public static byte[] getCookieByteArray(int cookie)
    {
        return new byte[]{(byte)((cookie & 0xFF00) >> 8), (byte)(cookie & 0xFF)};
    }

    /**
     * Owns the Bluetooth socket. It sends the first request, then loops reading the input stream
     * and passing each read to parseData, so readData and every request it chains run on this
     * thread. write() is the only path from writeData to the output stream.
     */
    public class ThreadConnect extends Thread {

        public static final int BLUETOOTH_COMMAND_RESULT_NONE = -1;
        public static final int BLUETOOTH_COMMAND_RESULT_OK = 0;
        public static final int BLUETOOTH_COMMAND_RESULT_ERROR = 1;

        public static final int BLUETOOTH_COMMAND_TIMEOUT = 1000 * 10;
        public static final int BLUETOOTH_COMMAND_TIMEOUT_SCAN = 1000 * 35;

        /**
         * One-second watchdog for the very first request, shorter than the 10 s default used for
         * later replies.
         */
        public static final int BLUETOOTH_COMMAND_TIMEOUT_PRODUCT_KEY = 1000;

        private BluetoothSocket m_socket;
        private InputStream m_input_stream;
        private OutputStream m_output_stream;
        public int m_status;
        public int m_result;

        /**
         * If the stream lookup fails, the stream fields stay null. The first read or write then
         * throws, which ends the connection.
         */
        public ThreadConnect(BluetoothSocket socket) {
            m_socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }

            m_input_stream = tmpIn;
            m_output_stream = tmpOut;
        }

        @Override
        public void run() {
            // A read takes at most 1024 bytes, and parseData sees only what that one read
            // returned.
            byte[] buffer = new byte[1024];
            int bytes;

            try
            {
                // Pause before the first request; an interrupt simply shortens it.
                Thread.sleep(1000);
            }
            catch(Exception ex) {}

            // request the product id first
            startThreadInputStreamCheck(BLUETOOTH_COMMAND_TIMEOUT_PRODUCT_KEY);
            // Request 1 is the first link of the chain; its reply, 1001, leads on to 101.
            dataReceiveType = 1;
            writeData(dataReceiveType);

            while(true)
            {
                try
                {
                    bytes = m_input_stream.read(buffer);

                    // Zero-byte reads are skipped.
                    if(bytes < 1)
                    {
                        continue;
                    }

                    String dataLog = "";
                    for(int i = 0; i < bytes; i ++)
                    {
                        dataLog += String.format("%02X", buffer[i]);

                        if(i % 16 == 15)
                            dataLog += "\n";
                        else
                            dataLog += " ";
                    }
                    Log.i("zo", dataLog);
                    Log.i("zo", "-------------------------------------------------------------------------");

                    // parse received data
                    parseData(buffer, bytes);
                }
                catch(Exception e)
                {
                    // Any read failure lands here, including the NullPointerException once
                    // cancel() has nulled the stream. Remaining streams and the socket are closed,
                    // the outer threadConnect is cleared, and the status becomes not connected.
                    try
                    {
                        if(m_input_stream != null)
                        {
                            m_input_stream.close();
                            m_input_stream = null;
                        }
                        if(m_output_stream != null)
                        {
                            m_output_stream.close();
                            m_output_stream = null;
                        }
                        if(m_socket != null)
                        {
                            m_socket.close();
                            m_socket = null;
                        }
                        // connect end
                        threadConnect = null;

                        SenaNeoData senaNeoData = SenaNeoData.getData();
                        senaNeoData.setBluetoothStatus(SenaNeoData.BLUETOOTH_STATUS_NOT_CONNECTED, true);
                    }
                    catch(Exception ee) {  }
                    break;
                }
            }
        }

        /**
         * Writes the whole buffer. It throws when the output stream is null, which writeData turns
         * into false.
         */
        public void write(byte[] buffer) throws Exception {
            int length = buffer.length;
            m_output_stream.write(buffer, 0, length);
        }

        public void cancel() {
            try
            {
                // The fields are nulled before closing, so the reader's catch block finds nothing
                // left to close. The next read then fails, and the reader runs its disconnect
                // handling.
                BluetoothSocket socket = m_socket;
                InputStream tmpIn = m_input_stream;
                OutputStream tmpOut = m_output_stream;

                m_socket = null;
                m_input_stream = null;
                m_output_stream = null;

                if(tmpIn != null)
                {
                    tmpIn.close();
                }
                if(tmpOut != null)
                {
                    tmpOut.close();
                }
                if(socket != null)
                {
                    socket.close();
                }
            }
            catch (IOException e) { }
        }
    }

    /**
     * Reply watchdog. It sleeps for its timeout, then reports HANDLER_DATA_RECEIVE_TIMEOUT_SMAI,
     * unless it was cancelled or replaced in the meantime.
     */
    private class ThreadInputStreamCheck extends Thread {
        private int timeout;
        private boolean cancelled;

        public ThreadInputStreamCheck(int timeout) {
            super();

            this.timeout = timeout;
            cancelled = false;
        }

        public ThreadInputStreamCheck() { this(1000 * 10); }

        @Override
        public void run() {
            cancelled = false;

            try {
                // An interrupted sleep throws, which skips the timeout report.
                sleep(timeout);

                // Reports a timeout only if this thread is still the current watchdog and was not
                // cancelled.
                if (this.equals(threadInputStreamCheck) && !cancelled) {
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DATA_RECEIVE_TIMEOUT_SMAI, null);
                }
            } catch (Exception ex) { }

            // Clears the field only if no newer watchdog has replaced this one.
            if (this.equals(threadInputStreamCheck)) {
                threadInputStreamCheck = null;
            }
        }

        /**
         * The flag covers the case where the interrupt lands after the sleep has already returned.
         */
        public void cancel() {
            cancelled = true;
            this.interrupt();
        }
    }

    /**
     * Downloads the first file of otaUrlList into firmwareData, reporting progress per chunk. It
     * ends with exactly one of the cancelled, failed or succeeded reports.
     */
    private class ThreadDownload extends Thread {
        private HttpURLConnection m_httpUrlConnection = null;
        private InputStream m_inputStream = null;
        ByteArrayOutputStream m_outputStream = null;
        BufferedInputStream m_bufferedInputStream = null;
        boolean cancelled = false;
        boolean failed = false;

        /**
         * Runs on the caller's thread: it resets the OTA progress state and the OTA device record,
         * and reports progress before the download begins.
         */
        public ThreadDownload() {
            otaProgressDownloadedSize = 0;
            otaProgress = 0;
            otaSucceeded = false;

            otaFileOffsetSent = 0;

            if(otaBluetoothDevice == null)
                otaBluetoothDevice = new SenaNeoBluetoothDevice();

            otaBluetoothDevice.initialize();

            SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DOWNLOAD_PROGRESS, null);
        }

        @Override
        public void run() {
            byte[] readBuffer = new byte[1024];

            try {
                SenaNeoData senaNeoData = SenaNeoData.getData();

                // Always downloads the first URL of otaUrlList. The final OTA step removes it, so
                // the next file moves to the front.
                String urlString = senaNeoData.otaUrlList.get(0);
                // URL
                URL url = new URL(urlString);

                m_httpUrlConnection = (HttpURLConnection) url.openConnection();
                m_httpUrlConnection.setRequestMethod("GET");
                // 5 s timeouts for connecting and for each read, so a longer stall throws and the
                // download is reported as failed.
                m_httpUrlConnection.setConnectTimeout(5000);
                m_httpUrlConnection.setReadTimeout(5000);
                m_httpUrlConnection.setUseCaches(false);
                m_httpUrlConnection.setDoInput(true);
                m_httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                // The identity encoding asks the server for the body without compression.
                m_httpUrlConnection.setRequestProperty("Accept-Encoding", "identity");

                m_httpUrlConnection.connect();
                m_inputStream = m_httpUrlConnection.getInputStream();
                m_bufferedInputStream = new BufferedInputStream(m_inputStream);
                m_outputStream = new ByteArrayOutputStream();
                while (!cancelled) {
                    // 바이트 단위 읽기
                    int bytesRead = m_bufferedInputStream.read(readBuffer, 0, readBuffer.length);
                    if (bytesRead == -1) {
                        break;
                    }

                    // Progress is reported once per chunk of up to 1024 bytes.
                    otaProgressDownloadedSize += bytesRead;
                    SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DOWNLOAD_PROGRESS, null);

                    m_outputStream.write(readBuffer, 0, bytesRead);
                    sleep(1L);
                }
                // The whole file becomes firmwareData once the stream reports its end.
                firmwareData = m_outputStream.toByteArray();
            } catch (Exception ex) {
                failed = true;
            }

            closeConnection();

            // Cancel is checked before failure, so a cancel that makes the read throw is still
            // reported as cancelled.
            if (cancelled)
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DOWNLOAD_CANCELLED, null);
            else if (failed)
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DOWNLOAD_FAILED, null);
            else {
                // On success, the shown size is set to the expected size from otaSizeList.
                otaProgressDownloadedSize = SenaNeoData.getData().otaSizeList.get(0).intValue();
                SenaNeoHandler.getSenaNeoHandler().triggerHandler(SenaNeoHandler.HANDLER_DOWNLOAD_SUCCEEDED, null);
            }

            // Clears the field only if this thread is still the current download.
            if (this.equals(threadDownload))
                threadDownload = null;
        }

        /**
         * Closes the buffered stream, which also closes the stream beneath it, then disconnects.
         * Each part runs even if the other throws.
         */
        public void closeConnection() {
            try {
                if (m_bufferedInputStream != null) {
                    m_bufferedInputStream.close();
                    m_bufferedInputStream = null;
                    m_inputStream = null;
                }

                m_outputStream = null;
            } catch (Exception ex) {
            }
            try {
                if (m_httpUrlConnection != null) {
                    m_httpUrlConnection.disconnect();
                    m_httpUrlConnection = null;
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Closing the connection makes a blocked read fail, and the interrupt ends the 1 ms sleep,
         * so the loop stops soon in either place.
         */
        public void cancel() {
            cancelled = true;

            closeConnection();

            this.interrupt();
        }
    }

    /**
     * Sends one window of OTA blocks, each built by SenaNeoSMAICommand.getCommand(230), and then
     * ends. The reply to that window starts the next one.
     */
    public class ThreadOTAData extends Thread {
        public static final int OTA_SLEEP_TIME = 1;

        @Override
        public void run() {
            // Each window counts from 0, starting at the offset the headset asked for.
            otaWindowSizeSent = 0;
            otaFileOffsetSent = otaFileOffset;
            byte[] byteArray;
            // cancel() and a new window interrupt this thread, which then sends no further block.
            while(!isInterrupted()
                    && otaWindowSizeSent < otaWindowSize
                    && otaFileOffsetSent < firmwareData.length
                    && (byteArray = SenaNeoSMAICommand.getCommand(230)) != null) {
                String dataLog = "";
                for(int i = 0; i < byteArray.length; i ++)
                {
                    dataLog += String.format("%02X ", byteArray[i]);

                    if (i % 16 == 15)
                        dataLog += "\n";
                }
                Log.i("zo", dataLog);

                // The result of writeData is not checked here. The 100 s watchdog set before this
                // thread started covers a window that gets no answer.
                writeData(byteArray);

                otaWindowSizeSent ++;
            }

            // Clears the field only if no newer sender has replaced this one.
            if(this.equals(threadOTAData)) threadOTAData = null;
        }

        /**
         * An interrupt is enough, because the loop checks isInterrupted before every block.
         */
        public void cancel() {
            this.interrupt();
        }
    }
}
