/*
 * Routes app-wide event codes through one Handler singleton and turns each into calls on the
 * shared SenaNeoData state, or passes it on to the activity through InterfaceForActivity. Callers
 * post with triggerHandler, which drops any still-queued message with the same code, so only the
 * newest of each code is pending. The delayed form posts a Runnable that makes the same call
 * later. handleMessage fetches SenaNeoData.getData() for every message and switches on msg.what.
 * It may queue further codes to itself, such as HANDLER_UPDATE_FRAGMENT, which then run after the
 * current message; any exception thrown while handling a message is swallowed.
 */
package com.cyteno.neo.data;

import android.os.Handler;
import android.os.Message;

import com.cyteno.neo.ui.InterfaceForActivity;

public class SenaNeoHandler extends Handler {

    /**
     * Codes 1001 to 1003 are taken by SenaNeoProgressHandler. Several codes here, including this
     * one, are passed unchanged to InterfaceForActivity.triggerHandler.
     */
    public static final int HANDLER_UPDATE_FRAGMENT = 1004;

    public static final int HANDLER_DO_MASTER_AGAIN = 1;
    public static final int HANDLER_DO_MASTER_FAILURE = 2;
    public static final int HANDLER_BLUETOOTH_STATUS_CHANGE = 3;
    public static final int HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE = 4;

    public static final int HANDLER_DATA_RECEIVE_SUCCESS = 5;
    public static final int HANDLER_DATA_RECEIVE_INFORMATION = 7;
    public static final int HANDLER_DATA_RECEIVE_WRONG_FORMAT_AT = 8;
    public static final int HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI = 9;
    public static final int HANDLER_DATA_RECEIVE_TIMEOUT_AT = 10;
    public static final int HANDLER_DATA_RECEIVE_TIMEOUT_SMAI = 11;

    public static final int HANDLER_READ_XML_WEB = 12;
    public static final int HANDLER_MOVE_NEXT_INITIALIZATION_PAGE = 13;

    public static final int HANDLER_MESH_INTERCOM_MUSIC_SHARING_INVITATION = 1005;
    public static final int HANDLER_MESH_INTERCOM_MUSIC_SHARING_INVITATION_TIME_OUT = 1006;

    public static final int HANDLER_BLUETOOTH_INTERCOM_TEXT_SWITCHER = 1007;
    public static final int HANDLER_REFRESH_SPM = 1008;
    public static final int HANDLER_AUTHENTICATION_CODE_ERROR = 1008;

    public static final int HANDLER_STOP_SEARCH_CONNECTABLES = 1009;

    public static final int HANDLER_DOWNLOAD_SUCCEEDED = 1010;
    public static final int HANDLER_DOWNLOAD_FAILED = 1011;
    public static final int HANDLER_DOWNLOAD_CANCELLED = 1012;
    public static final int HANDLER_FACTORY_RESET = 1013;

    public static final int HANDLER_FIRMWARE_UPDATE = 1014;
    public static final int HANDLER_FIRMWARE_UPDATE_FAILURE = 1015;
    public static final int HANDLER_FIRMWARE_UPDATE_FAILURE_CANCEL = 1016;
    public static final int HANDLER_FIRMWARE_UPDATE_SUCCESS = 1017;
    public static final int HANDLER_FIRMWARE_UPDATE_SUCCESS_RESUMED = 1018;

    public static final int HANDLER_FIRMWARE_UPDATE_SUCCESS_FINISH = 1019;
    public static final int HANDLER_DOWNLOAD_PROGRESS = 1020;
    public static final int HANDLER_TRANSFER_PROGRESS = 1021;
    public static final int HANDLER_SIGN_OUT = 1022;
    public static final int HANDLER_SWITCH_MODE_SPM_DASHBOARD = 1023;

    public static final int HANDLER_SET_DEVICE_NAME_FINISHED = 1024;
    public static final int HANDLER_SWITCH_MODE = 1025;

    /* Handling of Handler Instance */
    public static SenaNeoHandler senaNeoHandler;

    // To Use Singleton !!
    public static SenaNeoHandler getSenaNeoHandler() {

        // Created on the first call and reused after that. The no-argument Handler constructor
        // binds it to the Looper of the thread making that first call, so handleMessage runs on
        // that thread.
        if (senaNeoHandler == null) {
            senaNeoHandler = new SenaNeoHandler();
        }

        return senaNeoHandler;

    }

    /**
     * The int obj is boxed to an Integer. Any pending message with the same what is removed first,
     * so repeated calls made before the queue runs collapse into one.
     */
    public void triggerHandler(int what, int obj) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
        Message message = obtainMessage();
        message.what = what;
        message.obj = obj;
        sendMessage(message);
    }

    /**
     * Same de-duplication as the int form; a null obj leaves message.obj null as obtained.
     */
    public void triggerHandler(int what, String obj) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
        Message message = obtainMessage();
        message.what = what;
        if (obj != null) {
            message.obj = obj;
        }
        sendMessage(message);
    }

    // TRIGGER HANDLER WITH DELAY
    public void triggerHandler(int what, final String obj, int delay) {
        // With a positive delay, the de-duplication happens only when the Runnable fires.
        // removeMessages(what) does not cancel a posted Runnable, so several delayed calls each
        // deliver. A delay of zero or less sends at once.
        if (delay > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerHandler(what, obj);

                }
            }, delay);
        } else {
            triggerHandler(what, obj);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Any exception in a case aborts the rest of that case silently, including a
        // ClassCastException when senaneo.context is not an InterfaceForActivity; steps already
        // done stay done.
        try {
            InterfaceForActivity activity;

            SenaNeoData senaneo = SenaNeoData.getData();

            switch (msg.what) {

                case HANDLER_DO_MASTER_AGAIN:
                    // Example: obj "3" calls doMaster(3). A null or non-numeric obj makes parseInt
                    // throw, and an Integer obj fails the String cast; in both cases the value
                    // stays 0.
                    int resultValue = 0;
                    try {
                        resultValue = Integer.parseInt((String) msg.obj);
                    } catch (Exception e) {
                        // do nothing
                    }

                    senaneo.doMaster(resultValue);

                    break;

                case HANDLER_DO_MASTER_FAILURE:
                    senaneo.connectToBluetoothDeviceNextStep();

                    break;

                // The bitwise test treats BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING as a flag
                // inside bluetoothAutoConnectStatus, so other bits set alongside it still count as
                // connecting.
                case HANDLER_BLUETOOTH_STATUS_CHANGE:
                    // Only when not connected and auto connect is not in progress
                    if ((senaneo.bluetoothStatus != SenaNeoData.BLUETOOTH_STATUS_CONNECTED) && ((senaneo.bluetoothAutoConnectStatus & SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING) == 0)) {
                        // Hide progress bar
                        senaneo.progressHandler.triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);

                        // Clear Data
                        senaneo.initializeAsDeviceNotSelected();
                        // This is queued rather than run now. The fragment refresh is delivered
                        // after this message finishes, and so after
                        // connectToBluetoothDeviceNextStep has been called.
                        triggerHandler(HANDLER_UPDATE_FRAGMENT, null);

                        senaneo.connectToBluetoothDeviceNextStep();
                    }

                    break;

                case HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE:
                    // Matches the whole status value, not the CONNECTING flag; any other value
                    // falls through and nothing happens.
                    switch (senaneo.bluetoothAutoConnectStatus) {

                        case SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTED:
                            // Set Bluetooth Status as ESTABLISHED
                            activity = ((InterfaceForActivity) senaneo.context);
                            senaneo.setBluetoothStatus(SenaNeoData.BLUETOOTH_STATUS_CONNECTED, true);

                            // FeatureList
                            if (senaneo.connectedDeviceBDAddresses.size() <= 0) {
                                // An empty list is taken as not yet loaded, so the saved addresses
                                // are read before the search below.
                                senaneo.readPreferencesAfterConnection();
                            }
                            boolean isConnectedAtLeastOnce = false;
                            // Linear, case-insensitive search for the current device's address.
                            for (int i = 0; i < senaneo.connectedDeviceBDAddresses.size(); i++) {
                                String bdAddress = senaneo.connectedDeviceBDAddresses.get(i);
                                if (bdAddress.equalsIgnoreCase(senaneo.bluetoothDevice.deviceBDAddress)) {
                                    isConnectedAtLeastOnce = true;
                                    break;
                                }
                            }
                            // The first connection to an address records it and saves preferences,
                            // so the set-device-name branch runs at most once per saved address. The
                            // address is recorded even when activity is null.
                            if (!isConnectedAtLeastOnce) {
                                if (activity != null && !senaneo.bluetoothDeviceReadOnly) {
                                    activity.switchMode(SenaNeoData.MODE_MAIN_SET_DEVICE_NAME);
                                } else if (senaneo.bluetoothDeviceReadOnly) {
                                    senaneo.openSetDeviceName = true;

                                }
                                senaneo.connectedDeviceBDAddresses.add(senaneo.bluetoothDevice.deviceBDAddress);
                                senaneo.savePreferencesAfterConnection();
                            } else {
                                // For an address seen before, only the openSetDeviceName flag is
                                // set; no mode switch happens here.
                                senaneo.openSetDeviceName = true;
                            }

                            // SyncSPMRecordsAndPairingList
                            if (senaneo.getTypeURLSizeSIPForIndexSenaProduct().type == 1) {
                                if (senaneo.protocolBluetoothAutoConnect == SenaNeoData.PROTOCOL_BLUETOOTH_SMAI) {
                                    senaneo.smaiData.syncSPMRecordsAndPairingList();
                                } else {
                                    if (senaneo.getTypeURLSizeProtocolForIndexSenaProduct().type == SenaNeoSenaProduct.PROTOCOL_SU) {
                                        if (senaneo.deviceSettingCategoryStatus.values.size() > 0) {  // Device settings already read
                                            // For PROTOCOL_SU with device settings already read,
                                            // only 19 is written on threadConnect instead of the
                                            // full sync.
                                            senaneo.atData.threadConnect.write(19);
                                        } else {
                                            senaneo.atData.syncSPMRecordsAndPairingList();
                                        }
                                    } else {
                                        senaneo.atData.syncSPMRecordsAndPairingList();
                                    }
                                }
                            }

                            // InterfaceForActivity
                            senaneo.bluetoothDevice.log();
                            // indexSenaProduct must be a valid index into senaProducts. Otherwise
                            // get throws, and the forward to the activity below is skipped.
                            senaneo.senaProducts.get(senaneo.indexSenaProduct).log();
                            if (activity != null) {
                                // The activity receives the same code and obj after the connection
                                // state above has been updated.
                                activity.triggerHandler(HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE, (String) msg.obj);
                            }
                            break;

                        // On failure no local state changes; the event only goes to the activity.
                        case SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_NOT_CONNECTED_FAILURE:
                            activity = ((InterfaceForActivity) senaneo.context);
                            if (activity != null) {
                                activity.triggerHandler(HANDLER_BLUETOOTH_AUTO_CONNECT_STATUS_CHANGE, (String) msg.obj);
                            }
                            break;
                    }
                    break;

                case HANDLER_DATA_RECEIVE_SUCCESS:
                    // The refresh goes to this handler's queue and reaches the activity on a later
                    // pass, while the hide goes to the progress handler's queue.
                    triggerHandler(HANDLER_UPDATE_FRAGMENT, null);
                    senaneo.progressHandler.triggerHandler(SenaNeoProgressHandler.HANDLER_HIDE_PROGRESS_BAR, null);

                    break;

                case HANDLER_MOVE_NEXT_INITIALIZATION_PAGE:
                case HANDLER_SET_DEVICE_NAME_FINISHED:
                case HANDLER_SWITCH_MODE:
                    // These three codes are forwarded unchanged, with their obj, to the activity.
                    activity = ((InterfaceForActivity) senaneo.context);
                    if (activity != null) {
                        activity.triggerHandler(msg.what, (String) msg.obj);
                    }

                    break;

                case HANDLER_DATA_RECEIVE_WRONG_FORMAT_AT:
                case HANDLER_DATA_RECEIVE_WRONG_FORMAT_SMAI:
                case HANDLER_DATA_RECEIVE_TIMEOUT_AT:
                case HANDLER_DATA_RECEIVE_TIMEOUT_SMAI:
                    // In MODE_INTERCOM_BLUETOOTH_ADD, a format error or timeout is treated as a
                    // finished read: paired devices are added to the edit list and a success code
                    // is queued.
                    if (senaneo.getMode() == SenaNeoData.MODE_INTERCOM_BLUETOOTH_ADD) {
                        SenaNeoData.getData().smaiData.addPairedDevicesToPairedDevicesEdit();
                        triggerHandler(HANDLER_DATA_RECEIVE_SUCCESS, null);

                    } else {
                        // In any other mode, the connection is stopped first. The error then goes
                        // either to the activity or to the next connection step.
                        senaneo.stopBluetooth();

                        // Without auto connect, let the activity report the error
                        if ((senaneo.bluetoothAutoConnectStatus & SenaNeoData.BLUETOOTH_AUTO_CONNECT_STATUS_CONNECTING) == 0) {
                            senaneo.getInterfaceForActivity().triggerHandler(msg.what, null);

                        } else {
                            senaneo.connectToBluetoothDeviceNextStep();

                        }
                    }
                    break;

                case HANDLER_READ_XML_WEB:
                    activity = ((InterfaceForActivity) senaneo.context);
                    if (activity != null) {
                        activity.triggerHandler(HANDLER_READ_XML_WEB, null);
                    }

                    break;

                case HANDLER_UPDATE_FRAGMENT:
                    // Every queued fragment refresh ends here. Because triggerHandler drops
                    // duplicates, several refresh requests made before this runs produce one call.
                    senaneo.getInterfaceForActivity().triggerHandler(HANDLER_UPDATE_FRAGMENT, null);

                    break;

                case HANDLER_MESH_INTERCOM_MUSIC_SHARING_INVITATION:
                    activity = ((InterfaceForActivity) senaneo.context);
                    // For SMAI the invitation is declined when a music sharing sink or source is
                    // already 1. For other protocols the getMeshMusicSharingEnabled setting
                    // decides.
                    if (senaneo.protocolBluetoothAutoConnect == SenaNeoData.PROTOCOL_BLUETOOTH_SMAI) {
                        if ((senaneo.smaiData.bluetoothIntercomConnectedMusicSharingSink == 1)
                                || (senaneo.smaiData.bluetoothIntercomConnectedMusicSharingSource == 1)
                        ) {
                            // When Already MusicSharing is connected, then response Cancel to Master
                            senaneo.responseMusicSharing(false);

                        } else {
                            if (activity != null) {
                                // 1. Open PopupMessage
                                activity.triggerHandler(HANDLER_MESH_INTERCOM_MUSIC_SHARING_INVITATION, (String) msg.obj);
                            }
                        }
                    } else {
                        // Check MusicSharing
                        if (senaneo.getMeshMusicSharingEnabled()) {
                            // 1. Open PopupMessage
                            if (activity != null) {
                                activity.triggerHandler(HANDLER_MESH_INTERCOM_MUSIC_SHARING_INVITATION, (String) msg.obj);
                            }
                        } else {
                            // When MusicSharing is not enabled, then response Cancel to Master
                            senaneo.responseMusicSharing(false);
                        }
                    }

                    break;

                case HANDLER_MESH_INTERCOM_MUSIC_SHARING_INVITATION_TIME_OUT:
                    activity = ((InterfaceForActivity) senaneo.context);
                    activity.hidePopup();

                    break;

                case SenaNeoHandler.HANDLER_DOWNLOAD_SUCCEEDED:
                    // The input stream check starts, and dataReceiveType is set to 228, before
                    // writeData sends 228, so both are in place when the write goes out.
                    senaneo.smaiData.startThreadInputStreamCheck(100000);
                    senaneo.smaiData.dataReceiveType = 228;
                    senaneo.smaiData.writeData(228);

                    break;

                case SenaNeoHandler.HANDLER_DOWNLOAD_FAILED:
                case SenaNeoHandler.HANDLER_DOWNLOAD_CANCELLED:
                    // Both failure and cancel release the wake lock before showing
                    // MODE_OTA_FAILED.
                    senaneo.smaiData.turnOffWakeLock();
                    senaneo.getInterfaceForActivity().switchMode(SenaNeoData.MODE_OTA_FAILED);

                    break;

                case SenaNeoHandler.HANDLER_DOWNLOAD_PROGRESS:
                    // Progress is otaProgressDownloadedSize divided by the first entry of
                    // otaSizeList. An empty list throws, and the outer catch drops this update.
                    senaneo.smaiData.otaProgress = senaneo.smaiData.otaProgressDownloadedSize * 1 / senaneo.otaSizeList.get(0).intValue();

                    senaneo.getInterfaceForActivity().triggerHandler(SenaNeoHandler.HANDLER_UPDATE_FRAGMENT, null);
                    break;

                case SenaNeoHandler.HANDLER_FIRMWARE_UPDATE_FAILURE:
                    // Only switches to MODE_OTA_FAILED. Codes with no case here, such as the other
                    // firmware update codes, are ignored by this handler.
                    senaneo.getInterfaceForActivity().switchMode(SenaNeoData.MODE_OTA_FAILED);

                    break;
            }
        } catch (Exception e) {
            // Do Nothing
        }
    }
}
