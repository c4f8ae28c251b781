package com.cyteno.neo.data;

/**
 * One entry of an AT headset's intercom pairing list. An empty entry stands for a free slot.
 */
public class SenaNeoATIntercomDevice extends SenaNeoBluetoothDevice {
}
