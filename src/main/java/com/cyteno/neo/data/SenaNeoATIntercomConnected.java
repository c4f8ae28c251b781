package com.cyteno.neo.data;

/**
 * One Bluetooth intercom channel of an AT headset (SenaNeoATData.bluetoothIntercomConnected):
 * indexPairingList is the pairing-list slot (0..2) it is connected to, -1 when it is free.
 */
public class SenaNeoATIntercomConnected {

    public int indexPairingList = -1;
}
