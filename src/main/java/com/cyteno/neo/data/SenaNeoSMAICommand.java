package com.cyteno.neo.data;

import com.cyteno.senaneomotorcycles.FragmentHomeMenuFM;
import com.cyteno.senaneomotorcycles.FragmentHomeMenuMeshStation;
import com.cyteno.senaneomotorcycles.FragmentHomeRemoteMusic;

import java.util.Arrays;

/**
 * Builds every SMAI frame the app sends and maps the ids of received frames back to request
 * numbers. A frame is FF, commandVersion, header flag 0, payload length, 16-bit id (high byte
 * first), payload; there is no checksum. The id of a request and of its response is the request
 * number itself (1..233); a notification carries 0x1000 | its tag (301..312), so bit 0x10 of the
 * id's high byte is set only for notifications.
 */
public class SenaNeoSMAICommand {
    public static final int ID_NOTIFICATION = 0x1000;

    /** Version byte of the frames, taken from the device's first reply. 3 enables AutoOff. */
    public static int commandVersion = 1;

    /** The request that started the 226 loop (1013, 1014 or 1015). */
    public static int causeControlCommandIDGetUserNameWithBDAddressForBluetoothIntercom2;
    /** 225 or 226: which pairing list the last name request walked. */
    public static int currentControlCommandIDGetUserNameWithBDAddress;
    /** The new headset name sent by request 4. */
    public static String bluetoothDeviceName;

    /**
     * The whole frame for request id, built from the app's current state. Returns null when
     * nothing is left to send: the 225/226 name loops once no non-empty slot remains, and 230 once
     * the firmware has been sent.
     */
    public static byte[] getCommand(int id) {
        SenaNeoData data = SenaNeoData.getData();
        SenaNeoSMAIData smaiData = data.smaiData;
        byte[] payload = new byte[0];

        switch (id) {
            case 4:
                payload = new byte[SenaNeoSMAIData.SIZE_CONFIGURATION_USER_NAME];
                System.arraycopy(SenaNeoSMAIData.getCookieByteArray(smaiData.cookieUserName), 0, payload, 0, SenaNeoSMAIData.SIZE_CONFIGURATION_COOKIE);
                byte[] name = getUTF8(bluetoothDeviceName);
                System.arraycopy(name, 0, payload, SenaNeoSMAIData.SIZE_CONFIGURATION_COOKIE, Math.min(name.length, SenaNeoSMAIData.SIZE_CONFIGURATION_USER_NAME - 3));
                break;
            case 9:
                smaiData.setBasicConfigurationsWithBasicConfigurationIndividual();
                payload = concat(SenaNeoSMAIData.getCookieByteArray(smaiData.cookieBasicConfiguration), smaiData.basicConfigurations);
                break;
            case 12:
                payload = getPairedDevices(smaiData.bluetoothIntercomPairedDevices);
                break;
            case 15:
                payload = getPairedDevices(smaiData.bluetoothIntercom2PairedDevices);
                break;
            case 18:
                payload = concat(SenaNeoSMAIData.getCookieByteArray(smaiData.cookieSpeedDial), smaiData.getByteArraySpeedDials());
                break;
            case 21:
                payload = concat(SenaNeoSMAIData.getCookieByteArray(smaiData.cookieFMRadio), smaiData.getByteArrayFMRadioPresets());
                break;
            case 23:
                // the slot being set, then the 9 station addresses
                payload = new byte[SenaNeoSMAIData.SIZE_CONFIGURATION_SET_MESH_STATION];
                payload[0] = (byte) FragmentHomeMenuMeshStation.indexSetMeshStation;
                for (int i = 0; i < SenaNeoSMAIData.COUNT_MESH_STATION_ADDRESSES && i < data.meshStationDevices.length; i++)
                    putBDAddress(data.meshStationDevices[i].deviceBDAddress, payload, 1 + i * 6);
                break;
            case 201:
                smaiData.setVolumesWithVolumeIndividual();
                payload = smaiData.volumes.clone();
                break;
            case 204:
                payload = new byte[] { (byte) smaiData.indexSpeedDial };
                break;
            case 207:
                payload = new byte[] { (byte) FragmentHomeRemoteMusic.musicCommand };
                break;
            case 209:
                // a preset index (0..9) tunes to that preset, anything else is the frequency itself
                int frequency = FragmentHomeMenuFM.fmRadioCommand;
                if (frequency >= 0 && frequency < smaiData.fmRadioPresets.length)
                    frequency = smaiData.fmRadioPresets[frequency];
                payload = new byte[] { (byte) ((frequency & 0xFF00) >> 8), (byte) (frequency & 0xFF) };
                break;
            case 210:
                payload = new byte[] { (byte) FragmentHomeMenuFM.fmRadioCommand };
                break;
            case 212:
                payload = new byte[] { (byte) smaiData.indexBluetoothIntercom };
                break;
            case 220:
                payload = new byte[] { (byte) (data.meshIntercomMusicSharingInvitationAccept ? 1 : 0) };
                break;
            case 225:
            case 226:
                SenaNeoSMAIBluetoothIntercomPairedDevice[] devices = id == 225 ? smaiData.bluetoothIntercomPairedDevices : smaiData.bluetoothIntercom2PairedDevices;
                int index = id == 225 ? smaiData.indexBluetoothIntercomPairedDevice : smaiData.indexBluetoothIntercom2PairedDevice;
                while (index < devices.length && devices[index].isEmpty())
                    index++;
                if (index >= devices.length)
                    return null;
                if (id == 225)
                    smaiData.indexBluetoothIntercomPairedDevice = index + 1;
                else
                    smaiData.indexBluetoothIntercom2PairedDevice = index + 1;
                currentControlCommandIDGetUserNameWithBDAddress = id;
                payload = new byte[6];
                putBDAddress(devices[index].deviceBDAddress, payload, 0);
                break;
            case 228:
                // file id, file size, CRC32 of the file
                smaiData.otaFileID = SenaNeoData.generateOTAFileID();
                long crc = data.generateOTAFileCRC();
                int size = smaiData.firmwareData.length;
                payload = new byte[] { (byte) (smaiData.otaFileID >> 8), (byte) smaiData.otaFileID,
                        (byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size,
                        (byte) (crc >> 24), (byte) (crc >> 16), (byte) (crc >> 8), (byte) crc };
                break;
            case 230:
                // file offset, then one block; the offset sent advances by the block
                int offset = smaiData.otaFileOffsetSent;
                int blockLength = Math.min(Math.min(smaiData.otaBlockSize, 255 - SenaNeoSMAIData.SIZE_OTA_DATA_FILE_OFFSET),
                        smaiData.firmwareData.length - offset);
                if (blockLength <= 0)
                    return null;
                payload = new byte[SenaNeoSMAIData.SIZE_OTA_DATA_FILE_OFFSET + blockLength];
                payload[0] = (byte) (offset >> 24);
                payload[1] = (byte) (offset >> 16);
                payload[2] = (byte) (offset >> 8);
                payload[3] = (byte) offset;
                System.arraycopy(smaiData.firmwareData, offset, payload, SenaNeoSMAIData.SIZE_OTA_DATA_FILE_OFFSET, blockLength);
                smaiData.otaFileOffsetSent = offset + blockLength;
                break;
        }

        byte[] frame = new byte[6 + payload.length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) commandVersion;
        frame[2] = 0;
        frame[3] = (byte) payload.length;
        frame[4] = (byte) (id >> 8);
        frame[5] = (byte) id;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        return frame;
    }

    /** True when the packet is the response to request type (notifications never are). */
    public static boolean isDataForType(byte[] packet, int type) {
        if (type == 0 || (packet[4] & 0x10) != 0)
            return false;
        return ((packet[4] & 0xFF) << 8 | (packet[5] & 0xFF)) == type;
    }

    /** The request number (1..233) of a response id, or the tag (301..312) of a notification id; 0 for anything else. */
    public static int getCommandId(byte[] commandId) {
        int id = (commandId[0] & 0xFF) << 8 | (commandId[1] & 0xFF);
        if ((id & ID_NOTIFICATION) != 0) {
            id &= ~ID_NOTIFICATION;
            return id >= 301 && id <= 312 ? id : 0;
        }
        return id >= 1 && id <= 233 ? id : 0;
    }

    /** The replies to control requests (201..233) carry a result code first. */
    public static boolean isDataTypeForControl(int dataType) {
        return dataType >= 1201 && dataType <= 1233;
    }

    static byte[] getPairedDevices(SenaNeoSMAIBluetoothIntercomPairedDevice[] devices) {
        // the slot count, then 7 bytes per slot: address and universal intercom flag
        byte[] payload = new byte[1 + devices.length * 7];
        payload[0] = (byte) devices.length;
        for (int i = 0; i < devices.length; i++) {
            putBDAddress(devices[i].deviceBDAddress, payload, 1 + i * 7);
            payload[1 + i * 7 + 6] = (byte) devices[i].universalIntercom;
        }
        return payload;
    }

    static void putBDAddress(String bdAddress, byte[] bytes, int offset) {
        if (bdAddress == null || bdAddress.length() != 12)
            return;
        for (int i = 0; i < 6; i++)
            bytes[offset + i] = (byte) Integer.parseInt(bdAddress.substring(i * 2, i * 2 + 2), 16);
    }

    static byte[] getUTF8(String string) {
        try {
            return string.getBytes("UTF-8");
        } catch (Exception e) {
            return string.getBytes();
        }
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] bytes = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, bytes, first.length, second.length);
        return bytes;
    }
}
