package com.cyteno.neo.data;
import com.cyteno.senaneomotorcycles.FragmentHomeRemoteMusic;
import java.util.ArrayList;

/**
 * Facade over two device protocols. Every method checks isSMAIProtocol() and then reads or writes
 * either smaiData or atData. The two objects encode the same state with different numbers, so
 * compare values only within one branch.
 */
public class SenaNeoData {

    public int indexDeviceSettingCategory;
    public int indexDeviceSettingItem;
    public int meshIntercomChannel;
    public ArrayList<SenaNeoDeviceSettingCategory> deviceSettingCategories;
    public SenaNeoATData atData;
    public SenaNeoSMAIData smaiData;
    public SenaNeoProgressHandler progressHandler;

    public boolean getFMRadioSwitchAvailable() {
        // This type is read before the protocol check, so it is fetched on the SMAI path as well.
        // getTypeURLSizeProtocolForIndexSenaProduct() must return non-null for both protocols. On
        // AT, FM radio switching is offered only when the type is 1.
        int senaNeoProductMenuTypeURLSize = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchFMRadio == 1;
        } else {
            if (senaNeoProductMenuTypeURLSize == 1) {
                return atData.isFMRadioEnabled();
            } else {
                return false;
            }
        }
    }

    public boolean getFMRadioScanAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchFMRadio == 1;
        } else {
            // On AT, scanning needs FM sharing to be off and fmRadioState to be 4. On SMAI, the
            // same flag that gates switching is reused.
            if (!atData.isFMRadioSharingOn()) {
                if (atData.fmRadioState == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On AT this picks one command. Sharing on sends 1070. Sharing off with the radio off sends
     * 1033. Radio on with fmRadioState 4 sends 1034. Radio on in any other state sends nothing and
     * raises no progress event.
     */
    public void changeFMRadioStatus() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandSwitchFMRadio == 1;
            if (available) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                // This pattern repeats for every SMAI command. The progress event comes first,
                // then the input-stream check starts. dataReceiveType is set to the command code
                // before writeData, so it already holds that code when the write is issued.
                smaiData.dataReceiveType = 208;
                smaiData.writeData(208);
            }
        } else {
            if (atData.isFMRadioSharingOn()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1070);
            } else {
                if (!atData.isFMRadioOn()) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1033);
                } else {
                    if (atData.fmRadioState == 4) {
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                        atData.threadConnect.write(1034);
                    }
                }
            }
        }
    }

    public void changeFMRadioScanStatus() {
        if (isSMAIProtocol()) {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 211;
            smaiData.writeData(211);
        } else {
            // On AT this toggles: 1038 while scanning, 1037 otherwise. On SMAI, 211 is sent in
            // both cases.
            if (isFMRadioScanning()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1038);
            } else {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1037);
            }
        }
    }

    public void deleteAllFMRadioPreset() {
        int senaNeoProductMenuTypeURLSize = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            if (getFMRadioChannelSetAvailable()) {
                // Local presets are zeroed before the delete command is written. The local copy is
                // cleared even if the device never replies.
                for (int i = 0; i < smaiData.fmRadioPresets.length; i++) {
                    smaiData.fmRadioPresets[i] = 0;
                }
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 21;
                smaiData.writeData(21);
            }
        } else {
            if (senaNeoProductMenuTypeURLSize == 1) {
                if (isFMRadioOn()) {
                    if (getFMRadioChannelSetAvailable()) {
                        for (int i = 0; i < atData.fmRadioPresets.size(); i++) {
                            atData.fmRadioPresets.set(i, 0);
                        }
                        SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                        atData.threadConnect.write(27);
                    }
                }
            } else {
                // The FM radio type is 1-based, so subtract 1 to get a list index; type 4 gives
                // category index 3. This also overwrites the shared indexDeviceSettingCategory
                // field as a side effect.
                indexDeviceSettingCategory = getTypeURLSizeFMRadioForIndexSenaProduct().type - 1;
                SenaNeoDeviceSettingCategory tempCategory = deviceSettingCategories.get(indexDeviceSettingCategory);
                // Items from index 3 onward are cleared; the first three are left as they are. If
                // the category has 3 or fewer items, the loop does nothing and command 15 is still
                // sent.
                for (int i = 3; i < tempCategory.items.size(); i++) {
                    tempCategory.items.get(i).intCurrentValue = 0;
                    deviceSettingCategories.get(indexDeviceSettingCategory)
                            .items.get(i).setIntValue(true);
                }
                // indexDeviceSettingItem and the reset result are set before write(15), so both
                // are already in place when the command goes out.
                indexDeviceSettingItem = 3;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.setResult(-1, false);
                atData.threadConnect.write(15);
            }
        }
    }

    public boolean getMusicControlAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandChangeMusic == 1;
        } else {
            return atData.isMusicEnabled();
        }
    }

    public boolean getMusicBackFowardControlAvailable() {
        if (isSMAIProtocol()) {
            // On SMAI, track skipping also needs controlCommandTrackForwardBackward. On AT, only
            // the music-enabled check applies.
            return (smaiData.controlCommandChangeMusic == 1 && smaiData.controlCommandTrackForwardBackward == 1);
        } else {
            return atData.isMusicEnabled();
        }
    }

    public boolean getMusicPlayStatus() {
        if (isSMAIProtocol()) {
            return smaiData.audioSourceMusic == 1;
        } else {
            return atData.isMusicOn();
        }
    }

    /**
     * This function returns the status of the mesh intercom.
     *
     * @return boolState :   If this state returns as true, the Mesh intercom is on.
     */
    public boolean getMeshIntercomStatus() {
        if (isSMAIProtocol()) {
            return smaiData.meshIntercomStatus == 1;
        } else {
            return atData.isMeshIntercomOn();
        }
    }

    /**
     * This function returns availability of The Bluetooth Intercom. (not Mesh Intercom)
     *
     * @return boolState :   This state returns status of bluetooth intercom state. If it is on intercom, the result returns as true.
     */
    public boolean getBluetoothIntercomStatus() {
        if (isSMAIProtocol()) {
            return smaiData.bluetoothIntercomStatus == 1;
        } else {
            return atData.isBluetoothIntercomOn();
        }
    }

    /**
     * This function returns whether the Mic is on or off while you're in the Mesh Intercom Open Mesh / Group Mesh.
     *
     * @return boolState :   This state returns status of the mesh intercom mic. If the mic is on, the result returns as true.
     */
    public boolean getMeshIntercomMicStatus() {
        if (isSMAIProtocol()) {
            return smaiData.meshIntercomMicStatus == 1;
        } else {
            // On AT the mic is on when meshIntercomMic is 2. changeMeshIntercomMicStatus sends
            // 1058 when it is 1 and 1059 otherwise.
            return atData.meshIntercomMic == 2;
        }
    }

    /**
     * This function returns whether the Mesh Mode is on the Open Mesh / Group Mesh.
     *
     * @return boolState :   This state returns status of what mode is on Mesh. If it is on Open Mesh, the result returns as true.
     */
    public boolean getOpenMeshStatus() {
        if (isSMAIProtocol()) {
            // Mode numbering differs by protocol. SMAI uses 0 for Open Mesh and 1 for Group Mesh.
            // AT uses 1 for Open Mesh and 2 for Group Mesh.
            return smaiData.meshIntercomMode == 0;
        } else {
            return atData.meshIntercomMode == 1;
        }
    }

    public boolean getGroupMeshStatus() {
        if (isSMAIProtocol()) {
            return smaiData.meshIntercomMode == 1;
        } else {
            return atData.meshIntercomMode == 2;
        }
    }

    /**
     * This function returns whether the Mesh intercom can be grouped.
     *
     * @return boolState :   This state returns whether the Mesh intercom can be grouped.
     */
    public boolean getMeshGroupingStatus() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchMeshIntercom == 1;
        } else {
            // On AT this is the same test as getMeshGroupAvailable.
            return (atData.meshIntercomNextMode == 1 ||
                    atData.meshIntercomNextMode == 2);
        }
    }

    public boolean getMeshAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchMeshIntercom == 1;
        } else {
            return getActionEnabled();
        }
    }

    public boolean getMeshGroupAvailable() {
        if (isSMAIProtocol()) {
            boolean isAvailableIntercom = smaiData.controlCommandSwitchMeshIntercom == 1;
            // On SMAI, grouping is unavailable while meshIntercomNextMode is 2, even if the switch
            // command is allowed.
            return (smaiData.meshIntercomNextMode != 2) && isAvailableIntercom;
        } else {
            return (atData.meshIntercomNextMode == 1 ||
                    atData.meshIntercomNextMode == 2);
        }
    }

    /**
     * This function returns the channel number of mesh intercom.
     *
     * @return intChannelNumber :   This state returns current intercom channel number.
     */
    public int getMeshIntercomChannel() {
        if (isSMAIProtocol()) {
            // The meshIntercomChannel field is only a cache. Every call overwrites it from the
            // active protocol.
            meshIntercomChannel = smaiData.basicConfigurationMeshIntercomChannel;
        } else {
            meshIntercomChannel = atData.meshIntercomPublicChannel;
        }
        return meshIntercomChannel;
    }

    public void setMeshIntercomChannel(int intChannelNumber) {
        if (isSMAIProtocol()) {
            // The new channel is stored in smaiData before writeData(9) runs.
            smaiData.basicConfigurationMeshIntercomChannel = intChannelNumber;
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            smaiData.startThreadInputStreamCheck();
            smaiData.dataReceiveType = 9;
            smaiData.writeData(9);
        } else {
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            // On AT the channel is encoded into the command number as 1077 plus the channel;
            // channel 3 sends 1080.
            atData.threadConnect.write(intChannelNumber + 1077);
        }

    }

    public boolean getMusicSharingStatus() {
        if (isSMAIProtocol()) {
            return (smaiData.bluetoothIntercomConnectedMusicSharingSink == 1) || (smaiData.bluetoothIntercomConnectedMusicSharingSource == 1);
        } else {
            return atData.isMusicSharingOn();
        }
    }

    public boolean getBluetoothMusicSharingEnabled() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchMusicSharing == 1;
        } else {
            return atData.isMusicSharingPossible();
        }
    }

    public boolean getMeshMusicSharingEnabled() {
        int senaNeoProductMenuTypeURLSize = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            if (smaiData.controlCommandInviteMeshIntercomMusicSharing == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            if (senaNeoProductMenuTypeURLSize == 1) {
                return atData.isMeshMusicSharingPossible();
            } else {
                return false;
            }
        }
    }

    public void changeMeshIntercomStatus() {
        int senaNeoProductMenuTypeURLSize = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandSwitchMeshIntercom == 1;
            if (available) {
                // This uses the progressHandler field rather than the static handler, so the field
                // must be set before this is called on SMAI.
                progressHandler.triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 216;
                smaiData.writeData(216);
            }
        } else {
            if (atData.isMeshIntercomOn()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1050);
            } else {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1049);
            }
        }
    }

    public boolean getMeshIntercomMicAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchMeshIntercomMic == 1;
        } else {
            return getActionEnabled();
        }
    }

    public boolean getMeshIntercomChannelAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSetMeshIntercomOpenMeshChannel == 1;
        } else {
            return getActionEnabled();
        }
    }

    public void changeMeshIntercomMicStatus() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandSwitchMeshIntercomMic == 1;
            if (available) {
                // The mic toggle raises progress event 1003, not the 1001 used by the other
                // commands.
                progressHandler.triggerHandler(1003, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 218;
                smaiData.writeData(218);
            }
        } else {
            if (atData.meshIntercomMic == 1) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1058);
            } else {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1059);
            }
        }
    }

    public void changeMeshIntercomMode() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandSwitchMeshIntercom == 1;
            boolean isAvailable = (smaiData.meshIntercomNextMode != 2) && available;
            if (isAvailable) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 217;
                smaiData.writeData(217);
            }
        } else {
            // The progress event is raised before the mode checks. It fires even when no branch
            // below writes a command.
            SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
            if (isMesh20OrLater()) {
                if ((atData.meshIntercomNextMode == 1) ||
                        (atData.meshIntercomNextMode == 2)) {
                    atData.threadConnect.write(1087);
                }
            } else {
                // For pre-2.0 mesh, the check for 2 runs first. If mode is 2 and next mode is 3,
                // 1060 is sent.
                if (atData.meshIntercomMode == 2 ||
                        atData.meshIntercomNextMode == 2) {
                    atData.threadConnect.write(1060);
                } else if (atData.meshIntercomMode == 3 ||
                        atData.meshIntercomNextMode == 3) {
                    atData.threadConnect.write(1061);
                }
            }

        }
    }

    public void changeMusicStatus() {
        if (getMusicControlAvailable()) {
            int senaNeoProductMenuTypeURLSize = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (isSMAIProtocol()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 206;
                smaiData.writeData(206);
            } else {
                if (senaNeoProductMenuTypeURLSize == 1) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    // When sharing is active, the play/pause button sends 1032, the same command
                    // stopMusicSharing sends. Otherwise it sends 1028 while music plays and 1027
                    // while it is stopped.
                    if (getMusicSharingStatus()) {
                        atData.threadConnect.write(1032);
                    } else {
                        if (getMusicPlayStatus()) {
                            atData.threadConnect.write(1028);
                        } else {
                            atData.threadConnect.write(1027);
                        }
                    }
                }
            }
        }
    }

    public void changeMusicBackward() {
        if (getMusicControlAvailable()) {
            int senaNeoProductMenuTypeURLSize = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (isSMAIProtocol()) {
                // Forward and backward both send SMAI command 207; the direction goes in
                // FragmentHomeRemoteMusic.musicCommand (1 back, 0 forward). It must be assigned
                // before writeData.
                FragmentHomeRemoteMusic.musicCommand = 1;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 207;
                smaiData.writeData(207);
            } else {
                if (senaNeoProductMenuTypeURLSize == 1) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1030);
                }
            }
        }
    }

    public void changeMusicForward() {
        if (getMusicControlAvailable()) {
            int senaNeoProductMenuTypeURLSize = getTypeURLSizeProtocolForIndexSenaProduct().type;
            if (isSMAIProtocol()) {
                FragmentHomeRemoteMusic.musicCommand = 0;
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 207;
                smaiData.writeData(207);
            } else {
                if (senaNeoProductMenuTypeURLSize == 1) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1029);
                }
            }
        }
    }

    public void resetMesh() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandResetMeshIntercom == 1;
            if (available) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 224;
                smaiData.writeData(224);
            }
        } else {
            if (atData.isMeshIntercomOn()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1086);
            }
        }
    }

    public boolean getMeshGroupingAvailable() {
        if (isSMAIProtocol()) {
            return smaiData.controlCommandStartMeshIntercomGrouping == 1;
        } else {
            return atData.isMeshIntercomOn();
        }
    }

    public void startMeshGrouping() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandStartMeshIntercomGrouping == 1;
            if (available) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 221;
                smaiData.writeData(221);
            }
        } else {
            if (atData.isMeshIntercomOn()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                // Mesh 2.0 and later use 1089 to start grouping; older mesh uses 1051.
                if (isMesh20OrLater()) {
                    atData.threadConnect.write(1089);
                } else {
                    atData.threadConnect.write(1051);
                }
            }
        }
    }

    public void cancelMeshGrouping() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandCancelMeshIntercomGrouping == 1;
            if (available) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 222;
                smaiData.writeData(222);
            }
        } else {
            if (atData.isMeshIntercomOn()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                // The cancel flag is set before write(1088), so it is already true when the
                // command goes out.
                atData.cancelledOnMeshGrouping = true;
                atData.threadConnect.write(1088);
            }
        }
    }

    /**
     * Unlike the other senders, this raises no progress event on either protocol.
     */
    public void startBluetoothMusicSharing() {
        if (isSMAIProtocol()) {
            boolean available = smaiData.controlCommandSwitchMusicSharing == 1;
            if (available) {
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 215;
                smaiData.writeData(215);
            }
        } else {
            if (atData.isMusicSharingPossible()) {
                atData.threadConnect.write(1031);
            }
        }
    }

    public void stopMusicSharing() {
        boolean isMusicSharing = getMusicSharingStatus();
        if (isMusicSharing) {
            if (isSMAIProtocol()) {
                boolean available = smaiData.controlCommandSwitchMusicSharing == 1;
                if (available) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    smaiData.startThreadInputStreamCheck();
                    // SMAI uses 215 for both start and stop, so the command acts as a toggle. It
                    // is sent only while sharing is active.
                    smaiData.dataReceiveType = 215;
                    smaiData.writeData(215);
                }
            } else {
                if (atData.isMusicSharingPossible()) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    atData.threadConnect.write(1032);
                }
            }
        }
    }

    public void startMusicSharing() {
        if (isSMAIProtocol()) {
            boolean isMusicSharing = (smaiData.bluetoothIntercomConnectedMusicSharingSink == 1) || (smaiData.bluetoothIntercomConnectedMusicSharingSource == 1);
            boolean isBluetoothMusicSharingEnabled = smaiData.controlCommandSwitchMusicSharing == 1;
            boolean isMeshMusicSharing = smaiData.controlCommandInviteMeshIntercomMusicSharing == 1;
            // If sharing is already active, 215 is sent, which goes through the same toggle.
            // Otherwise the mesh music-sharing invite 219 is sent. On AT, 1031 covers both
            // Bluetooth and mesh sharing.
            if (isMusicSharing) {
                if (isBluetoothMusicSharingEnabled) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 215;
                    smaiData.writeData(215);
                }
            } else {
                if (isMeshMusicSharing) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    smaiData.startThreadInputStreamCheck();
                    smaiData.dataReceiveType = 219;
                    smaiData.writeData(219);
                }
            }
        } else {
            if (atData.isMusicSharingPossible() || atData.isMeshMusicSharingPossible()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                atData.threadConnect.write(1031);
            }
        }
    }

    public boolean isBTGroupIntercomEnabled() {
        int senaNeoProductMenuTypeURLSize = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            return smaiData.controlCommandSwitchGroupIntercom == 1;
        } else {
            if (senaNeoProductMenuTypeURLSize == 1) {
                // For SFs devices, group intercom needs both music sharing and FM sharing off.
                // While music plays, it also needs audio multitasking on or an audio source
                // priority other than 1.
                if (atData.isThisSFs()) {
                    if (!atData.isMusicSharingOn() && !atData.isFMRadioSharingOn()) {
                        if (getMusicPlayStatus()) {
                            if (atData.isAudioMultitaskingSettingOn()) {
                                // play music
                                return true;
                            } else {
                                if (atData.getAudioSourcePriority() != 1) {
                                    return true;
                                }
                            }
                        } else {
                            // no play music
                            return true;
                        }
                    }
                } else { // If ATData.isThisSFs() == false
                    // For other devices, at least one paired intercom device is required. If group
                    // intercom is already on, this returns true so it can be stopped. Otherwise
                    // the device must not already be on a Bluetooth intercom, and the pairing list
                    // must not be empty.
                    if (atData.pairingListIntercomDevices.size() > 0) {
                        if (isBTGroupIntercomOn()) {
                            return true;
                        } else {
                            if (!isBTIntercomPaired() && !isEmptyBTParingDevices()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isBTGroupIntercomOn() {
        int senaNeoProductMenuTypeURLSize = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            return (smaiData.bluetoothIntercomConnectedGroupIntercomMaster == 1) || (smaiData.bluetoothIntercomConnectedGroupIntercomSlave == 1);
        } else {
            // On AT, group intercom is reported only for protocol type 1; every other type returns
            // false.
            if (senaNeoProductMenuTypeURLSize == 1) {
                return atData.isGroupIntercomOn();
            }
        }
        return false;
    }

    public void startBTGroupIntercom() {
        int senaNeoProductMenuTypeURLSize = getTypeURLSizeProtocolForIndexSenaProduct().type;
        if (isSMAIProtocol()) {
            if (isBTGroupIntercomEnabled()) {
                SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                smaiData.startThreadInputStreamCheck();
                smaiData.dataReceiveType = 214;
                // SMAI sends 214 whether group intercom is on or off. AT chooses between 1024
                // (stop) and 1023 (start) from the current state.
                smaiData.writeData(214);
            }
        } else {
            if (senaNeoProductMenuTypeURLSize == 1) {
                if (isBTGroupIntercomEnabled()) {
                    SenaNeoProgressHandler.getSenaNeoHandler().triggerHandler(1001, null);
                    if (isBTGroupIntercomOn()) {
                        // stop group intercom
                        atData.threadConnect.write(1024);
                    } else {
                        // start group intercom
                        atData.threadConnect.write(1023);
                    }
                }
            }
        }
    }

}
